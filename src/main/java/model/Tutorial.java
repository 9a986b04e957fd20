package model;

import androidx.annotation.DrawableRes;

/**
 * A page of the practice tutorial: its picture, title and text.
 */
public class Tutorial {
    @DrawableRes
    private int image;
    private String title;
    private String text;

    public Tutorial(@DrawableRes int image, String title, String text) {
        this.image = image;
        this.title = title;
        this.text = text;
    }

    @DrawableRes
    public int getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
