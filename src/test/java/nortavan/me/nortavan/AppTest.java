package nortavan.me.nortavan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as the launcher does and drives it as a person would; the app's statics are reset first. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Application app;
    MainActivity activity;
    ActivityController<MainActivity> controller;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        ServiceMp3.isPLAYING = false;
        ServiceMp3.repeat = false;
        ServiceMp3.rand = false;
        ServiceMp3.poz = 0;
        ServiceMp3.patch1 = "";
        MainActivity.type = "folder";
        MainActivity.thisAudio = 0;
        PhoneStateBroadcastReceiver.customPhoneListener = null;
    }

    @After
    public void stopPlayer() {
        ServiceMp3.stopPlaying();
    }

    MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        waitFor(() -> list().getAdapter() != null);
        // Leaves out the permission request, so that what the app starts next is seen.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    /** Registers a track of that length with the player's and the metadata retriever's shadows. */
    static void track(String path, int lengthMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(lengthMs));
    }

    /** Runs the intent that the app last gave startService through ServiceMp3, as the phone would. */
    ServiceMp3 runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceMp3 service = Robolectric.buildService(ServiceMp3.class, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        return service;
    }

    /** Lets the app's threads post to the main looper until done holds. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Chooses a drawer item. */
    void navigate(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    ListView list() {
        return activity.findViewById(R.id.listView);
    }

    /** The list's row i, as the list shows it. */
    android.view.View row(int i) {
        return list().getAdapter().getView(i, null, list());
    }

    static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
