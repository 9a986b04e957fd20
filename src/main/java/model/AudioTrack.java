/*
 * Serializable record for one audio track: numeric id, display texts, two FileRef images, an
 * enabled flag, a duration, audio and subtitle URLs and a subtool flag, all mutable through
 * setters. Java serialization of a track also writes both FileRef fields, so FileRef must be
 * serializable too, or writing fails at runtime.
 */
package model;

import java.io.Serializable;

public class AudioTrack implements Serializable {

    private long id;
    private String name;
    private String short_name;
    private String description;
    private FileRef image;
    private FileRef audio_image;
    private boolean enabled;
    /**
     * Stored as given with no unit or range check.
     */
    private int duration;
    private String audio_file_url;
    private String subtitle_file_url;
    private boolean subtool;

    /**
     * Arguments are taken in declaration order with short_name third, although it is assigned
     * later; callers must keep that positional order because several neighbours share the String
     * type.
     */
    public AudioTrack(long id, String name, String short_name, String description, FileRef image, FileRef audio_image, boolean enabled, int duration, String audio_file_url, String subtitle_file_url, boolean subtool) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
        this.audio_image = audio_image;
        this.enabled = enabled;
        this.duration = duration;
        this.short_name = short_name;
        this.audio_file_url = audio_file_url;
        this.subtitle_file_url = subtitle_file_url;
        this.subtool = subtool;
    }

    public String getAudio_file_url() {
        return audio_file_url;
    }

    public FileRef getAudio_image() {
        return audio_image;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    public FileRef getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getShort_name() {
        return short_name;
    }

    public String getSubtitle_file_url() {
        return subtitle_file_url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSubtool() {
        return subtool;
    }

    public void setAudio_file_url(String audio_file_url) {
        this.audio_file_url = audio_file_url;
    }

    public void setAudio_image(FileRef audio_image) {
        this.audio_image = audio_image;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(FileRef image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public void setSubtitle_file_url(String subtitle_file_url) {
        this.subtitle_file_url = subtitle_file_url;
    }

    public void setSubtool(boolean subtool) {
        this.subtool = subtool;
    }
}
