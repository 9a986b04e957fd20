/*
 * Serializable pair of a long date and an int percentage, both stored as given without validation
 * or conversion.
 */
package model;

import java.io.Serializable;

public class CompletionRecord implements Serializable {
    private long date;
    private int perc;

    public CompletionRecord(long date, int perc) {
        this.date = date;
        this.perc = perc;
    }

    public long getDate() {
        return date;
    }

    public int getPerc() {
        return perc;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setPerc(int perc) {
        this.perc = perc;
    }
}
