/*
 * Holds one audio file reference as a String and a mutable flag marking whether it is selected,
 * which starts false; Java-serializable.
 */
package model;

import java.io.Serializable;

public class AudioFile implements Serializable {

    private String file;

    /* Track if audio file is selected/Active */
    private boolean selected = false;

    public AudioFile(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
