package nortavan.me.nortavan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;

public class ReceiversTest extends AppTest {

    void startPlaying() {
        start();
        track("/music/A.mp3", 600000);
        MainActivity.addAudio("/music/A.mp3", "A", "600000");
        activity.findViewById(R.id.btn_play).performClick();
        runService();
        assertTrue(ServiceMp3.isPLAYING);
    }

    void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent headset(int state) {
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
    }

    @Test
    public void unplugAfterPlugAndBluetoothToSpeakerPausePlayback() {
        startPlaying();
        broadcast(headset(0));
        assertTrue(ServiceMp3.isPLAYING);
        broadcast(headset(1));
        assertTrue(ServiceMp3.isPLAYING);
        broadcast(headset(0));
        assertFalse(ServiceMp3.isPLAYING || ServiceMp3.mPlayer.isPlaying());

        ServiceMp3.startPlaying();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setBluetoothA2dpOn(true);
        broadcast(headset(-1));
        assertTrue(ServiceMp3.isPLAYING);
        audio.setSpeakerphoneOn(true);
        broadcast(headset(-1));
        assertFalse(ServiceMp3.isPLAYING);
    }

    @Test
    public void callPausesAndIdleLineResumes() {
        startPlaying();
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertFalse(ServiceMp3.isPLAYING || ServiceMp3.mPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(ServiceMp3.isPLAYING && ServiceMp3.mPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertFalse(ServiceMp3.isPLAYING);
    }
}
