/* Stand-in for Realm's Sort (Realm Java is not served here). */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
