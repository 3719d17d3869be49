/* Stand-in for Realm's RealmResults (Realm Java is not served here): a live, read-only view of a
   query that runs again on first read after any write to the store. */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E>
        implements OrderedRealmCollection<E> {

    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sort;
    private List<E> rows;
    private long evaluatedVersion;

    RealmResults(RealmQuery<E> query, String sortField, Sort sort) {
        this.query = query;
        this.sortField = sortField;
        this.sort = sort;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    private synchronized List<E> rows() {
        long version = Realm.version();
        if (rows == null || version != evaluatedVersion) {
            rows = query.select(sortField, sort);
            evaluatedVersion = version;
        }
        return rows;
    }
}
