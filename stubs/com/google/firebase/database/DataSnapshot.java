/*
 * Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served
 * by the registry): the value at one place of the JSON document, in Firebase's types.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * HashMap<String, Object> for an object, ArrayList<Object> for an array, Long, Double,
     * Boolean or String; null when there is nothing here.
     */
    public Object getValue() {
        return value;
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    /**
     * path may hold several segments split by "/".
     */
    public DataSnapshot child(String path) {
        Object current = value;
        String name = key;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            name = segment;
            current = childValue(current, segment);
        }
        return new DataSnapshot(name, current);
    }

    /**
     * The children in Firebase's order: keys that are whole numbers first, by value, then the
     * others by name.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            List<String> keys = new ArrayList<>(((Map<String, Object>) value).keySet());
            Collections.sort(keys, KEY_ORDER);
            for (String k : keys) {
                children.add(new DataSnapshot(k, ((Map<String, Object>) value).get(k)));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    children.add(new DataSnapshot(Integer.toString(i), list.get(i)));
                }
            }
        }
        return children;
    }

    private static Object childValue(Object parent, String segment) {
        if (parent instanceof Map) {
            return ((Map<String, Object>) parent).get(segment);
        }
        if (parent instanceof List) {
            Long index = asIndex(segment);
            List<Object> list = (List<Object>) parent;
            return index != null && index < list.size() ? list.get(index.intValue()) : null;
        }
        return null;
    }

    private static Long asIndex(String k) {
        if (k.isEmpty() || k.length() > 10 || !k.matches("0|-?[1-9][0-9]*")) {
            return null;
        }
        return Long.parseLong(k);
    }

    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long ia = asIndex(a);
            Long ib = asIndex(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };
}
