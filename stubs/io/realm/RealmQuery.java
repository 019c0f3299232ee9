/*
 * Stand-in for Realm's RealmQuery (Realm needs Android native code). It holds the in-memory
 * store, one list of objects per model class, and filters it by equalTo conditions that are
 * matched against the objects' fields by reflection.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Realm, whose queries read a database and whose findAll gives live RealmResults, this
 * keeps every saved object in one static in-memory map that all queries share, and each call
 * returns a new list. Nothing here needs a write transaction. Saving without update stores an
 * object even when its primary key is already stored, while Realm's copyToRealm refuses a
 * duplicate key.
 */
public class RealmQuery<E> {
    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();

    private final Class<?> type;
    private final Map<String, Object> conditions = new HashMap<>();

    public RealmQuery(Class<?> type) {
        this.type = type;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        conditions.put(field, value);
        return this;
    }

    /** The stored objects that meet every condition, in the order they were saved. */
    @SuppressWarnings("unchecked")
    public synchronized List<E> findAll() {
        List<E> result = new ArrayList<>();
        for (Object o : table(type)) {
            boolean match = true;
            for (Map.Entry<String, Object> c : conditions.entrySet()) {
                if (!same(get(o, c.getKey()), c.getValue())) {
                    match = false;
                    break;
                }
            }
            if (match) {
                result.add((E) o);
            }
        }
        return result;
    }

    public List<E> findAllSorted(String field, Sort sort) {
        List<E> result = findAll();
        Comparator<E> order = (a, b) -> compare(get(a, field), get(b, field));
        result.sort(sort == Sort.DESCENDING ? order.reversed() : order);
        return result;
    }

    public synchronized void deleteAll() {
        table(type).removeAll(findAll());
    }

    /** Stores the object; with update, it replaces a stored one of the same primary key. */
    public static synchronized void save(Object object, boolean update) {
        List<Object> table = table(object.getClass());
        Field key = primaryKey(object.getClass());
        if (update && key != null) {
            Object id = get(object, key.getName());
            table.removeIf(o -> o != object && same(get(o, key.getName()), id));
        }
        if (!table.contains(object)) {
            table.add(object);
        }
    }

    private static List<Object> table(Class<?> type) {
        return STORE.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private static Field primaryKey(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                    return f;
                }
            }
        }
        return null;
    }

    private static Object get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + o.getClass().getSimpleName());
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return Float.compare(((Number) a).floatValue(), ((Number) b).floatValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
