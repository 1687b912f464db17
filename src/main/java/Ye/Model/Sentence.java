package Ye.Model;

/**
 * One lyric line: its text and the time range, in milliseconds, during which it is current.
 */
public class Sentence {
    private String content;

    private long   fromTime;

    private long   toTime;

    public Sentence(String content, long fromTime) {
        this.content = content;
        this.fromTime = fromTime;
    }

    public String getContent() {
        return content;
    }

    public long getFromTime() {
        return fromTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    /**
     * True when millis falls in [fromTime, toTime).
     */
    public boolean isInTime(long millis) {
        return millis >= fromTime && millis < toTime;
    }
}
