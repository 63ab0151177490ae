/*
 * Realm object holding one string pair keyed by its first value, which is the primary key. The
 * accessors go through the realmGet$ and realmSet$ proxy methods, so managed copies read and write
 * stored data.
 */
package realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.realm_model_StringPairRealmProxyInterface;

public class StringPair extends RealmObject implements realm_model_StringPairRealmProxyInterface {

    @PrimaryKey
    private String first;
    private String second;

    @Override
    public String realmGet$first() {
        return first;
    }

    @Override
    public String realmGet$second() {
        return second;
    }

    @Override
    public void realmSet$first(String value) {
        this.first = value;
    }

    @Override
    public void realmSet$second(String data) {
        this.second = data;
    }

    /**
     * A pair counts as set only when its second value is neither null nor empty; for example, an
     * empty string counts as unset.
     */
    public boolean isSet() {
        String second = realmGet$second();
        return second != null && !second.isEmpty();
    }

    public String getFirstValue() {
        return realmGet$first();
    }

    public String getSecondValue() {
        return realmGet$second();
    }

    public void updateFirst(String value) {
        realmSet$first(value);
    }

    public void updateSecond(String data) {
        realmSet$second(data);
    }
}
