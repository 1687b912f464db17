/*
 * Feeds GBK-encoded lyric text through ParseLrc.parseLrc and checks which time tags survive, how
 * the resulting sentences are ordered, and the time window each one covers.
 */
package Ye.Lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Ye.Model.Sentence;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

public class ParseLrcTest {

    @Test
    public void parsesSortsTimesAndDropsInvalidTagsInTheGivenCharset() throws Exception {
        // Two tags on one line give two sentences, while the title tag, the tag without
        // hundredths, the three-digit fraction and the untagged line give none.
        String lrc = "[ti:song]\n[00:05.00][00:01.00]你好\n[00:03.50] Mid \n[00:07]no\n[00:08.123]no\nplain\n";
        List<Sentence> list = ParseLrc.parseLrc(new ByteArrayInputStream(lrc.getBytes("gbk")), "gbk");

        assertEquals(3, list.size());
        long[] from = { 1000, 3500, 5000 };
        String[] content = { "你好", "Mid", "你好" };
        for (int i = 0; i < 3; i++) {
            assertEquals(from[i], list.get(i).getFromTime());
            assertEquals(content[i], list.get(i).getContent());
        }
        assertTrue(list.get(0).isInTime(3499));
        assertFalse(list.get(0).isInTime(3500));
        assertTrue(list.get(1).isInTime(4999));
        // The last sentence is expected to end at 6000 even though no later tag follows it.
        assertTrue(list.get(2).isInTime(5999));
        assertFalse(list.get(2).isInTime(6000));
    }
}
