/*
 * Serializable lesson holding its number, description, a feedback_arr text value, lists of build
 * and practice items, one track item and a completion flag. The lists and the track are stored as
 * the same references that are passed in, and the getters return those same references, so
 * changing a returned list changes the lesson.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

public class Lesson implements Serializable {

    private int number;
    private String description;
    /**
     * Kept as one String; nothing here splits or parses it.
     */
    private String feedback_arr;

    private ArrayList<LevelItem> builds;
    private ArrayList<LevelItem> practices;
    private LevelItem track;

    private boolean completed;

    /**
     * Starts uncompleted; completed would default to false anyway, so this assignment only makes
     * it explicit.
     */
    public Lesson(int number, String description, String feedback_arr, ArrayList<LevelItem> builds, ArrayList<LevelItem> practices, LevelItem track) {
        completed = false;
        this.number = number;
        this.description = description;
        this.feedback_arr = feedback_arr;
        this.builds = builds;
        this.practices = practices;
        this.track = track;

    }

    /**
     * Used when the completion state is already known, for example when rebuilding a lesson from
     * saved data.
     */
    public Lesson(int number, String description, String feedback_arr, ArrayList<LevelItem> builds, ArrayList<LevelItem> practices, LevelItem track, boolean completed) {
        this.number = number;
        this.description = description;
        this.feedback_arr = feedback_arr;
        this.builds = builds;
        this.practices = practices;
        this.track = track;
        this.completed = completed;
    }

    public ArrayList<LevelItem> getBuilds() {
        return builds;
    }

    public String getDescription() {
        return description;
    }

    public String getFeedback_arr() {
        return feedback_arr;
    }

    public int getNumber() {
        return number;
    }

    public ArrayList<LevelItem> getPractices() {
        return practices;
    }

    public LevelItem getTrack() {
        return track;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setBuilds(ArrayList<LevelItem> builds) {
        this.builds = builds;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeedback_arr(String feedback_arr) {
        this.feedback_arr = feedback_arr;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPractices(ArrayList<LevelItem> practices) {
        this.practices = practices;
    }

    public void setTrack(LevelItem track) {
        this.track = track;
    }
}
