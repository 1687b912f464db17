/*
 * Tests selecting rows, previewing an accompaniment and recording. setUp puts two 13-byte works
 * and two accompaniments, alpha and beta, each with a 60 s duration and a lyric file, then
 * launches. The tests check highlighting and layout weight on selection, the preview player's life
 * cycle, the recorder and player state once recording starts, the refusals for no accompaniment, a
 * short name and a taken name, and the work written when a recording finishes, in loudspeaker mode
 * and then in headset mode.
 */
package Ye.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private File         root;
    private File         alpha;
    private File         beta;
    private MainActivity activity;
    private ListView     works;
    private ListView     accompaniments;

    @Before
    public void setUp() throws Exception {
        root = Device.root();
        Device.put(root, "My Records/old one.ym", new byte[13]);
        Device.put(root, "My Records/old two.ym", new byte[13]);
        // Distinct contents: beta's four bytes reappear at the end of the headset-mode work.
        alpha = Device.put(root, "music/alpha.mp3", new byte[] { 1, 2, 3 });
        beta = Device.put(root, "music/beta.mp3", new byte[] { 4, 5, 6, 7 });
        Device.put(root, "lyrics/alpha.lrc", "[00:01.00]a".getBytes());
        Device.put(root, "lyrics/beta.lrc", "[00:01.00]b".getBytes());
        Device.media(alpha, 60000);
        Device.media(beta, 60000);
        activity = Device.launch();
        works = (ListView) activity.findViewById(android.R.id.list);
        accompaniments = (ListView) activity.findViewById(R.id.myAccompanimentList);
    }

    private float weight() {
        // The record layout's weight changes with which list the last pick came from.
        return ((LinearLayout.LayoutParams) activity.findViewById(R.id.myRecordLayout).getLayoutParams()).weight;
    }

    @Test
    public void selectingHighlightsOneRowAndIsIgnoredWhilePlaying() throws Exception {
        // Picking a work highlights only that row and sets the weight to 1.7; picking an
        // accompaniment later moves the highlight there, clears the work row and sets 5.6.
        Device.pick(works, 1);
        assertTrue(Device.highlighted(works, 1));
        assertFalse(Device.highlighted(works, 0));
        assertEquals(1.7f, weight(), 0);

        Device.pick(accompaniments, 0);
        assertTrue(Device.highlighted(accompaniments, 0));
        assertFalse(Device.highlighted(works, 1));
        assertEquals(5.6f, weight(), 0);

        // While the preview plays, picks in either list are ignored and the highlight stays on
        // accompaniment 0.
        Device.click(activity, R.id.playButton);
        Device.pick(works, 0);
        Device.pick(accompaniments, 1);
        assertFalse(Device.highlighted(works, 0));
        assertFalse(Device.highlighted(accompaniments, 1));
        assertTrue(Device.highlighted(accompaniments, 0));
    }

    @Test
    public void previewPlaysStopsAndCompletes() throws Exception {
        Device.pick(accompaniments, Device.index(accompaniments, "beta"));
        Device.click(activity, R.id.playButton);
        MediaPlayer player = Device.field(activity, "mediaPlayer");
        assertEquals(Uri.parse("file://" + beta.getAbsolutePath()), shadowOf(player).getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(R.drawable.stop_play, Device.icon(activity, R.id.playButton));

        Device.click(activity, R.id.playButton);
        // Stopping the preview releases its player, which reaches END, and restores the play icon.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(R.drawable.play, Device.icon(activity, R.id.playButton));

        Device.click(activity, R.id.playButton);
        // Read again because the second press created a new player.
        player = Device.field(activity, "mediaPlayer");
        // 61 s passes the 60 s duration, so completion releases the player, clears the field and
        // restores the icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(Device.field(activity, "mediaPlayer"));
        assertEquals(R.drawable.play, Device.icon(activity, R.id.playButton));
    }

    @Test
    public void recordingStartsTheRecorderAndTheAccompaniment() throws Exception {
        Device.pick(accompaniments, Device.index(accompaniments, "alpha"));
        Device.click(activity, R.id.startButton);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists every .lrc under lyrics; sorting makes the check independent of
        // listing order.
        assertEquals(Arrays.asList("alpha.lrc", "beta.lrc"), Arrays.stream(shadowOf(chooser).getItems())
                .map(CharSequence::toString).sorted().toList());
        // Dismissed so record() finds its own chooser as the latest dialog.
        chooser.dismiss();
        Device.record(activity, -1, "new song");

        MediaRecorder recorder = Device.field(activity, "mediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        // The recorder writes to My Records under the typed name with .3gp.
        assertEquals(new File(root, "My Records/new song.3gp").getAbsolutePath(), shadow.getOutputPath());
        // With no settings changed, the defaults are AMR_WB and, by the toast, 128 kbps, stereo
        // and loudspeaker mode.
        assertEquals(AppConstant.AudioEncoder.AMR_WB, shadow.getAudioEncoder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        MediaPlayer player = Device.field(activity, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(R.drawable.stop_record, Device.icon(activity, R.id.startButton));
        // The play icon shows play during recording: the accompaniment playing is not a preview.
        assertEquals(R.drawable.play, Device.icon(activity, R.id.playButton));
        assertEquals("编码率:128kbps 声道:立体音 编码:AMR_WB 录音模式:扬声器模式", Device.toast());
    }

    @Test
    public void recordingRefusesNoAccompanimentShortAndTakenNames() throws Exception {
        // With no accompaniment selected, startButton only shows a toast.
        Device.click(activity, R.id.startButton);
        assertEquals(activity.getString(R.string.no_accompaniment), Device.toast());

        Device.pick(accompaniments, 0);
        // " ab " is refused with the name-length toast.
        Device.record(activity, -1, " ab ");
        assertEquals(activity.getString(R.string.nameLength), Device.toast());
        // A name matching an existing work is refused: no recorder is created, and the old work
        // keeps its 13 bytes.
        Device.record(activity, -1, "old one");
        assertEquals(activity.getString(R.string.nameSame), Device.toast());
        assertNull(Device.field(activity, "mediaRecorder"));
        assertEquals(13, new File(root, "My Records/old one.ym").length());
    }

    @Test
    public void finishingBuildsTheWorkInBothModes() throws Exception {
        byte[] voice = new byte[1500];
        Arrays.fill(voice, (byte) 9);

        Device.pick(accompaniments, Device.index(accompaniments, "alpha"));
        Device.record(activity, -1, "quiet song");
        // Put after recording starts, standing where the recorder's output would be when finishing
        // reads it.
        Device.put(root, "My Records/quiet song.3gp", voice);
        Device.click(activity, R.id.startButton);
        // In loudspeaker mode the work has the "false" header and no accompaniment bytes; the .3gp
        // is deleted and the list grows to three works.
        assertArrayEquals(Device.work("false", voice, new byte[0]), read("quiet song.ym"));
        assertFalse(new File(root, "My Records/quiet song.3gp").exists());
        assertEquals(activity.getString(R.string.create_over), Device.toast());
        assertEquals(3, works.getAdapter().getCount());
        assertEquals(R.drawable.record, Device.icon(activity, R.id.startButton));
        assertEquals(R.drawable.play, Device.icon(activity, R.id.playButton));

        // A plug broadcast with state 1 puts the next recording in headset mode.
        activity.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        Device.pick(accompaniments, Device.index(accompaniments, "beta"));
        Device.record(activity, -1, "loud song");
        Device.put(root, "My Records/loud song.3gp", voice);
        Device.click(activity, R.id.startButton);
        // In headset mode the work has the "true " header and beta's four bytes after the
        // recording.
        assertArrayEquals(Device.work("true ", voice, new byte[] { 4, 5, 6, 7 }), read("loud song.ym"));
    }

    private byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(root, "My Records/" + name).toPath());
    }
}
