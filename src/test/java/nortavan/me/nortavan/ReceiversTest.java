/*
 * Plays one 600000 ms track, long enough not to end during a test, then sends headset-plug and
 * phone-state broadcasts and checks that the app's receivers pause and resume ServiceMp3.
 * broadcast idles the main looper so that each receiver has run before the asserts. Phone calls
 * reach the app through a PhoneStateListener that it registers after the first phone-state
 * broadcast, so call states are then set on the telephony shadow.
 */
package nortavan.me.nortavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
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
        // After pause and resume the headset receiver must be registered exactly once.
        controller.pause().resume();
        assertEquals(1, shadowOf(app).getReceiversForIntent(headset(0)).size());
        // An unplug with no plug before it leaves playback running.
        broadcast(headset(0));
        assertTrue(ServiceMp3.isPLAYING);
        broadcast(headset(1));
        assertTrue(ServiceMp3.isPLAYING);
        // Only an unplug after a plug pauses.
        broadcast(headset(0));
        assertFalse(ServiceMp3.isPLAYING || ServiceMp3.mPlayer.isPlaying());

        ServiceMp3.startPlaying();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setBluetoothA2dpOn(true);
        // State -1 keeps playing while Bluetooth audio is on.
        broadcast(headset(-1));
        assertTrue(ServiceMp3.isPLAYING);
        audio.setSpeakerphoneOn(true);
        // The same broadcast pauses once the speakerphone is on.
        broadcast(headset(-1));
        assertFalse(ServiceMp3.isPLAYING);
    }

    void phoneState(String state) {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    @Test
    public void callPausesAndIdleLineResumesOnlyWhatTheCallPaused() {
        startPlaying();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // The ringing broadcast makes the app register this listener, which setCallState then
        // drives.
        PhoneStateListener listener = shadowOf(telephony).getListener();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertFalse(ServiceMp3.isPLAYING || ServiceMp3.mPlayer.isPlaying());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(ServiceMp3.isPLAYING && ServiceMp3.mPlayer.isPlaying());
        // Ending the call keeps the same listener, so none is registered twice.
        assertSame(listener, shadowOf(telephony).getListener());
        // An answered call pauses as ringing does, and the idle line resumes play again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertFalse(ServiceMp3.isPLAYING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(ServiceMp3.isPLAYING);

        // A call while the player stands paused leaves it paused.
        ServiceMp3.stopPlaying();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertFalse(ServiceMp3.isPLAYING || ServiceMp3.mPlayer.isPlaying());
    }
}
