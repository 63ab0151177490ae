/*
 * Stand-in for Realm's RealmPrimaryKeyConstraintException (see io/realm/Realm.java): a second
 * object with a primary key value already in the table.
 */
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String detailMessage) {
        super(detailMessage);
    }
}
