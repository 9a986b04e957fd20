/*
 * Serializable module description: id, title, image and guided-audio references as Strings, a
 * subtitle, a toolbar colour string and an optional list of AudioFile entries. The colour and
 * image strings are stored as given and never parsed here.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

public class Module implements Serializable {

    private int id;
    private String title;
    private String image;
    private String description;
    private String audio_guided_file;
    private String subtitle;
    private String toolbar_color;
    private ArrayList<AudioFile> audioFiles;

    /**
     * Leaves audioFiles null, so getAudioFiles returns null for modules built this way until
     * setAudioFiles is called.
     */
    public Module(int id, String title, String image, String description, String audio_guided_file, String subtitle, String toolbar_color) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.description = description;
        this.audio_guided_file = audio_guided_file;
        this.subtitle = subtitle;
        this.toolbar_color = toolbar_color;
    }

    /**
     * May return null; the list is the same reference that was stored, so changes through it
     * affect this module.
     */
    public ArrayList<AudioFile> getAudioFiles() {
        return audioFiles;
    }

    public String getAudio_guided_file() {
        return audio_guided_file;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getToolbar_color() {
        return toolbar_color;
    }

    public void setAudioFiles(ArrayList<AudioFile> audioFiles) {
        this.audioFiles = audioFiles;
    }

    public void setAudio_guided_file(String audio_guided_file) {
        this.audio_guided_file = audio_guided_file;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToolbar_color(String toolbar_color) {
        this.toolbar_color = toolbar_color;
    }

    /**
     * Same as the shorter constructor but also stores the given list by reference.
     */
    public Module(int id, String title, String image, String description, String audio_guided_file, String subtitle, String toolbar_color, ArrayList<AudioFile> audioFiles) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.description = description;
        this.audio_guided_file = audio_guided_file;
        this.subtitle = subtitle;
        this.toolbar_color = toolbar_color;
        this.audioFiles = audioFiles;
    }
}
