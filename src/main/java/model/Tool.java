/*
 * Holds one tool in one of three shapes, chosen by the constructor. The six-argument constructor
 * fills the built-in fields, the seven-argument one fills the downloadable fields and sets
 * downloadable, and the String one makes a header row. Any field a constructor does not set keeps
 * its default: enabled true, downloadable false, and contents an empty list.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A practice tool: a built-in one (from the tools JSON asset: display name, image, content file,
 * duration in minutes), a downloadable one (type, description, tracks) or a header row of a
 * list (id -1).
 */
public class Tool implements Serializable {
    /**
     * -1 marks a header row; other values come from the caller.
     */
    private int id;
    private String name;
    private String display_name;
    private String image;
    private String file_content;
    private int duration;
    private String type;
    private String description;
    /**
     * Defaults to true, so built-in tools and header rows count as enabled unless setEnabled
     * changes it.
     */
    private boolean enabled = true;
    private boolean downloadable = false;
    /**
     * Starts as an empty list, so a built-in tool can be iterated for tracks without a null check.
     * The downloadable constructor and setContents replace it with the caller's list.
     */
    private ArrayList<AudioTrack> contents = new ArrayList<>();

    public Tool() {
    }

    /**
     * Sets only id and name; downloadable stays false and contents stays empty.
     */
    public Tool(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Tool(int id, String name, String display_name, String image, String file_content, int duration) {
        this.id = id;
        this.name = name;
        this.display_name = display_name;
        this.image = image;
        this.file_content = file_content;
        this.duration = duration;
    }

    /**
     * A downloadable tool and its tracks.
     */
    public Tool(int id, String name, String display_name, String type, String description, boolean enabled, ArrayList<AudioTrack> contents) {
        this.id = id;
        this.name = name;
        this.display_name = display_name;
        this.type = type;
        this.description = description;
        this.enabled = enabled;
        // The caller's list is kept by reference, so later changes to that list show up in this
        // tool.
        this.contents = contents;
        // Among the constructors, only this one sets downloadable; the others leave it false
        // unless setDownloadable is called.
        this.downloadable = true;
    }

    /**
     * A header row of a tool list: id -1, the header text as its name.
     */
    public Tool(String header) {
        this.id = -1;
        this.name = header;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes tracks changes this tool.
     */
    public ArrayList<AudioTrack> getContents() {
        return contents;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public int getDuration() {
        return duration;
    }

    public String getFile_content() {
        return file_content;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setContents(ArrayList<AudioTrack> contents) {
        this.contents = contents;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
