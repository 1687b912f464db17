/*
 * Tests the lyric panel: LrcDisplay's index search on its own, and, through the activity, the
 * panel shown while recording with lyrics, the size buttons and the charset toggle. Each test
 * first puts song.mp3 with a 60 s duration and song.lrc with three lines, launches, and selects
 * the accompaniment. finish() ends a recording by putting the .3gp the recorder would have
 * written, pressing startButton and selecting the accompaniment again.
 */
package Ye.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ye.Lrc.ParseLrc;
import Ye.Model.Sentence;

import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    /**
     * Three lines starting at 1000, 3000 and 5000 ms, written below as UTF-8.
     */
    private static final String LRC = "[00:01.00]第一句\n[00:03.00]第二句\n[00:05.00]第三句\n";

    private File         root;
    private MainActivity activity;
    private LrcDisplay   display;

    @Before
    public void setUp() throws Exception {
        root = Device.root();
        Device.media(Device.put(root, "music/song.mp3", new byte[] { 1 }), 60000);
        Device.put(root, "lyrics/song.lrc", LRC.getBytes("utf-8"));
        activity = Device.launch();
        display = Device.field(activity, "lrcDisplay");
        Device.pick((ListView) activity.findViewById(R.id.myAccompanimentList), 0);
    }

    private void finish(String name) throws Exception {
        // The file the finishing step reads is put by hand before startButton ends the recording.
        Device.put(root, "My Records/" + name + ".3gp", new byte[] { 2 });
        Device.click(activity, R.id.startButton);
        // Selects the accompaniment again so a later record() in the same test has one.
        Device.pick((ListView) activity.findViewById(R.id.myAccompanimentList), 0);
    }

    private String line(int index) throws Exception {
        // Reads the private list, so the test sees the text as it was decoded.
        List<Sentence> list = Device.field(display, "sentenceList");
        return list.get(index).getContent();
    }

    @Test
    public void updateLrcIndexFindsTheLineHoldingTheTime() throws Exception {
        LrcDisplay lrc = new LrcDisplay(RuntimeEnvironment.getApplication(), 1f);
        lrc.setSentenceList(ParseLrc.parseLrc(new ByteArrayInputStream(LRC.getBytes("utf-8")), "utf-8"));
        int[][] cases = { { 2000, 0 }, { 3000, 1 }, { 5999, 2 }, { 6000, -1 }, { 999, -1 } };
        for (int[] c : cases) {
            lrc.updateLrcIndex(c[0]);
            assertEquals("at " + c[0], c[1], (int) Device.<Integer>field(lrc, "currentIndex"));
        }
    }

    @Test
    public void recordingWithLyricsShowsThePanelAndFollowsThePlayer() throws Exception {
        Device.record(activity, 0, "lyric song");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lrcView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myLrcControlLayout).getVisibility());

        // Moves the main looper clock 3.5 s on, so the player's position lies between 3000 and
        // 5000 ms, inside the second line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // the lyric thread's update broadcast, on its own clock, moves the line to the player's
        long end = System.currentTimeMillis() + 10000;
        while ((int) Device.<Integer>field(display, "currentIndex") != 1) {
            assertTrue("the line did not follow the player", System.currentTimeMillis() < end);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        finish("lyric song");
        assertEquals(View.GONE, activity.findViewById(R.id.lrcView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.myLrcControlLayout).getVisibility());
    }

    @Test
    public void biggerAndSmallerActOnlyWithLyrics() throws Exception {
        Paint paint = Device.field(display, "currentPaint");
        float base = paint.getTextSize();
        // With no lyric recording running, the button leaves the size as it was.
        Device.click(activity, R.id.biggerButton);
        assertEquals(base, paint.getTextSize(), 0.01);

        Device.record(activity, 0, "big song");
        Device.click(activity, R.id.biggerButton);
        // One step up gives 1.1 times the base, and two steps down then give 0.9 times it, so each
        // step adds or removes a tenth of the base rather than scaling the current size.
        assertEquals(base * 1.1f, paint.getTextSize(), 0.01);
        Device.click(activity, R.id.smallerButton);
        Device.click(activity, R.id.smallerButton);
        assertEquals(base * 0.9f, paint.getTextSize(), 0.01);
        finish("big song");
    }

    @Test
    public void checkButtonRereadsInTheOtherCharsetAndKeepsIt() throws Exception {
        Device.record(activity, 0, "first take");
        // The file is UTF-8, and the first reading does not produce the second line's text; the
        // toggle rereads it in the other charset.
        assertNotEquals("第二句", line(1));
        Device.click(activity, R.id.checkButton);
        assertEquals("第二句", line(1));
        finish("first take");

        Device.record(activity, 0, "second take");
        // The next recording decodes correctly from the start, so the charset chosen by the toggle
        // stays in force.
        assertEquals("第一句", line(0));
        finish("second take");
    }
}
