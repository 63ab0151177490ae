/*
 * Stand-in for Realm's RealmQuery (see Realm.java): conditions on field names, with paths through
 * links ("categories.id" matches when any linked object matches), groups, or and not.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<?> clazz;
    private final Supplier<List<E>> base;
    /** Open groups, innermost first; each is a list of or-ed lists of and-ed conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private final Deque<Boolean> groupNegated = new ArrayDeque<>();
    private boolean negateNext;
    private Comparator<E> order;

    RealmQuery(Realm realm, Class<?> clazz, Supplier<List<E>> base) {
        this.realm = realm;
        this.clazz = clazz;
        this.base = base;
        beginGroup();
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, v -> RealmFile.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> RealmFile.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return where(fieldName, v -> RealmFile.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return where(fieldName, v -> RealmFile.same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return where(fieldName, v -> !RealmFile.same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return where(fieldName, v -> !RealmFile.same(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return where(fieldName, v -> anyOf(v, values));
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return where(fieldName, v -> anyOf(v, values));
    }

    /**
     * The range conditions here (greaterThan, greaterThanOrEqualTo, lessThanOrEqualTo) only fail
     * to match a value that is not a Number, such as a String field, and throw nothing. Realm
     * instead throws IllegalArgumentException for a condition whose type does not match the
     * field's type.
     */
    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return where(fieldName, v -> v instanceof Number && ((Number) v).doubleValue() > value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return where(fieldName, v -> v instanceof Number && ((Number) v).doubleValue() >= value);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return where(fieldName, v -> v instanceof Number && ((Number) v).doubleValue() <= value);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return where(fieldName, v -> v != null);
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return where(fieldName, v -> v instanceof Collection ? !((Collection<?>) v).isEmpty()
                : v instanceof String ? !((String) v).isEmpty() : v instanceof byte[] && ((byte[]) v).length > 0);
    }

    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        groupNegated.push(negateNext);
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new UnsupportedOperationException("There is no open group to close.");
        Predicate<Object> test = test(groups.pop());
        if (groupNegated.pop()) test = test.negate();
        groups.peek().get(groups.peek().size() - 1).add(test);
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        if (clazz != null && RealmFile.field(clazz, fieldName) == null) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
        Comparator<E> c = Comparator.comparing(o -> (Comparable) value(o, fieldName), Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? c.reversed() : c;
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        if (groups.size() != 1) throw new UnsupportedOperationException("Missing endGroup()");
        Predicate<Object> test = test(groups.peek());
        Comparator<E> sorted = order;
        return new RealmResults<>(realm, clazz, () -> {
            List<E> rows = new ArrayList<>();
            for (E row : base.get()) {
                if (test.test(row)) rows.add(row);
            }
            if (sorted != null) rows.sort(sorted);
            return rows;
        });
    }

    public E findFirst() {
        List<E> rows = findAll().rows();
        return rows.isEmpty() ? null : realm.handOut(rows.get(0));
    }

    public Number max(String fieldName) {
        Number max = null;
        for (E row : findAll().rows()) {
            Number v = (Number) value(row, fieldName);
            if (v != null && (max == null || v.doubleValue() > max.doubleValue())) max = v;
        }
        return max instanceof Float || max instanceof Double ? (Number) max.doubleValue()
                : max == null ? null : (Number) max.longValue();
    }

    static Number sum(Iterable<?> rows, String fieldName) {
        long whole = 0;
        double fraction = 0;
        boolean real = false;
        for (Object row : rows) {
            Number v = (Number) value(row, fieldName);
            if (v instanceof Float || v instanceof Double) {
                real = true;
                fraction += v.doubleValue();
            } else if (v != null) {
                whole += v.longValue();
            }
        }
        return real ? (Number) (whole + fraction) : (Number) whole;
    }

    private RealmQuery<E> where(String fieldName, Predicate<Object> condition) {
        String[] path = fieldName.split("\\.");
        Class<?> type = clazz;
        for (int i = 0; i < path.length && type != null; i++) {
            Field f = RealmFile.field(type, path[i]);
            if (f == null) {
                throw new IllegalArgumentException("Invalid query: field '" + path[i] + "' not found in class '" + type.getSimpleName() + "'.");
            }
            type = RealmFile.linkedType(f);
        }
        Predicate<Object> test = row -> {
            List<Object> values = new ArrayList<>();
            collect(row, path, 0, values);
            for (Object v : values) {
                if (condition.test(v)) return true;
            }
            return false;
        };
        if (negateNext) test = test.negate();
        negateNext = false;
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(test);
        return this;
    }

    private static Predicate<Object> test(List<List<Predicate<Object>>> group) {
        return row -> {
            for (List<Predicate<Object>> all : group) {
                boolean match = true;
                for (Predicate<Object> p : all) {
                    if (!p.test(row)) {
                        match = false;
                        break;
                    }
                }
                if (match) return true;
            }
            return false;
        };
    }

    /** The values at the path's end; a list on the way contributes each of its objects. */
    private static void collect(Object object, String[] path, int at, List<Object> values) {
        Object v = value(object, path[at]);
        if (at == path.length - 1) {
            values.add(v);
        } else if (v instanceof Collection) {
            for (Object item : (Collection<?>) v) collect(item, path, at + 1, values);
        } else if (v != null) {
            collect(v, path, at + 1, values);
        }
    }

    private static Object value(Object object, String fieldName) {
        Field f = RealmFile.field(object.getClass(), fieldName);
        if (f == null) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + object.getClass().getSimpleName() + "'.");
        }
        return RealmFile.get(object, f);
    }

    private static boolean anyOf(Object v, Object[] values) {
        for (Object value : values) {
            if (RealmFile.same(v, value)) return true;
        }
        return false;
    }
}
