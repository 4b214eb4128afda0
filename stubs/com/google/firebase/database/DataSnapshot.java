// Stand-in for the Firebase Realtime Database client: the data at one path at one moment.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    private Map<String, Object> children() {
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    public long getChildrenCount() {
        return children().size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : children().entrySet()) list.add(new DataSnapshot(e.getKey(), e.getValue()));
        return list;
    }

    public DataSnapshot child(String path) {
        DataSnapshot s = this;
        for (String part : path.split("/"))
            if (!part.isEmpty()) s = new DataSnapshot(part, s.children().get(part));
        return s;
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    /**
     * Only casts, so a stored Long read as Double throws ClassCastException; Firebase converts
     * numbers and maps beans.
     */
    public <T> T getValue(Class<T> type) {
        return type.cast(value);
    }
}
