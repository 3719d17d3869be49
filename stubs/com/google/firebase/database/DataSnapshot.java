/* Stand-in for the Firebase Realtime Database DataSnapshot (not served here): an unchanging copy
 * of one node of the process's tree (see FirebaseDatabase). */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    /**
     * Firebase value order: nulls, false, true, numbers, strings, then objects (left in key
     * order by the stable sort).
     */
    private static final Comparator<DataSnapshot> VALUE_ORDER = new Comparator<DataSnapshot>() {
        @Override
        public int compare(DataSnapshot a, DataSnapshot b) {
            int rankA = rank(a.value);
            int rankB = rank(b.value);
            if (rankA != rankB) {
                return rankA < rankB ? -1 : 1;
            }
            if (rankA == 3) {
                return Double.compare(((Number) a.value).doubleValue(), ((Number) b.value).doubleValue());
            }
            if (rankA == 4) {
                return ((String) a.value).compareTo((String) b.value);
            }
            return 0;
        }
    };

    private final String key;
    private final Object value;
    private final boolean orderByValue;

    DataSnapshot(String key, Object value, boolean orderByValue) {
        this.key = key;
        this.value = value;
        this.orderByValue = orderByValue;
    }

    /**
     * The node as Firebase gives it: String, Long, Double, Boolean, a Map of children, or a List
     * when the keys are mostly the integers 0..n.
     */
    public Object getValue() {
        return plain(value);
    }

    /**
     * The node mapped onto valueType by its bean properties; unknown properties are skipped.
     */
    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.MAPPER.convertValue(getValue(), valueType);
    }

    /**
     * The children in key order, or in value order for a snapshot of an orderByValue query.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue(), false));
            }
        }
        if (orderByValue) {
            Collections.sort(children, VALUE_ORDER);
        }
        return children;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int maxKey = -1;
        for (Object childKey : map.keySet()) {
            Integer index = FirebaseDatabase.intKey((String) childKey);
            if (index == null || index < 0) {
                maxKey = Integer.MAX_VALUE;
                break;
            }
            maxKey = Math.max(maxKey, index);
        }
        if (maxKey < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(maxKey + 1, null));
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                list.set(Integer.parseInt((String) entry.getKey()), plain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), plain(entry.getValue()));
        }
        return result;
    }
}
