/*
 * Realm-persisted record, marked deprecated, that holds a title, label, level and a list of
 * NamedCounter items. The getItemList, getLabelText, getTitleText and update methods simply
 * forward to the plain accessors.
 */
package realm.model;

import io.realm.RealmList;
import io.realm.RealmObject;

@Deprecated
public class LegacyConfig extends RealmObject {
    private String title;
    private String label;
    private RealmList<NamedCounter> items;
    private int level;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the list as a raw RealmList. getItemList gives the same list typed as NamedCounter.
     */
    public RealmList getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public RealmList<NamedCounter> getItemList() {
        return getItems();
    }

    public String getLabelText() {
        return getLabel();
    }

    public String getTitleText() {
        return getTitle();
    }

    public void updateLabel(String label) {
        setLabel(label);
    }

    public void updateTitle(String label) {
        setTitle(label);
    }

    public void updateLevel(int level) {
        setLevel(level);
    }
}
