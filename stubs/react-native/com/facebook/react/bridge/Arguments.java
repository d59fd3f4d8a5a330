/* Stand-in for React Native's bridge (com.facebook.react), whose native libraries cannot run here: only the members
   this app calls. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Maps and arrays for the bridge, backed by plain Java collections. */
public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new MapImpl();
    }

    public static WritableArray createArray() {
        return new ArrayImpl();
    }

    /** Nested maps and arrays come back as plain maps and lists. */
    static Object unwrap(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    private static final class MapImpl implements WritableMap {
        private final Map<String, Object> values = new LinkedHashMap<>();

        /**
         * Any stored value comes back as its toString() (an int from putInt reads as "5"), whereas
         * React Native's maps throw when the value is not a string.
         */
        @Override public String getString(String name) {
            Object value = values.get(name);
            return value == null ? null : value.toString();
        }

        @Override public HashMap<String, Object> toHashMap() {
            HashMap<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                out.put(e.getKey(), unwrap(e.getValue()));
            }
            return out;
        }

        @Override public void putString(String key, String value) { values.put(key, value); }

        @Override public void putInt(String key, int value) { values.put(key, value); }

        @Override public void putDouble(String key, double value) { values.put(key, value); }

        @Override public void putBoolean(String key, boolean value) { values.put(key, value); }

        @Override public void putArray(String key, ReadableArray value) { values.put(key, value); }

        @Override public void merge(ReadableMap source) { values.putAll(source.toHashMap()); }
    }

    private static final class ArrayImpl implements WritableArray {
        private final List<Object> values = new ArrayList<>();

        @Override public int size() { return values.size(); }

        @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }

        @Override public ArrayList<Object> toArrayList() {
            ArrayList<Object> out = new ArrayList<>();
            for (Object value : values) {
                out.add(unwrap(value));
            }
            return out;
        }

        @Override public void pushInt(int value) { values.add(value); }

        @Override public void pushMap(ReadableMap value) { values.add(value); }
    }

    /** A JavaScript array (of maps or plain values) as the module receives it. */
    public static ReadableArray fromList(List<?> list) {
        // Only top-level Map items become maps here, and nested lists and maps stay as given,
        // while React Native's fromList converts those as well.
        ArrayImpl array = new ArrayImpl();
        for (Object value : list) {
            if (value instanceof Map) {
                MapImpl map = new MapImpl();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    map.values.put(String.valueOf(e.getKey()), e.getValue());
                }
                array.values.add(map);
            } else {
                array.values.add(value);
            }
        }
        return array;
    }
}
