/*
 * Stand-in for Realm's @LinkingObjects (see io/realm/Realm.java): a RealmResults field holding the
 * objects whose named link or list field points at this one. It is not stored.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LinkingObjects {
    String value();
}
