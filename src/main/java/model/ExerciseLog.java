/*
 * Mutable log entry holding an id, long date, exercise name, int duration and free-text comments.
 */
package model;

import java.io.Serializable;

/**
 * A log entry for an exercise the user performed.
 */

public class ExerciseLog implements Serializable {

    private int id;
    private long date;
    private String exercise_name;
    private int duration;
    private String comments;

    /**
     * Leaves id, date and duration at 0 and both strings null until the setters fill them.
     */
    public ExerciseLog() {}

    public String getComments() {
        return comments;
    }

    public long getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public String getExercise_name() {
        return exercise_name;
    }

    public int getId() {
        return id;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExercise_name(String exercise_name) {
        this.exercise_name = exercise_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ExerciseLog(int id, long date, String exercise_name, int duration, String comments) {
        this.id = id;
        this.date = date;
        this.exercise_name = exercise_name;
        this.duration = duration;
        this.comments = comments;
    }
}
