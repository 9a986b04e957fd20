/*
 * Serializable reflection holding an id, text content, a list of CompletionRecord entries and a
 * long last-edit value.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

public class Reflection implements Serializable {

    private int id;
    private String content;
    private ArrayList<CompletionRecord> successes;
    private long lastEdit;

    public Reflection(int id, String content, ArrayList<CompletionRecord> successes, long lastEdit) {
        this.id = id;
        this.content = content;
        // Stored by reference, so the caller's list and getSuccesses share one instance.
        this.successes = successes;
        this.lastEdit = lastEdit;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public long getLastEdit() {
        return lastEdit;
    }

    public ArrayList<CompletionRecord> getSuccesses() {
        return successes;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastEdit(long lastEdit) {
        this.lastEdit = lastEdit;
    }

    public void setSuccesses(ArrayList<CompletionRecord> successes) {
        this.successes = successes;
    }

    /**
     * Leaves id and lastEdit at 0, so they must be set separately if they are needed.
     */
    public Reflection(String content, ArrayList<CompletionRecord> successes) {
        this.content = content;
        this.successes = successes;
    }
}
