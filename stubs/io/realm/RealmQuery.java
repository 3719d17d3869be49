/* Stand-in for Realm's RealmQuery (Realm Java is not served here): filters one model class of the
   in-memory store by Java field values read through reflection. */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private static final int EQUAL = 0;
    private static final int LESS = 1;
    private static final int GREATER = 2;

    private final Class<?> clazz;
    /** Each condition is {field name, operator, value}. */
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Class<?> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, EQUAL, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, EQUAL, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, EQUAL, value);
    }

    public RealmQuery<E> lessThan(String field, Date value) {
        return add(field, LESS, value);
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return add(field, GREATER, value);
    }

    public E findFirst() {
        List<E> rows = select(null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return findAllSorted(null, null);
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        return new RealmResults<>(new RealmQuery<E>(this), field, sort);
    }

    /** The results are evaluated when first read, so they are usable at once. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public RealmResults<E> findAllSortedAsync(String field, Sort sort) {
        return findAllSorted(field, sort);
    }

    /** A copy, so conditions added to this query later do not change results already made. */
    private RealmQuery(RealmQuery<E> query) {
        this(query.clazz);
        conditions.addAll(query.conditions);
    }

    private RealmQuery<E> add(String field, int operator, Object value) {
        conditions.add(new Object[]{field, operator, value});
        return this;
    }

    @SuppressWarnings("unchecked")
    private boolean matches(Object object) {
        for (Object[] condition : conditions) {
            Object value = Realm.read(object, (String) condition[0]);
            int operator = (Integer) condition[1];
            if (operator == EQUAL) {
                if (!Objects.equals(value, condition[2])) {
                    return false;
                }
            } else {
                if (value == null) {
                    return false;
                }
                int order = ((Comparable<Object>) value).compareTo(condition[2]);
                if (operator == LESS ? order >= 0 : order <= 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Runs the query against the store now, sorted on field if it is not null (nulls last). */
    @SuppressWarnings("unchecked")
    List<E> select(final String field, final Sort sort) {
        List<E> rows = new ArrayList<>();
        synchronized (Realm.STORE) {
            for (Object object : Realm.table(clazz)) {
                if (matches(object)) {
                    rows.add((E) object);
                }
            }
            if (field != null) {
                Collections.sort(rows, new Comparator<E>() {
                    @Override
                    public int compare(E a, E b) {
                        Comparable<Object> x = (Comparable<Object>) Realm.read(a, field);
                        Comparable<Object> y = (Comparable<Object>) Realm.read(b, field);
                        if (x == null || y == null) {
                            return x == y ? 0 : x == null ? 1 : -1;
                        }
                        return sort == Sort.DESCENDING ? y.compareTo(x) : x.compareTo(y);
                    }
                });
            }
        }
        return rows;
    }
}
