/*
 * Drives the player screen with three 10 s tracks registered with the shadows and added through
 * MainActivity.addAudio. Row taps and buttons send start-service intents that runService runs
 * through ServiceMp3. The assertions read ServiceMp3's statics, the shadow player's state, the
 * play icon, the title and the mode buttons' tints. The tests cover pause and resume, wrap-around
 * of next and prev, the exclusion between repeat and shuffle and what plays at a track's end,
 * seek-bar tracking, and the radio list.
 */
package nortavan.me.nortavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class PlayerTest extends AppTest {

    /** Starts the app with the folder tracks A, B and C, each 10 s long. */
    void startWithTracks() {
        start();
        for (String name : new String[]{"A", "B", "C"}) {
            track("/music/" + name + ".mp3", 10000);
            // The length goes in as milliseconds in a string, the form OpenFile passes.
            MainActivity.addAudio("/music/" + name + ".mp3", name, "10000");
        }
        ((BaseAdapter) list().getAdapter()).notifyDataSetChanged();
    }

    ImageButton button(int id) {
        return activity.findViewById(id);
    }

    static int icon(ImageButton button) {
        // The shadow records which drawable resource the image came from, so it can be compared
        // with R.drawable ids.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.textView2)).getText().toString();
    }

    void tapRow(int i) {
        // The tap only starts the service; Robolectric does not run it, so runService does.
        row(i).findViewById(R.id.iv_rl).performClick();
        runService();
    }

    void assertPlaying(int poz) {
        assertEquals(poz, ServiceMp3.poz);
        // patch1 is the path the service plays, and numAudio gives the list's path at that
        // position.
        assertEquals(MainActivity.numAudio(poz), ServiceMp3.patch1);
        assertTrue(ServiceMp3.isPLAYING && ServiceMp3.mPlayer.isPlaying());
    }

    static int tint(View view) {
        Drawable background = view.getBackground();
        // The mode buttons' backgrounds carry their on or off state as a tint in the drawable's
        // internal state, read here by reflection.
        Object state = ReflectionHelpers.getField(background, "mGradientState");
        return ((android.content.res.ColorStateList) ReflectionHelpers.getField(state, "mTint")).getDefaultColor();
    }

    @Test
    public void tapOnRowPlaysThenPausesThenResumes() {
        startWithTracks();
        tapRow(1);
        assertPlaying(1);
        // The title and icon are updated through the main looper, so they are awaited.
        waitFor(() -> title().equals("B") && icon(button(R.id.btn_play)) == R.drawable.ic_stop);
        tapRow(1);
        // A second tap on the playing row pauses it.
        assertFalse(ServiceMp3.isPLAYING || ServiceMp3.mPlayer.isPlaying());
        waitFor(() -> icon(button(R.id.btn_play)) == R.drawable.ic_play);
        tapRow(1);
        assertPlaying(1);
    }

    @Test
    public void playButtonTogglesCurrentTrackAndIgnoresEmptyList() {
        start();
        button(R.id.btn_play).performClick();
        // With an empty list the play button starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        startWithTracks();
        button(R.id.btn_play).performClick();
        // The icon flips at once, before the service has run.
        assertEquals(R.drawable.ic_stop, icon(button(R.id.btn_play)));
        runService();
        assertPlaying(0);
        button(R.id.btn_play).performClick();
        assertEquals(R.drawable.ic_play, icon(button(R.id.btn_play)));
        runService();
        assertFalse(ServiceMp3.mPlayer.isPlaying());
    }

    @Test
    public void nextAndPrevWrapAtBothEndsAndIgnoreEmptyList() {
        start();
        button(R.id.btn_next).performClick();
        button(R.id.btn_prev).performClick();

        startWithTracks();
        tapRow(0);
        MediaPlayer first = ServiceMp3.mPlayer;
        // Prev from position 0 wraps to 2, the last of three tracks.
        button(R.id.btn_prev).performClick();
        assertPlaying(2);
        // The earlier MediaPlayer is released (END), so each change of track uses a new player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Next from 2 wraps back to 0.
        button(R.id.btn_next).performClick();
        assertPlaying(0);
        button(R.id.btn_next).performClick();
        assertPlaying(1);
    }

    @Test
    public void repeatAndShuffleExcludeEachOtherAndChooseWhatPlaysAtTheEnd() {
        startWithTracks();
        int on = activity.getColor(R.color.colorPrimary);
        int off = activity.getColor(R.color.colorBlack);
        tapRow(1);

        button(R.id.btn_repeat).performClick();
        assertTrue(ServiceMp3.repeat && !ServiceMp3.rand);
        assertEquals(on, tint(button(R.id.btn_repeat)));
        assertEquals(off, tint(button(R.id.btn_shuffle)));
        // Near the track's end the bar moves and the same track starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500));
        // A position under 1000 ms after 9500 ms of a 10000 ms track means the track started
        // again.
        waitFor(() -> ServiceMp3.mPlayer.getCurrentPosition() < 1000);
        assertPlaying(1);

        button(R.id.btn_shuffle).performClick();
        assertTrue(ServiceMp3.rand && !ServiceMp3.repeat);
        assertEquals(off, tint(button(R.id.btn_repeat)));
        assertEquals(on, tint(button(R.id.btn_shuffle)));
        // With shuffle on the next position is chosen at random, so only the fact that it plays is
        // checked.
        ServiceMp3.repeatNext();
        assertPlaying(ServiceMp3.poz);

        button(R.id.btn_shuffle).performClick();
        assertFalse(ServiceMp3.rand || ServiceMp3.repeat);
        // With neither mode on, the track after the last (2) is the first (0).
        ServiceMp3.poz = 2;
        ServiceMp3.repeatNext();
        assertPlaying(0);
    }

    @Test
    public void seekBarFollowsPlayerAndDragSeeksIt() {
        startWithTracks();
        tapRow(0);
        SeekBar bar = activity.findViewById(R.id.seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // Half of a 10000 ms track is progress 250; with 100 mapping to 2000 ms below, one step is
        // 20 ms.
        waitFor(() -> bar.getProgress() == 250);

        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(100);
        listener.onStopTrackingTouch(bar);
        waitFor(() -> ServiceMp3.mPlayer.getCurrentPosition() == 2000);

        // While the thumb is held the bar stands still; the stall watchdog's time still follows the player.
        listener.onStartTrackingTouch(bar);
        // Ends the seek before the clock moves; ended later, it would restart the track's clock there.
        shadowOf(shadowOf(ServiceMp3.mPlayer).getHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // 10000 ms minus the 2000 ms seek minus the 1000 ms that passed leaves 7000 ms.
        waitFor(() -> MainActivity.remainingTime == 7000);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void radioListsFourLiveStationsAndPlaysOne() {
        start();
        navigate(R.id.radio);
        // The radio list has four stations, and their rows show "live" in place of a length.
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("live", text(row(3), R.id.time));
        for (int id : new int[]{R.id.seekBar, R.id.btn_shuffle, R.id.btn_repeat}) {
            // Seeking, shuffle and repeat are hidden for radio.
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        // The streams are only registered with the player's shadow, never fetched.
        track(MainActivity.numAudio(0), 3600000);
        tapRow(0);
        assertPlaying(0);
        // Playing a station shows its title.
        waitFor(() -> title().equals("Авторадио"));
    }
}
