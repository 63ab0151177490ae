package realm.model;

import io.realm.b1_2;
import io.realm.v0_2;

@Deprecated
public class LegacyConfig extends b1_2  /*RealmObject*/{
    private String title;
    private String label;
    private v0_2<NamedCounter> items;
    private int level;

    public void setTitle(String title) {
        this.title = title;
    }

    public v0_2 getItems() {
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

    public v0_2<NamedCounter> getItemList() {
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
