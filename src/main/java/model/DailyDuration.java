package model;

/**
 * The minutes practised on one day (date in milliseconds).
 */
public class DailyDuration {
    private long date;
    private int duration;

    public DailyDuration(long date, int duration) {
        this.date = date;
        this.duration = duration;
    }

    public long getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
