/*
 * Static helpers shared by the activity tests. They prepare files under the storage root the
 * activity read, launch it, click and pick while running the main looper after each action so
 * posted work finishes, build work files in the byte layout the tests compare against, and read
 * back rows, toasts, icons and private fields. Tests call root() first, then put() and media(),
 * then launch(), because the lists are filled from the files present at launch.
 */
package Ye.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Test helpers: files under the storage root MainActivity holds, launching, and what the screen shows. */
public final class Device {
    private Device() {
    }

    /** The external-storage path MainActivity read when its class loaded, emptied for this test. */
    static File root() throws Exception {
        // The field is static, so get(null) reads it without an instance.
        Field field = MainActivity.class.getDeclaredField("SDCardRoot");
        field.setAccessible(true);
        File root = new File((String) field.get(null));
        // Emptying and recreating the tree means each test sees only the files it puts, so list
        // counts don't depend on an earlier test.
        delete(root);
        root.mkdirs();
        return root;
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion
        // there; the delete below then removes the file or the emptied folder.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    static File put(File root, String path, byte[] content) throws IOException {
        File file = new File(root, path);
        // Creates folders such as "My Records" or "music/b/c" on the way.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** The device's part: media info for a file the app will open, by path or by file:// uri. */
    static void media(File file, int duration) {
        for (String source : new String[] { file.getAbsolutePath(), "file://" + file.getAbsolutePath() })
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
                    new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what launch posted to the main looper, such as the advice dialog, before the test
        // looks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A work's bytes: 5-byte header, the recording's length as a big-endian long, the recording, the rest. */
    public static byte[] work(String header, byte[] voice, byte[] accompaniment) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeBytes keeps only the low byte of each char, so "true " and "false" are both 5
        // bytes; with VOICE of 3 bytes and BACKING of 2 the result is 5 + 8 + 3 + 2 = 18 bytes.
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes(header);
        out.writeLong(voice.length);
        out.write(voice);
        out.write(accompaniment);
        return bytes.toByteArray();
    }

    static int index(ListView list, String name) {
        // Returns the first matching position; a missing name fails the test with an
        // AssertionError instead of returning a sentinel.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (row(list, i).equals(name))
                return i;
        throw new AssertionError(name + " not listed");
    }

    static String row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so the text is readable for any position
        // whether or not it is laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.fileName))
                .getText().toString();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text from the toast's custom view, not from a plain toast message.
        return ((TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void pick(ListView list, int position) {
        // The position doubles as the row id passed to the click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    static boolean highlighted(ListView list, int position) {
        // Assumes the row background is a ColorDrawable; any colour other than transparent counts
        // as the selected row.
        return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground())
                .getColor() != Color.TRANSPARENT;
    }

    static int icon(MainActivity activity, int id) {
        // Gives the resource id the button's drawable was loaded from, which tests compare with
        // R.drawable values.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A private field of the activity: the device objects it holds. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's exact class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** startButton, then the lyric chooser (item lyric, or "没有" when negative), then the naming dialog. */
    static void record(MainActivity activity, int lyric, String name) {
        click(activity, R.id.startButton);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button records without lyrics; clickOnItem picks lyric file number lyric
        // from the chooser's list.
        if (lyric < 0)
            chooser.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        else
            shadowOf(chooser).clickOnItem(lyric);
        ShadowLooper.idleMainLooper();
        // After idling, the latest dialog is the naming dialog opened by the chooser's choice.
        AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) naming.findViewById(R.id.fileName)).setText(name);
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
