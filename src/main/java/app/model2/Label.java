/*
 * Realm model for a named label with a description, a sort position and a pinned flag; position
 * and pinned are written here but not read back by this class.
 */
package app.model2;

import io.realm.RealmObject;

public class Label extends RealmObject {

    private String name;
    private String description;
    private int position;
    private boolean pinned;


    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
