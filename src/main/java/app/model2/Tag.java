/*
 * Realm model holding a tag's label, count and index, with no accessors.
 */
package app.model2;

import io.realm.RealmObject;

public class Tag extends RealmObject {

    private String label;
    private int count;
    private int index;
}
