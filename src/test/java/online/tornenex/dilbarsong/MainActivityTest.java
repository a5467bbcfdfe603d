/*
 * Robolectric tests drive MainActivity's track list and its play, stop, next and previous buttons,
 * and check which raw track the activity's current player holds. Before launch, every track's
 * resource URI is registered with ShadowMediaPlayer with a fixed duration. Advancing the paused
 * main looper stands in for playback time, so tracks run out and completions fire on demand.
 * Helpers name the playing track by matching the player's data source, and count pending refresh
 * posts by walking the main message queue. The tests check labels, seek bar, wrap-around, player
 * release on every switch, and teardown.
 */
package online.tornenex.dilbarsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Track lengths as the host knows them, in resID order.
    private static final int[] DURATIONS = {1000, 2000, 3725000, 4000};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        int[] tracks = {R.raw.dilbar, R.raw.firstclass, R.raw.apnatimeayega, R.raw.boyfriend};
        for (int i = 0; i < tracks.length; i++) {
            // The second MediaInfo argument is a zero preparation delay. Registration runs before
            // the activity is built, so every player it creates from launch on finds a duration
            // for its source.
            ShadowMediaPlayer.addMediaInfo(source(tracks[i]), new ShadowMediaPlayer.MediaInfo(DURATIONS[i], 0));
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static DataSource source(int resId) {
        // The URI must equal, as a DataSource, the one the activity sets, or playing() finds no
        // match.
        return DataSource.toDataSource("android.resource://online.tornenex.dilbarsong/" + resId);
    }

    /** Index in resID of the track the current player holds. */
    private int playing() {
        ShadowMediaPlayer player = Shadow.extract(activity.mp);
        for (int i = 0; i < activity.resID.length; i++) {
            // Returns -1 when the current source matches none of resID.
            if (source(activity.resID[i]).equals(player.getDataSource())) {
                return i;
            }
        }
        return -1;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void tapRow(int position) {
        ListView list = activity.findViewById(R.id.listView);
        // No row view is passed, and the id is set equal to the position.
        list.performItemClick(null, position, position);
    }

    private static void idle(long ms) {
        // Moves the main looper clock forward and runs everything due by then, including player
        // completions. For example, DURATIONS[0] + 1 = 1001 ms carries track 0 past its 1000 ms
        // end.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static ShadowMediaPlayer.State state(MediaPlayer player) {
        return Shadow.<ShadowMediaPlayer>extract(player).getState();
    }

    /** Pending posts of MainActivity's refresh runnable on the main queue. */
    private static int refreshLoops() {
        int loops = 0;
        // Reads the queue's private head message and follows each message's next field, so only
        // posts still pending are counted.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            // Only callbacks whose class is declared inside MainActivity count, so other queued
            // work is left out.
            if (m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == MainActivity.class) {
                loops++;
            }
        }
        return loops;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchListsTheFourTitles() {
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(activity.listContent[i], list.getAdapter().getItem(i));
        }
    }

    @Test
    public void tappedRowPlaysWithTimesAndNextStepsOnFromIt() {
        tapRow(2);
        idle(1000);
        assertEquals(2, playing());
        assertEquals("00:00:01", text(R.id.textView2));
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, shown as 01:02:05.
        assertEquals("01:02:05", text(R.id.textView));
        SeekBar seek = activity.findViewById(R.id.seekBar);
        assertEquals(3725000, seek.getMax());
        assertEquals(1000, seek.getProgress());

        // imageButton5 is Next, so row 2 moves on to track 3.
        click(R.id.imageButton5);
        assertEquals(3, playing());
        // The second play keeps one refresh loop: one post of MainActivity's runnable is pending.
        assertEquals(1, refreshLoops());
    }

    @Test
    public void switchingTracksReleasesTheOldPlayer() {
        tapRow(1);
        MediaPlayer old = activity.mp;
        tapRow(0);
        assertEquals(ShadowMediaPlayer.State.END, state(old));
        // The presses are Next, Next, Previous, Previous, Previous and Play. Each press must end
        // the player that was current just before it.
        for (int button : new int[] {R.id.imageButton5, R.id.imageButton5, R.id.imageButton2, R.id.imageButton2,
                R.id.imageButton2, R.id.imageButton3}) {
            old = activity.mp;
            click(button);
            assertEquals(ShadowMediaPlayer.State.END, state(old));
        }
        old = activity.mp;
        // Track 0 runs out after 1001 ms, and moving on must release its player.
        idle(DURATIONS[0] + 1);
        assertEquals(ShadowMediaPlayer.State.END, state(old));
        old = activity.mp;
        // Even a player left stopped by Stop is released when a row is tapped.
        click(R.id.imageButton4);
        tapRow(2);
        assertEquals(ShadowMediaPlayer.State.END, state(old));
    }

    @Test
    public void playStartsTrackZeroThenTrackOneAndNextOrPreviousStepFromIt() {
        tapRow(3);
        // Play starts track 0 even though row 3 was tapped, and each completion then chains to the
        // next index.
        click(R.id.imageButton3);
        assertEquals(0, playing());
        idle(DURATIONS[0] + 1);
        assertEquals(1, playing());
        idle(DURATIONS[1] + 1);
        assertEquals(2, playing());
        assertTrue(activity.Playing);

        click(R.id.imageButton4);
        click(R.id.imageButton3);
        click(R.id.imageButton5);
        assertEquals(1, playing());
        click(R.id.imageButton4);
        click(R.id.imageButton3);
        // After Stop, Play restarts at 0, so Previous wraps back to 3.
        click(R.id.imageButton2);
        assertEquals(3, playing());
    }

    @Test
    public void nextAndPreviousStepOneTrackAndWrapAtTheEnds() {
        click(R.id.imageButton5);
        assertEquals(0, playing());
        click(R.id.imageButton5);
        assertEquals(1, playing());
        click(R.id.imageButton2);
        assertEquals(0, playing());
        click(R.id.imageButton4);
        // Just after Stop, Previous plays track 0 again instead of wrapping.
        click(R.id.imageButton2);
        assertEquals(0, playing());
        click(R.id.imageButton2);
        assertEquals(3, playing());
        click(R.id.imageButton5);
        assertEquals(0, playing());

        // A track that Previous's chain starts on its own counts as playing for the next press.
        tapRow(2);
        click(R.id.imageButton2);
        // Previous from row 2 plays track 1. 2001 ms runs past its 2000 ms end, and the chain
        // steps back to 0.
        idle(DURATIONS[1] + 1);
        assertEquals(0, playing());
        click(R.id.imageButton5);
        assertEquals(1, playing());
    }

    @Test
    public void stopStopsThePlayerAndZeroesLabelsAndSeekBar() {
        click(R.id.imageButton4);
        click(R.id.imageButton3);
        idle(500);
        click(R.id.imageButton4);
        // The zeroed labels and seek bar must still hold after 100 ms of queued main-thread work
        // has run.
        idle(100);
        assertEquals(ShadowMediaPlayer.State.STOPPED, state(activity.mp));
        assertEquals("00:00:00", text(R.id.textView2));
        assertEquals("00:00:00", text(R.id.textView));
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void leavingReleasesThePlayerAndEndsTheRefreshLoop() {
        tapRow(1);
        // After the full teardown, the last player must be released and no refresh post may
        // remain.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, state(activity.mp));
        assertEquals(0, refreshLoops());
    }
}
