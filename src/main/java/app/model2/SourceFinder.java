package app.model2;

import io.realm.Realm;

public class SourceFinder {

    /**
     * Returns the first source with this type (its "kind" field), or null when none matches.
     */
    public static Source findSourceByType(Realm realm, int type) {
        return realm.where(Source.class)
                .equalTo("kind", type)
                .findFirst();
    }
}
