/* Stand-in for Realm's RealmList (Realm Java is not served here): a plain list, so Gson and
   parcel code can build and read it. */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
