package model;

/**
 * A support contact picked from the phone's contacts: its contact id and name.
 */
public class Contact {
    private String id;
    private String name;

    public Contact() {
    }

    public Contact(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
