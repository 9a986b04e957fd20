package model;

import java.io.Serializable;

/**
 * A task of a training level (id, type, title, the content file it builds from, done) or, with
 * only a header text, a header row of the task list.
 */
public class LevelItem implements Serializable {
    private int id;
    private int type;
    private String title;
    private String build_file;
    private boolean done;
    private String header;

    public LevelItem(String header) {
        this.header = header;
    }

    public LevelItem(int id, int type, String title, String build_file, boolean done) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.build_file = build_file;
        this.done = done;
    }

    public String getBuild_file() {
        return build_file;
    }

    public String getHeader() {
        return header;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isDone() {
        return done;
    }
}
