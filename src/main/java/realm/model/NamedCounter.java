/*
 * Realm object pairing a unique name, its primary key, with an int count. Both fields are read and
 * written through the realmGet$ and realmSet$ proxy methods.
 */
package realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.realm_model_NamedCounterRealmProxyInterface;

public class NamedCounter extends RealmObject implements realm_model_NamedCounterRealmProxyInterface {

    @PrimaryKey
    private String name;
    private int count;

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public int realmGet$count() {
        return count;
    }

    @Override
    public void realmSet$count(int count) {
        this.count = count;
    }

    /**
     * Writing through realmSet$count instead of the field lets a managed proxy persist the change.
     * On a managed object this needs an open write transaction.
     */
    public void updateCount(int count) {
        realmSet$count(count);
    }
}
