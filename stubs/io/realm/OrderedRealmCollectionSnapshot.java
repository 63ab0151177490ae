/*
 * Stand-in for Realm's OrderedRealmCollectionSnapshot (see Realm.java): the results' objects at the
 * time it was made; later changes don't move them.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class OrderedRealmCollectionSnapshot<E> extends AbstractList<E> {

    private final List<E> items;

    OrderedRealmCollectionSnapshot(List<E> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }
}
