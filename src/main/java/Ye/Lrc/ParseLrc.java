/*
 * Turns LRC lyric text into a list of Sentence objects sorted by start time. parseLrc reads the
 * stream line by line in the given charset and closes it. parseLine appends one sentence per time
 * tag to a static list that parseLrc resets at the start of each call. After sorting, each
 * sentence's end time is set from its successor. Read errors are printed, and whatever was parsed
 * before them is still returned.
 */
package Ye.Lrc;

import Ye.Model.Sentence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseLrc {
    /**
     * Static working list: parseLrc replaces it and parseLine appends to it, so parseLine only
     * works inside a parseLrc call.
     */
    private static List<Sentence> sentenceList;

    /**
     * Matches only tags with exactly two digits each for minutes, seconds and hundredths, such as
     * [01:23.45]; a tag like [1:23.45] is not recognised.
     */
    private static final Pattern pattern   = Pattern
                                                   .compile("\\[(\\d{2}:\\d{2}\\.\\d{2})\\]");

    public static List<Sentence> parseLrc(InputStream inputStream, String charset) {
        // With an unsupported charset the read fails at once, and an empty list is returned.
        sentenceList = new ArrayList<Sentence>();

        try {
            InputStreamReader reader = new InputStreamReader(inputStream, charset);

            BufferedReader bufferedReader = new BufferedReader(reader);

            String line = null;

            while ((line = bufferedReader.readLine()) != null) {
                parseLine(line);
            }

            bufferedReader.close();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // closes the stream after a read error too; a second close does nothing
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Sorting by start time puts the sentences of multi-tag lines in playback order; the long
        // difference is narrowed to int for the comparison.
        Collections.sort(sentenceList, new Comparator<Sentence>() {

            @Override
            public int compare(Sentence object1, Sentence object2) {
                return (int) (object1.getFromTime() - object2.getFromTime());
            }
        });

        // each sentence lasts until the next one starts; the last one lasts one second
        for (int i = 0; i < sentenceList.size(); ++i) {
            if (i != sentenceList.size() - 1)
                sentenceList.get(i).setToTime(sentenceList.get(i + 1).getFromTime());
            else
                sentenceList.get(i).setToTime(sentenceList.get(i).getFromTime() + 1000);
        }

        return sentenceList;
    }

    private static void parseLine(String line) {
        Matcher matcher = pattern.matcher(line);

        String currentTime = null;
        int indexOfTime = -1;
        int lengthOfTime = -1;

        List<String> timeTagList = new ArrayList<String>();

        // Gathers every tag on the line; after the loop, indexOfTime and lengthOfTime describe the
        // last tag found.
        while (matcher.find()) {
            currentTime = matcher.group();

            indexOfTime = line.indexOf(currentTime);
            lengthOfTime = currentTime.length();
            timeTagList.add(currentTime);
        }

        if (!timeTagList.isEmpty()) {
            // Content is the text after that last tag, e.g. "[00:10.00][00:20.00]Hello" yields two
            // "Hello" sentences at 10000 and 20000 ms; lines with no tag add nothing.
            int startIndex = indexOfTime + lengthOfTime;
            String content = line.substring(startIndex > line.length() ? line.length() : startIndex);

            for (String timeTag : timeTagList) {
                long fromTime = timeToLong(timeTag);

                Sentence sentence = new Sentence(content.trim(), fromTime);

                sentenceList.add(sentence);
            }
        }
    }

    // converts a tag like "[mm:ss.xx]" to milliseconds
    private static long timeToLong(String time) {
        // E.g. "[01:23.45]" splits into "[01" and "23.45]", then into "23" and "45]"; dropping the
        // bracket on each end gives 1 min, 23 s and 45 hundredths, i.e. 60000 + 23000 + 450 =
        // 83450 ms.
        String[] minuteAndRest = time.split(":");
        String[] secondAndHundredths = minuteAndRest[1].split("\\.");

        int min = Integer.parseInt(minuteAndRest[0].substring(1));
        int sec = Integer.parseInt(secondAndHundredths[0]);
        int hundredths = Integer.parseInt(secondAndHundredths[1].substring(0,
                secondAndHundredths[1].length() - 1));

        return min * 60 * 1000 + sec * 1000 + hundredths * 10;
    }

}
