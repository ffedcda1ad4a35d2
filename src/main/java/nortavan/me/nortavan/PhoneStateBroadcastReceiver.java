/*
 * Pauses playback while a call rings or is active, and resumes it when the line goes idle only if
 * the call paused it. The first broadcast registers one static CustomPhoneStateListener for
 * call-state changes; later changes reach that listener directly rather than through onReceive.
 * The listener is an inner class, so it writes was_playing, prev_state and incoming_number on the
 * receiver instance that created it.
 */
package nortavan.me.nortavan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneStateBroadcastReceiver";

    /**
     * Last ringing or off-hook state, which the idle branch compares against.
     */
    private int prev_state;
    /**
     * Set when a ringing or off-hook call paused playback, so that idle resumes only that.
     */
    private boolean was_playing;
    /**
     * The one listener, registered on the first broadcast; it follows every later call state.
     */
    static CustomPhoneStateListener customPhoneListener;

    String incoming_number;
    Context mContext;

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(final Context context, final Intent intent) {
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (customPhoneListener == null) {
            customPhoneListener = new CustomPhoneStateListener();
            telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Only logs the number from the broadcast extras; the listener keeps its own copy.
        String phoneNr = intent.getExtras().getString("incoming_number");
        Log.d(TAG, "phoneNr: "+phoneNr);

        mContext = context;
    }

    public class CustomPhoneStateListener extends PhoneStateListener {

        @SuppressLint("LongLogTag")
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (incomingNumber != null && incomingNumber.length() > 0)
                incoming_number = incomingNumber;

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.d(TAG, "CALL_STATE_RINGING");
                    prev_state=state;
                    // OR keeps the flag set across ringing then off-hook, so a later reading of
                    // false does not clear it.
                    was_playing |= ServiceMp3.isPLAYING;
                    ServiceMp3.stopPlaying();

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d(TAG, "CALL_STATE_OFFHOOK");
                    prev_state=state;
                    was_playing |= ServiceMp3.isPLAYING;
                    ServiceMp3.stopPlaying();

                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d(TAG, "CALL_STATE_IDLE==>" + incoming_number);
                    // Resumes only what the call paused.
                    if (was_playing) ServiceMp3.startPlaying();
                    was_playing = false;

                    // Both checks only reset prev_state to idle.
                    if ((prev_state == TelephonyManager.CALL_STATE_OFFHOOK)){
                        prev_state=state;
                        //Answered Call which is ended
                    }
                    if ((prev_state == TelephonyManager.CALL_STATE_RINGING)){
                        prev_state=state;
                        //Rejected or Missed call
                    }

                    break;
            }
        }
    }
}
