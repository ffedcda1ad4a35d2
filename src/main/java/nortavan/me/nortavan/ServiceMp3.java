/*
 * Plays one file or stream at a time through a single static MediaPlayer and keeps the playback
 * state in static fields that other classes and the headset receiver read and change. Each intent
 * carries a position and a path: a new path goes through onRadioClick, which replaces the player,
 * prepares the source synchronously and starts it, while the current path toggles between pause
 * and play. next and prev move poz with wrap-around and random picks one, each loading the entry
 * through a newly constructed instance. MusicIntentReceiver pauses when output leaves Bluetooth or
 * wired headphones are unplugged.
 */
package nortavan.me.nortavan;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class ServiceMp3 extends IntentService {

    public static int poz = 0;
    static int maxPoz = 0;
    static Context context;
    static String patch = "", patch1 = "";
    static MediaPlayer mPlayer = null;
    public static boolean isPLAYING = false;
    public static boolean repeat = false;
    public static boolean rand = false;
    public static int mediaFileLengthInMilliseconds = 0;
    int i = 0;
    private static String audioRoute = "";
    private static int naushnik = 1;

    /**
     * maxPoz is refreshed from the list size on each construction; next and prev wrap before
     * building their instance, so they compare against the value from the previous construction.
     * When mPlayer is null the equals call throws and the catch creates the player; an existing
     * player is kept.
     */
    public ServiceMp3() {
        super("myname");
        Log.d("ServiceMp3", "ServiceMp3()");
        maxPoz = MainActivity.maxAudio() - 1;
        try {
            if (mPlayer.equals(null)) {
                mPlayer = new MediaPlayer();
            }
        } catch (Exception e) {
            mPlayer = new MediaPlayer();
        }
    }

    public static int getPoz() {
        return poz;
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.d("ServiceMp3", "IBinder onBind");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time. patch1 holds the path
        // last loaded, so comparing it with the incoming path decides between loading a new source
        // and toggling the current one.
        poz = intent.getIntExtra("poz", 0);
        patch = intent.getStringExtra("patch");
        if (!patch1.equals(patch)) {
            onRadioClick(patch);
        } else {
            Log.d("ServiceMp3", "patch == patch1 ");
            if (!isPLAYING) {
                Log.d("ServiceMp3", " startPlaying() ");
                startPlaying();
            } else {
                Log.d("ServiceMp3", " stopPlaying() ");
                try {
                    isPLAYING = false;
                    mPlayer.pause();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Log.d("ServiceMp3", "onCreate");
    }

    public void onRadioClick(String audio_stream) {

        Log.e("ServiceMp3", "onRadioClick");
        // The old player is stopped, reset and released before it is replaced so that the
        // previous track falls silent and its resources are freed.
        mPlayer.stop();
        mPlayer.reset();
        mPlayer.release();
        mPlayer = null;
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        patch1 = audio_stream;
        try {
            mPlayer.setDataSource(audio_stream);
            mPlayer.prepare();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        mediaFileLengthInMilliseconds = mPlayer.getDuration();

        startPlaying();
        MainActivity.thisAudio = poz;

        // i counts loads on this instance only; the intent service starts a JThread on its first
        // load, and each instance built by next, prev or random starts with i at 0, so it starts
        // one too.
        if (i < 1) {
            new MainActivity.JThread("JThread").start();
        }
        i++;
        MainActivity.button button = new MainActivity.button();
        button.start();
    }

    public static void startPlaying() {
        try {
            isPLAYING = true;
            mPlayer.start();
        } catch (Exception e) {
        }
    }

    public static void stopPlaying() {
        try {
            isPLAYING = false;
            mPlayer.pause();
        } catch (Exception e) {
        }
    }

    /**
     * Chooses what plays after a track: repeat reloads the entry at poz, otherwise rand picks a
     * random one, otherwise next advances; repeat takes precedence over rand.
     */
    public static void repeatNext() {
        //Если флаг тру то повторять песню
        if (repeat) {
            isPLAYING = true;
            ServiceMp3 sc = new ServiceMp3();
            sc.onRadioClick(MainActivity.numAudio(poz));

            //если нет то включать следующую песню
        } else {
            //если плеер в режиме рандом то включить рандом
            if (rand) {
                random();
            } else {
                next();
            }
        }
    }

    public static void prev() {
        // With 5 entries maxPoz is 4: from 0, poz becomes -1 and wraps to 4.
        poz--;
        if (poz < 0) poz = maxPoz;
        ServiceMp3 sc = new ServiceMp3();
        sc.onRadioClick(MainActivity.numAudio(poz));
    }

    public static void next() {
        // From entry 4 of 5, poz becomes 5, exceeds maxPoz and wraps to 0.
        poz++;
        if (maxPoz < poz) poz = 0;
        ServiceMp3 sc = new ServiceMp3();
        sc.onRadioClick(MainActivity.numAudio(poz));
    }

    public static void random() {
        // Math.random is in [0,1), so with maxPoz 4 the product stays below 5 and the cast gives 0
        // to 4; the current entry can come up again.
        poz = (int) (Math.random() * (maxPoz + 1));
        ServiceMp3 sc = new ServiceMp3();
        sc.onRadioClick(MainActivity.numAudio(poz));
    }

    /**
     * Sets repeat to the opposite of x, so callers pass the current state to toggle it; randButton
     * does the same for rand.
     */
    public static void repeatButton(boolean x) {
        if (x) repeat = false;
        else repeat = true;
    }

    public static void randButton(boolean x) {
        if (x) rand = false;
        else rand = true;
    }

    public static class MusicIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            AudioManager manager = (AudioManager) ctx.getSystemService(AUDIO_SERVICE);
            assert manager != null;
            // Определяем, подключены ли наушники
            if (manager.isBluetoothA2dpOn()) {
                audioRoute = "Bluetooth";
                Log.d("ServiceMp3", "через Bluetooth");
            }
            if (manager.isSpeakerphoneOn()) {
                if (audioRoute.equals("Bluetooth")) stopPlaying();
                audioRoute = "";
                Log.d("ServiceMp3", "через динамик телефона");
            }

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                // state is 0 for unplugged and 1 for plugged; -1 marks a broadcast without the
                // extra and falls to the default.
                switch (state) {
                    case 0:
                        Log.d("ServiceMp3", "Наушники отключены");
                        // naushnik stays 1 until a plug-in is seen, so an unplug with no earlier
                        // plug event does not pause; pausing resets it to 1.
                        if (naushnik == 0) {
                            naushnik = 1;
                            stopPlaying();
                        }
                        break;
                    case 1:
                        Log.d("ServiceMp3", "Наушники подключены");
                        // Plugging in arms the flag, so the next unplug pauses playback.
                        naushnik = 0;
                        break;
                    default:
                        Log.d("ServiceMp3", "Неизвестное состояние");
                }
            }
        }
    }
}
