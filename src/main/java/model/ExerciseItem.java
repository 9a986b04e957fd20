package model;

/**
 * An exercise a practice log can name: id, name, duration in minutes, and whether it is a
 * downloaded track.
 */
public class ExerciseItem {
    private int id;
    private String name;
    private int duration;
    private boolean downloaded;

    public ExerciseItem(int id, String name, int duration, boolean downloaded) {
        this.id = id;
        this.name = name;
        this.duration = duration;
        this.downloaded = downloaded;
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
