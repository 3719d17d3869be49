/* Stand-in for Realm's RealmObject (Realm Java is not served here): the base class of the stored
   models. The in-memory store keeps the model instances themselves, so nothing is needed here. */
package io.realm;

public abstract class RealmObject {
}
