// Stand-in for androidx.collection: SimpleArrayMap, needed by the served PermissionsDispatcher 4.9.2 PermissionUtils (its table of permissions and their minimum SDK).
package androidx.collection;

import java.util.HashMap;

/**
 * A HashMap here; the library class is a compact array map that does not implement java.util.Map.
 */
public class SimpleArrayMap<K, V> extends HashMap<K, V> {

    public SimpleArrayMap(int capacity) {
        super(capacity);
    }
}
