/*
 * Stand-in for Realm's @RealmModule (see io/realm/Realm.java): the classes make up the schema of a
 * configuration that names the module.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
    boolean library() default false;

    Class<?>[] classes() default {};
}
