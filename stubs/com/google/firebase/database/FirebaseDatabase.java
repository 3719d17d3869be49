/* Stand-in for the Firebase Realtime Database (not served here): one JSON tree held in this
 * process. It starts from the class-path resource "firebase/database.json", or from the file named
 * by the system property "firebase.database.file". Listener callbacks are posted to the main
 * looper, as the real SDK delivers them. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Firebase key order: keys that are 32-bit integers first, numerically, then the other keys
     * as strings.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer intA = intKey(a);
            Integer intB = intKey(b);
            if (intA != null && intB != null) {
                return intA.compareTo(intB);
            }
            if (intA != null) {
                return -1;
            }
            if (intB != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    /**
     * The tree: null (empty), a String, Long, Double or Boolean leaf, or a TreeMap in KEY_ORDER
     * with no empty children. Nodes are never changed once stored; a write copies the maps along
     * its path, so snapshots can keep references to old nodes.
     */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(load());
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(query, listener);
        if (!single) {
            registrations.add(registration);
        }
        deliver(registration, valueAt(root, query.path), single);
    }

    synchronized void removeListener(Query query, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                registration.active = false;
                registrations.remove(i);
            }
        }
    }

    /**
     * Writes every entry below base (keys may hold several segments; a null value deletes), then
     * tells each listener whose node's value changed.
     */
    synchronized void update(List<String> base, Map<String, Object> values) {
        Object old = root;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            root = put(root, path(base, entry.getKey()), 0, normalize(entry.getValue()));
        }
        for (Registration registration : registrations) {
            Object before = valueAt(old, registration.query.path);
            Object after = valueAt(root, registration.query.path);
            if (before == null ? after != null : !before.equals(after)) {
                deliver(registration, after, false);
            }
        }
    }

    private static void deliver(final Registration registration, Object value, final boolean single) {
        List<String> path = registration.query.path;
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        final DataSnapshot snapshot = new DataSnapshot(key, value, registration.query.orderByValue);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A removed listener gets nothing more, even if an event was already posted.
                if (single || registration.active) {
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }

    /**
     * Appends the segments of a slash path ("a/b", "/a/b/") to base.
     */
    static List<String> path(List<String> base, String path) {
        List<String> result = new ArrayList<>(base);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                result.add(segment);
            }
        }
        return result;
    }

    private static Object valueAt(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    /**
     * Returns a copy of node with value set at path (from index i on); maps left empty vanish.
     */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * Turns a value from the app or from JSON into a tree node: whole numbers become Long, other
     * numbers Double, lists become maps keyed "0", "1"..., beans become maps of their properties,
     * and nulls and empty maps disappear.
     */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
                double number = ((Number) value).doubleValue();
                if (number == Math.rint(number) && Math.abs(number) < 9.2e18) {
                    return (long) number;
                }
                return number;
            }
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        return normalize(MAPPER.convertValue(value, Map.class));
    }

    /**
     * The key as an int if it is written exactly as one ("7", not "07"), else null.
     */
    static Integer intKey(String key) {
        try {
            int number = Integer.parseInt(key);
            return String.valueOf(number).equals(key) ? number : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object load() {
        String file = System.getProperty("firebase.database.file");
        try {
            InputStream in = file != null
                    ? new FileInputStream(file)
                    : FirebaseDatabase.class.getClassLoader().getResourceAsStream("firebase/database.json");
            if (in == null) {
                return null;
            }
            try {
                return normalize(MAPPER.readValue(in, Object.class));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the database file", e);
        }
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
