package model;

import java.io.Serializable;

/**
 * A file kept remotely: where to fetch it (url) and the name it is saved under.
 */
public class FileRef implements Serializable {
    private String url;
    private String name;

    public FileRef(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
