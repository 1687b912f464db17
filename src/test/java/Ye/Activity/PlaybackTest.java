/*
 * Covers playing a saved work and the other main-screen actions. setUp writes duet.ym, with voice
 * and backing, and solo.ym, with an empty backing, and registers durations for song.mp3 and for
 * the duet.3gp and duet.mp3 that the activity unpacks from duet.ym before playing. It also records
 * the uptime before launch as the base for the tip timings. The tests cover unpacking and the two
 * players, seeking, deleting, the options-menu settings and the values they give the recorder,
 * headset broadcasts, the volume bar, the end broadcast and timed tips.
 */
package Ye.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ye.Parse.AppAudioFile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Distinct bytes in each part, so the unpacked files can be told apart and compared byte for
     * byte.
     */
    private static final byte[] VOICE  = { 1, 2, 3 };
    private static final byte[] BACKING = { 4, 5 };

    private File         records;
    private MainActivity activity;
    private ListView     works;
    private long         lastTip;

    @Before
    public void setUp() throws Exception {
        File root = Device.root();
        records = new File(root, "My Records");
        // The first header is the five bytes "true " and the second is "false"; solo carries no
        // backing bytes after its recording.
        Device.put(root, "My Records/duet.ym", Device.work("true ", VOICE, BACKING));
        Device.put(root, "My Records/solo.ym", Device.work("false", VOICE, new byte[0]));
        Device.media(Device.put(root, "music/song.mp3", new byte[] { 9 }), 600000);
        // Durations are registered before the files exist: the voice ends at 5 s, before the
        // backing at 8 s.
        Device.media(new File(records, "duet.3gp"), 5000);
        Device.media(new File(records, "duet.mp3"), 8000);
        // Taken just before launch, so tip() can measure each tip's due time from here.
        lastTip = SystemClock.uptimeMillis();
        activity = Device.launch();
        works = (ListView) activity.findViewById(android.R.id.list);
    }

    private void play(String work) {
        Device.pick(works, Device.index(works, work));
        Device.click(activity, R.id.playButton);
    }

    private MediaPlayer player(String name) throws Exception {
        // Both players are private fields of the activity's AppAudioFile, not of the activity.
        AppAudioFile file = Device.field(activity, "appAudioFile");
        return Device.field(file, name);
    }

    private void assertStopped() {
        // Stopping a work deletes both unpacked files and puts the play icon back.
        assertFalse(new File(records, "duet.3gp").exists());
        assertFalse(new File(records, "duet.mp3").exists());
        assertEquals(R.drawable.play, Device.icon(activity, R.id.playButton));
    }

    @Test
    public void playingAWorkUnpacksPlaysStopsAndCompletes() throws Exception {
        play("duet");
        Dialog decoding = ShadowDialog.getLatestDialog();
        assertTrue(decoding instanceof ProgressDialog);
        // The decoding progress dialog has been dismissed by the time unpacking has finished.
        assertTrue(shadowOf(decoding).hasBeenDismissed());
        assertArrayEquals(VOICE, Files.readAllBytes(new File(records, "duet.3gp").toPath()));
        assertArrayEquals(BACKING, Files.readAllBytes(new File(records, "duet.mp3").toPath()));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player("firstAudioMediaPlayer")).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player("secondAudioMediaPlayer")).getState());
        // like a device's, the players refuse to start unprepared, yet the work replays after stop()
        String[] players = { "firstAudioMediaPlayer", "secondAudioMediaPlayer" };
        for (String name : players)
            shadowOf(player(name)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        AppAudioFile work = Device.field(activity, "appAudioFile");
        // stop() then start() must bring both players back to STARTED, which needs them prepared
        // again after the stop.
        work.stop();
        work.start();
        for (String name : players)
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(name)).getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myControlLayout).getVisibility());
        assertEquals(R.drawable.stop_play, Device.icon(activity, R.id.playButton));

        // A second press on playButton stops the work.
        Device.click(activity, R.id.playButton);
        assertStopped();

        Device.click(activity, R.id.playButton);
        // Six seconds passes the voice's 5 s but not the backing's 8 s, so the voice's completion
        // alone stops the work and hides the controls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertStopped();
        assertEquals(View.GONE, activity.findViewById(R.id.myControlLayout).getVisibility());
    }

    @Test
    public void seekMovesOnlyTheAccompanimentBy300Ms() throws Exception {
        play("duet");
        MediaPlayer first = player("firstAudioMediaPlayer");
        MediaPlayer second = player("secondAudioMediaPlayer");
        // both run on the same clock, so only a seek (and the shadow's short seek delay) moves them apart
        int apart = second.getCurrentPosition() - first.getCurrentPosition();
        Device.click(activity, R.id.forwardButton);
        Device.click(activity, R.id.forwardButton);
        // Two forward presses put the accompaniment 600 ms further ahead of the voice; the 50 ms
        // tolerance covers the seek delay.
        assertEquals(apart + 600, second.getCurrentPosition() - first.getCurrentPosition(), 50);
        Device.click(activity, R.id.backwardButton);
        // One backward press takes 300 ms back, leaving the gap 300 ms above where it started.
        assertEquals(apart + 300, second.getCurrentPosition() - first.getCurrentPosition(), 50);
    }

    @Test
    public void deleteRemovesOnlyASelectedWork() throws Exception {
        // A selected work is deleted from disk and the list, which drops from two rows to one.
        Device.pick(works, Device.index(works, "solo"));
        Device.click(activity, R.id.deleteButton);
        assertFalse(new File(records, "solo.ym").exists());
        assertEquals(1, works.getAdapter().getCount());
        assertEquals(activity.getString(R.string.delete), Device.toast());

        // With only an accompaniment selected, delete shows the failure toast and removes neither
        // the remaining work nor the mp3.
        Device.pick((ListView) activity.findViewById(R.id.myAccompanimentList), 0);
        Device.click(activity, R.id.deleteButton);
        assertEquals(activity.getString(R.string.delete_failed), Device.toast());
        assertTrue(new File(records, "duet.ym").exists());
        assertTrue(new File(records.getParentFile(), "music/song.mp3").exists());
    }

    /**
     * Opens a settings dialog from menu item number item, checks that radio button checked is
     * already chosen, then clicks radio button choice.
     */
    private RadioButton setting(int item, int checked, int choice) {
        shadowOf(activity).clickMenuItem(item);
        View content = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(((RadioButton) content.findViewById(checked)).isChecked());
        RadioButton button = (RadioButton) content.findViewById(choice);
        button.performClick();
        return button;
    }

    @Test
    public void settingsDialogsShowAndSetTheValuesTheRecorderUses() throws Exception {
        // Four menu items: bit rate, channels, encoder and record mode, at indexes 0 to 3.
        assertEquals(4, shadowOf(activity).getOptionsMenu().size());
        // The defaults shown are the medium bit rate, two channels and AMR_WB; each call switches
        // to another choice.
        setting(0, R.id.mediumBitRate, R.id.lowBitRate);
        setting(1, R.id.channel_2, R.id.channel_1);
        setting(2, R.id.encoderAMR_WB, R.id.encoderACC);
        // Reopening the bit-rate dialog shows the low rate just chosen as checked.
        setting(0, R.id.lowBitRate, R.id.lowBitRate);

        Device.pick((ListView) activity.findViewById(R.id.myAccompanimentList), 0);
        Device.record(activity, -1, "set song");
        MediaRecorder recorder = Device.field(activity, "mediaRecorder");
        assertEquals(AppConstant.AudioEncoder.AAC, shadowOf(recorder).getAudioEncoder());
        // The low choice gives the recorder 48000 bps, one channel and AAC, and the toast sums up
        // the same settings.
        assertEquals(48000, shadowOf(recorder).getAudioEncodingBitRate());
        assertEquals(1, shadowOf(recorder).getAudioChannels());
        assertEquals("编码率:48kbps 声道:单声道 编码:ACC 录音模式:扬声器模式", Device.toast());
    }

    /** Opens the record-mode dialog: the current mode is checked and the only one enabled. */
    private boolean headsetMode() {
        shadowOf(activity).clickMenuItem(3);
        View content = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        RadioButton headset = (RadioButton) content.findViewById(R.id.headset_mode);
        RadioButton loudSpeaker = (RadioButton) content.findViewById(R.id.loudSpeaker_mode);
        // Each radio button is enabled exactly when it is checked, so the dialog shows the mode
        // without letting the user change it.
        assertEquals(headset.isChecked(), headset.isEnabled());
        assertEquals(loudSpeaker.isChecked(), loudSpeaker.isEnabled());
        assertTrue(headset.isChecked() != loudSpeaker.isChecked());
        // Dismissed so the next call's latest dialog is the one it opens.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return headset.isChecked();
    }

    private void plug(Integer state) {
        Intent intent = new Intent("android.intent.action.HEADSET_PLUG");
        if (state != null)
            intent.putExtra("state", state);
        activity.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void headsetBroadcastSwitchesTheRecordMode() throws Exception {
        assertFalse(headsetMode());
        plug(1);
        assertEquals(activity.getString(R.string.record_mode_headset), Device.toast());
        assertTrue(headsetMode());
        int toasts = ShadowToast.shownToastCount();
        // A plug broadcast with no state shows no toast and leaves headset mode on.
        plug(null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(headsetMode());
        // State 0 switches back to loudspeaker mode with its toast.
        plug(0);
        assertEquals(activity.getString(R.string.record_mode_loudSpeaker), Device.toast());
        assertFalse(headsetMode());
    }

    @Test
    public void volumeBarSetsTheSystemVolume() {
        ((SeekBar) activity.findViewById(R.id.myVolumeSeekBar)).setProgress(2);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
    }

    @Test
    public void recordFileEndBroadcastStopsTheWork() throws Exception {
        play("duet");
        MediaPlayer first = player("firstAudioMediaPlayer");
        // The end broadcast stops the work: the voice player reaches END and the unpacked files
        // are removed.
        activity.sendBroadcast(new Intent(AppConstant.BroadCastAction.RECORD_FILE_END_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertStopped();
    }

    /**
     * Moves lastTip on by seconds and idles to 500 ms before it, expecting no new toast, then 1 s
     * more, expecting exactly one toast whose text is in the named array. For example, tip(10, …)
     * from base L checks for silence at L + 9500 and a tip by L + 10500.
     */
    private void tip(int seconds, String suggestions) throws Exception {
        String[] list = Device.field(activity, suggestions);
        int shown = ShadowToast.shownToastCount();
        lastTip += seconds * 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastTip - 500 - SystemClock.uptimeMillis()));
        assertEquals(shown, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertTrue(Arrays.asList(list).contains(Device.toast()));
    }

    @Test
    public void tipsFollowWhatTheUserIsDoing() throws Exception {
        // Ten-minute durations keep the work from completing while the tips are awaited.
        Device.media(new File(records, "duet.3gp"), 600000);
        Device.media(new File(records, "duet.mp3"), 600000);
        // Tips are counted from the previous tip's due time, so the expected spacing is 10 s when
        // idle, 45 s and then 15 s while playing, and 15 s and then 30 s while recording without
        // lyrics.
        tip(10, "normalSuggestions");
        play("duet");
        tip(45, "playingRecordsSuggestions");
        tip(15, "playingRecordsSuggestions");
        // Stops the work first; picks are ignored while playing, and recording needs the
        // accompaniment selected.
        Device.click(activity, R.id.playButton);
        Device.pick((ListView) activity.findViewById(R.id.myAccompanimentList), 0);
        Device.record(activity, -1, "tip song");
        tip(15, "recordingNoLrcSuggestions");
        tip(30, "recordingNoLrcSuggestions");
    }
}
