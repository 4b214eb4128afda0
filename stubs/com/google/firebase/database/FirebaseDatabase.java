// Stand-in for the Firebase Realtime Database client (firebase-database is not served here):
// one in-memory tree for the process; listeners hear of every change on the app's main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Object[]> listeners = new ArrayList<>(); // {path, listener}
    final Set<List<String>> removals = new LinkedHashSet<>();
    private Object root;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/"))
            if (!part.isEmpty()) parts.add(part);
        return new DatabaseReference(this, parts);
    }

    /** Drops the connection: the removals queued with onDisconnect() are carried out. */
    public void goOffline() {
        for (List<String> path : new ArrayList<>(removals)) set(path, null);
        removals.clear();
    }

    void set(List<String> path, Object value) {
        root = with(root, path, 0, value);
        for (Object[] l : new ArrayList<>(listeners)) {
            List<String> at = (List<String>) l[0];
            int n = Math.min(at.size(), path.size());
            // Fires on every write above, at or below this path, even one that leaves the value
            // unchanged; Firebase fires only when the data here changes.
            if (at.subList(0, n).equals(path.subList(0, n))) deliver(at, (ValueEventListener) l[1]);
        }
    }

    void listen(List<String> path, ValueEventListener listener, boolean once) {
        if (!once) listeners.add(new Object[]{path, listener});
        deliver(path, listener);
    }

    void unlisten(List<String> path, ValueEventListener listener) {
        for (Object[] l : new ArrayList<>(listeners))
            if (l[0].equals(path) && l[1] == listener) listeners.remove(l);
    }

    private void deliver(List<String> path, final ValueEventListener listener) {
        Object node = root;
        for (String part : path) node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), node);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** The tree is never changed in place, so a snapshot keeps the data of its moment. */
    private static Object with(Object node, List<String> path, int i, Object value) {
        // Numbers are kept as given, so a written Integer reads back as Integer; Firebase reads
        // whole numbers back as Long.
        if (i == path.size()) return toValue(value);
        Map<String, Object> copy = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = with(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    /** Strings, numbers, booleans and maps stay; another object becomes the map of its getters' plain values. */
    private static Object toValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) return value;
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = toValue(e.getValue());
                if (v != null) map.put(String.valueOf(e.getKey()), v);
            }
        } else {
            // Only getters returning plain values count, so nested objects are lost and a list is
            // not stored as one; Firebase maps public fields, nested objects and lists.
            for (java.lang.reflect.Method m : value.getClass().getMethods()) {
                String name = m.getName();
                int skip = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (skip == 0 || name.length() == skip || m.getParameterCount() > 0 || m.getDeclaringClass() == Object.class) continue;
                try {
                    Object v = m.invoke(value);
                    if (v instanceof String || v instanceof Number || v instanceof Boolean)
                        map.put(Character.toLowerCase(name.charAt(skip)) + name.substring(skip + 1), v);
                } catch (Exception ignored) {
                }
            }
        }
        return map.isEmpty() ? null : map;
    }
}
