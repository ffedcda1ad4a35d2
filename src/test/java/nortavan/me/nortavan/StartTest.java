/*
 * Writes folder.txt into the app's data directory before start, with three entries, one of which
 * makes the metadata retriever throw. Start must build the main screen, list the two readable
 * tracks with mm:ss times and ask for READ_PHONE_STATE. A second test checks that back first
 * closes the drawer and only then finishes, and that the toolbar's communication item is handled.
 */
package nortavan.me.nortavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

public class StartTest extends AppTest {

    @Test
    public void startShowsMainScreenWithSavedIndexAndAsksPermissions() throws Exception {
        track("/music/a.mp3", 185000);
        track("/music/b'x'.mp3", 3725000);
        // A file deleted since the index was written.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/music/gone.mp3"), new IllegalArgumentException());
        // The index is written before start so that the first load finds it.
        FileWriter index = new FileWriter(new File(app.getApplicationInfo().dataDir, "folder.txt"));
        index.write("{\"music\":[{\"patch\":\"/music/gone.mp3\",\"name\":\"gone\"},"
                + "{\"patch\":\"/music/a.mp3\",\"name\":\"a\"},{\"patch\":\"/music/b'x'.mp3\",\"name\":\"b'x'\"}]}");
        index.close();

        start();
        for (int id : new int[]{R.id.toolbar, R.id.drawer_layout, R.id.nav_view, R.id.textView2, R.id.seekBar,
                R.id.btn_prev, R.id.btn_play, R.id.btn_next, R.id.btn_shuffle, R.id.btn_repeat}) {
            assertNotNull(activity.findViewById(id));
        }
        // The gone entry is skipped, leaving two rows in index order.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("a", text(row(0), R.id.audio_title));
        assertEquals("03:05", text(row(0), R.id.time));
        // 3725000 ms is 3725 s, 62 min 5 s; minutes are not carried into hours.
        assertEquals("62:05", text(row(1), R.id.time));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
    }

    @Test
    public void backClosesDrawerThenLeavesAndMenuHasCommunication() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // The drawer slides shut as frames are drawn.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Advances the drawer's slide by one frame, as drawing would.
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // True means the item was handled.
        assertTrue(activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.communication)));
    }
}
