/*
 * Launches the activity with the system volume at 5, moves the volume bar to 1, then destroys it
 * and checks that destruction undoes what launch and the bar did. The receiver count falls from
 * three to none, the system volume returns to 5, and the stray .3gp and .mp3 in My Records are
 * deleted while the .ym work is kept.
 */
package Ye.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * After onDestroy the lyric thread spins for the rest of the process, so this class holds the
 * only test that destroys the activity, and surefire gives each class a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ClosingTest {

    @Test
    public void destroyUnregistersRestoresTheVolumeAndClearsLeftovers() throws Exception {
        File root = Device.root();
        File work = Device.put(root, "My Records/kept.ym", new byte[13]);
        File recording = Device.put(root, "My Records/left.3gp", new byte[] { 1 });
        File accompaniment = Device.put(root, "My Records/left.mp3", new byte[] { 2 });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        // Set before setup, so 5 is the volume the activity finds at launch and the value the
        // assertion after destroy expects back.
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
        MainActivity activity = controller.setup().get();
        ((SeekBar) activity.findViewById(R.id.myVolumeSeekBar)).setProgress(1);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());

        // Destroy runs the activity's teardown; everything asserted after this line must come from
        // that teardown alone.
        controller.destroy();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        assertTrue(work.exists());
        assertFalse(recording.exists());
        assertFalse(accompaniment.exists());
    }
}
