package model;

import java.io.Serializable;

/**
 * A subtopic of a learn topic: its id, title and content.
 */
public class LearnData implements Serializable {
    private int id;
    private String title;
    private String content;

    public LearnData(int id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
