/*
 * Checks what a launch shows. The works list holds only the .ym files of My Records, named without
 * the extension. The accompaniment list gathers .mp3 files from nested music folders while
 * skipping .android_secure and an unreadable folder. The advice dialog shows the suggestion text,
 * and the volume bar starts at half the system maximum plus one.
 */
package Ye.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchListsWorksAndAccompanimentsAndShowsTheAdvice() throws Exception {
        File root = Device.root();
        Device.put(root, "My Records/first song.ym", new byte[13]);
        Device.put(root, "music/a/Moon.mp3", new byte[10]);
        Device.put(root, "music/b/c/Sun.mp3", new byte[10]);
        // An .lrc file under lyrics adds no row to either list, so the accompaniment count of 2 is
        // Moon and Sun only.
        Device.put(root, "lyrics/Moon.lrc", "[00:01.00]hi".getBytes());
        // This .mp3 is ten bytes like the others, so only its folder keeps it out of the list.
        Device.put(root, ".android_secure/hidden.mp3", new byte[10]);
        // a folder the app can't list (unless it runs as root) is skipped
        new File(root, "locked").mkdir();
        new File(root, "locked").setReadable(false, false);

        MainActivity activity = Device.launch();

        ListView works = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(1, works.getAdapter().getCount());
        assertEquals("first song", Device.row(works, 0));
        ListView accompaniments = (ListView) activity.findViewById(R.id.myAccompanimentList);
        assertEquals(2, accompaniments.getAdapter().getCount());
        String names = Device.row(accompaniments, 0) + "," + Device.row(accompaniments, 1);
        // The order depends on how the folders are listed, so either order passes.
        assertTrue(names, names.equals("Moon,Sun") || names.equals("Sun,Moon"));

        AlertDialog advice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(advice.isShowing());
        ViewGroup content = (ViewGroup) shadowOf(advice).getView();
        // The suggestion text is the dialog content's second child.
        assertEquals(activity.getString(R.string.suggestion),
                ((TextView) content.getChildAt(1)).getText().toString());

        int max = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        // Uses integer division: with a maximum of 7, for example, the bar starts at 7 / 2 + 1 =
        // 4.
        assertEquals(max / 2 + 1, ((SeekBar) activity.findViewById(R.id.myVolumeSeekBar)).getProgress());
    }
}
