// Stand-in for the Android support library: ArrayMap, SimpleArrayMap seen as a java.util.Map.
package android.support.v4.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {
    public ArrayMap() {
    }

    public ArrayMap(int capacity) {
        super(capacity);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) put(e.getKey(), e.getValue());
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new Iterator<Map.Entry<K, V>>() {
                    int index = -1;
                    boolean removed;

                    @Override
                    public boolean hasNext() {
                        return index + 1 < size();
                    }

                    @Override
                    public Map.Entry<K, V> next() {
                        index++;
                        removed = false;
                        final int i = index;
                        return new AbstractMap.SimpleEntry<K, V>(keyAt(i), valueAt(i)) {
                            @Override
                            public V setValue(V value) {
                                super.setValue(value);
                                return setValueAt(i, value);
                            }
                        };
                    }

                    @Override
                    public void remove() {
                        if (removed || index < 0) throw new IllegalStateException();
                        removeAt(index--);
                        removed = true;
                    }
                };
            }

            @Override
            public int size() {
                return ArrayMap.this.size();
            }
        };
    }

    @Override
    public Set<K> keySet() {
        return new AbstractSet<K>() {
            @Override
            public Iterator<K> iterator() {
                final Iterator<Map.Entry<K, V>> it = entrySet().iterator();
                return new Iterator<K>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public K next() {
                        return it.next().getKey();
                    }

                    @Override
                    public void remove() {
                        it.remove();
                    }
                };
            }

            @Override
            public int size() {
                return ArrayMap.this.size();
            }
        };
    }

    @Override
    public java.util.Collection<V> values() {
        // values() hands back a fresh ArrayList copy in this stub, so removing or changing items
        // in it leaves the map untouched, unlike the support ArrayMap, whose values() is a live
        // view that writes through to the map.
        return new java.util.ArrayList<>(mValues);
    }
}
