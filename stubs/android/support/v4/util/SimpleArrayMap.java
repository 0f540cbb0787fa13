// Stand-in for the Android support library: SimpleArrayMap, a small map kept as parallel key and value lists.
package android.support.v4.util;

import java.util.ArrayList;

public class SimpleArrayMap<K, V> {
    /**
     * Keys are kept in insertion order and found by a linear scan, so the indices from keyAt and
     * valueAt follow insertion order, and each removal shifts later indices down; the support
     * SimpleArrayMap orders its entries by key hash code instead.
     */
    final ArrayList<K> mKeys = new ArrayList<>();
    final ArrayList<V> mValues = new ArrayList<>();

    public SimpleArrayMap() {
    }

    public SimpleArrayMap(int capacity) {
        mKeys.ensureCapacity(capacity);
        mValues.ensureCapacity(capacity);
    }

    public int indexOfKey(Object key) {
        return mKeys.indexOf(key);
    }

    public int indexOfValue(Object value) {
        return mValues.indexOf(value);
    }

    public boolean containsKey(Object key) {
        return mKeys.contains(key);
    }

    public boolean containsValue(Object value) {
        return mValues.contains(value);
    }

    public V get(Object key) {
        int index = mKeys.indexOf(key);
        return index >= 0 ? mValues.get(index) : null;
    }

    public K keyAt(int index) {
        return mKeys.get(index);
    }

    public V valueAt(int index) {
        return mValues.get(index);
    }

    public V setValueAt(int index, V value) {
        return mValues.set(index, value);
    }

    public boolean isEmpty() {
        return mKeys.isEmpty();
    }

    public V put(K key, V value) {
        int index = mKeys.indexOf(key);
        if (index >= 0) return mValues.set(index, value);
        mKeys.add(key);
        mValues.add(value);
        return null;
    }

    public void putAll(SimpleArrayMap<? extends K, ? extends V> array) {
        for (int i = 0; i < array.size(); i++) put(array.keyAt(i), array.valueAt(i));
    }

    public V remove(Object key) {
        int index = mKeys.indexOf(key);
        return index >= 0 ? removeAt(index) : null;
    }

    public V removeAt(int index) {
        mKeys.remove(index);
        return mValues.remove(index);
    }

    public void clear() {
        mKeys.clear();
        mValues.clear();
    }

    public int size() {
        return mKeys.size();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object instanceof SimpleArrayMap) {
            SimpleArrayMap<?, ?> map = (SimpleArrayMap<?, ?>) object;
            if (size() != map.size()) return false;
            for (int i = 0; i < size(); i++) {
                int j = map.indexOfKey(keyAt(i));
                if (j < 0 || !java.util.Objects.equals(valueAt(i), map.valueAt(j))) return false;
            }
            return true;
        }
        if (object instanceof java.util.Map) {
            java.util.Map<?, ?> map = (java.util.Map<?, ?>) object;
            if (size() != map.size()) return false;
            for (int i = 0; i < size(); i++) {
                if (!map.containsKey(keyAt(i)) || !java.util.Objects.equals(valueAt(i), map.get(keyAt(i)))) return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (int i = 0; i < size(); i++) result += java.util.Objects.hashCode(keyAt(i)) ^ java.util.Objects.hashCode(valueAt(i));
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(keyAt(i)).append('=').append(valueAt(i));
        }
        return sb.append('}').toString();
    }
}
