/* Stand-in for Realm's OrderedRealmCollection (Realm Java is not served here): the list view the
   adapters read. */
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
