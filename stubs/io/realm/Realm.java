/* Stand-in for Realm Java 2.x/3.x (not served here): one in-memory object store shared by the
   whole process. Stored objects are the model instances themselves, so setters called on an
   object read from the store change the store. Instances are counted per thread like Realm's. */
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

public class Realm {

    /** Guards TABLES and version. */
    static final Object STORE = new Object();
    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();
    private static final ReentrantLock WRITE = new ReentrantLock();
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<Realm> CACHE = new ThreadLocal<>();
    private static long version;

    private int refCount;

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * The store lives in memory, so there is nothing to set up.
     */
    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        Realm realm = CACHE.get();
        if (realm == null || realm.isClosed()) {
            realm = new Realm();
            CACHE.set(realm);
        }
        realm.refCount++;
        return realm;
    }

    public void close() {
        if (refCount > 0) {
            refCount--;
        }
    }

    public boolean isClosed() {
        return refCount == 0;
    }

    public void beginTransaction() {
        WRITE.lock();
    }

    public void commitTransaction() {
        synchronized (STORE) {
            version++;
        }
        WRITE.unlock();
        for (Runnable listener : LISTENERS) {
            listener.run();
        }
    }

    /**
     * There is no rollback: a transaction that throws is committed as far as it got.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(modelClass(clazz));
    }

    /**
     * Stores object, or copies it over the stored object with the same primary key, and returns
     * the stored instance. Linked objects and list elements are stored the same way.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (STORE) {
            E stored = (E) copy(object, new IdentityHashMap<Object, Object>(), true);
            version++;
            return stored;
        }
    }

    /**
     * Returns a deep copy that is not connected to the store.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        synchronized (STORE) {
            return (E) copy(object, new IdentityHashMap<Object, Object>(), false);
        }
    }

    static long version() {
        synchronized (STORE) {
            return version;
        }
    }

    /** Listeners run on the committing thread after each commit. */
    static void addListener(Runnable listener) {
        LISTENERS.add(listener);
    }

    static void removeListener(Runnable listener) {
        LISTENERS.remove(listener);
    }

    /** The stored objects of a model class, in insertion order. Callers hold STORE. */
    static List<Object> table(Class<?> clazz) {
        List<Object> table = TABLES.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            TABLES.put(clazz, table);
        }
        return table;
    }

    static Object read(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // Declared further up.
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass());
    }

    /** The direct subclass of RealmObject, so generated subclasses share their model's table. */
    private static Class<?> modelClass(Class<?> clazz) {
        while (clazz.getSuperclass() != RealmObject.class) {
            clazz = clazz.getSuperclass();
        }
        return clazz;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object copy(Object source, Map<Object, Object> done, boolean intoStore) {
        if (source == null) {
            return null;
        }
        Object target = done.get(source);
        if (target != null) {
            return target;
        }
        try {
            if (intoStore) {
                List<Object> table = table(modelClass(source.getClass()));
                Field key = primaryKey(source.getClass());
                for (Object stored : table) {
                    if (stored == source
                            || (key != null && Objects.equals(key.get(stored), key.get(source)))) {
                        target = stored;
                        break;
                    }
                }
                if (target == null) {
                    target = newInstance(source.getClass());
                    table.add(target);
                }
            } else {
                target = newInstance(source.getClass());
            }
            done.put(source, target);
            for (Field field : fields(source.getClass())) {
                field.set(target, copyValue(field.get(source), field.get(target), done, intoStore));
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Copies one field value; a list is refilled in place when the target already has one. */
    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value, Object current, Map<Object, Object> done,
                                    boolean intoStore) {
        if (value instanceof RealmObject) {
            return copy(value, done, intoStore);
        }
        if (value instanceof RealmList) {
            List<Object> elements = new ArrayList<>();
            for (Object element : (RealmList<Object>) value) {
                elements.add(copyValue(element, null, done, intoStore));
            }
            RealmList<Object> list = current instanceof RealmList
                    ? (RealmList<Object>) current : new RealmList<Object>();
            list.clear();
            list.addAll(elements);
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    private static Object newInstance(Class<?> clazz) throws ReflectiveOperationException {
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
