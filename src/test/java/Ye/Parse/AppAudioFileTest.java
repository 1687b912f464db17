/*
 * Writes packed bytes built by Device.work into a .ym file, lets the AppAudioFile constructor
 * split it into sibling .3gp and .mp3 files, and checks their contents. The header flag decides
 * whether the .mp3 part is written, and corrupted packages must leave no output behind.
 */
package Ye.Parse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import Ye.Activity.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppAudioFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File unpack(String name, byte[] work) throws IOException {
        File file = folder.newFile(name + ".ym");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(work);
        }
        // Only the constructor's side effect matters here: it writes the parts next to the .ym
        // file under its base name, so the folder root is returned for lookups.
        new AppAudioFile(file.getPath());
        return folder.getRoot();
    }

    private static byte[] read(File dir, String name) throws IOException {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    @Test
    public void unpacksByHeaderAndRejectsBadLengths() throws Exception {
        byte[] voice = { 1, 2, 3 };
        byte[] rest = { 4, 5, 6, 7 };
        File dir = unpack("duet", Device.work("true ", voice, rest));
        assertArrayEquals(voice, read(dir, "duet.3gp"));
        assertArrayEquals(rest, read(dir, "duet.mp3"));

        unpack("solo", Device.work("false", voice, rest));
        assertArrayEquals(voice, read(dir, "solo.3gp"));
        assertFalse(new File(dir, "solo.mp3").exists());

        byte[] negative = Device.work("true ", voice, rest);
        negative[5] = (byte) 0xff;
        unpack("negative", negative);
        byte[] pastEnd = Device.work("true ", voice, rest);
        pastEnd[12] = 8;
        unpack("past", pastEnd);
        // Overwriting byte 5 or byte 12 of a valid package must yield neither part, not even the
        // .3gp.
        for (String name : new String[] { "negative.3gp", "negative.mp3", "past.3gp", "past.mp3" })
            assertFalse(name, new File(dir, name).exists());
    }
}
