// Replacement for Realm (io.realm), whose native core cannot run on a JVM: an in-memory store per
// configuration name, shared by every thread, with only the members the app calls.
// - Rows are the app's own objects: createObject, queries and copyToRealm(OrUpdate) hand out the
//   stored object itself, so its setters write to the store. One writer at a time: a transaction
//   holds the store's write lock from begin to commit or cancel.
// - beginTransaction snapshots every row's fields and each table's order; cancelTransaction, or
//   close() with a transaction still open, puts them back.
// - getInstance returns one instance per thread and name, counting opens; close() counts down and
//   isClosed() is true at zero. deleteRealm empties the store.
// - A second row with a stored primary key is refused (IllegalArgumentException) by createObject,
//   copyToRealm and createAllFromJson, which insert; copyToRealmOrUpdate and createOrUpdateAllFromJson
//   replace that row in place.
// - create(OrUpdate)AllFromJson read a JSON array of objects keyed by field name, dates as milliseconds.
package io.realm;

import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class Realm
{
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();
    private static final ThreadLocal<Map<String, Realm>> OPEN = new ThreadLocal<>();

    private static class Store
    {
        final Map<Class<?>, List<Object>> tables = new HashMap<>();
        final Semaphore writer = new Semaphore(1);

        List<Object> table(Class<?> type)
        {
            List<Object> rows = tables.get(type);
            if (rows == null)
            {
                rows = new ArrayList<>();
                tables.put(type, rows);
            }
            return rows;
        }
    }

    private final String name;
    private final Store store;
    private final Map<String, Realm> thread;
    private int openCount;
    private Map<Class<?>, List<Object>> savedTables;
    private Map<Object, Object[]> savedRows;

    private Realm(String name, Store store, Map<String, Realm> thread)
    {
        this.name = name;
        this.store = store;
        this.thread = thread;
    }

    private static Store store(String name)
    {
        synchronized (STORES)
        {
            Store store = STORES.get(name);
            if (store == null)
            {
                store = new Store();
                STORES.put(name, store);
            }
            return store;
        }
    }

    public static Realm getInstance(RealmConfiguration configuration)
    {
        Map<String, Realm> open = OPEN.get();
        if (open == null)
        {
            open = new HashMap<>();
            OPEN.set(open);
        }
        Realm realm = open.get(configuration.name);
        if (realm == null)
        {
            realm = new Realm(configuration.name, store(configuration.name), open);
            open.put(configuration.name, realm);
        }
        realm.openCount++;
        return realm;
    }

    /**
     * This clears the store even while instances are open, unlike Realm, which throws
     * IllegalStateException if any instance of the file is still open.
     */
    public static void deleteRealm(RealmConfiguration configuration)
    {
        Store store = store(configuration.name);
        synchronized (store)
        {
            store.tables.clear();
        }
    }

    public void close()
    {
        cancelTransaction();
        if (openCount > 0 && --openCount == 0)
        {
            thread.remove(name);
        }
    }

    public boolean isClosed()
    {
        return openCount == 0;
    }

    public void beginTransaction()
    {
        if (savedTables != null)
        {
            throw new IllegalStateException("A transaction is already open on this thread");
        }
        store.writer.acquireUninterruptibly();
        savedTables = new HashMap<>();
        savedRows = new IdentityHashMap<>();
        synchronized (store)
        {
            for (Map.Entry<Class<?>, List<Object>> table : store.tables.entrySet())
            {
                savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (Object row : table.getValue())
                {
                    Object[] values = new Object[fields(table.getKey()).size()];
                    int i = 0;
                    for (Field field : fields(table.getKey()).values())
                    {
                        values[i++] = get(field, row);
                    }
                    savedRows.put(row, values);
                }
            }
        }
    }

    public void commitTransaction()
    {
        if (savedTables == null)
        {
            throw new IllegalStateException("No transaction is open");
        }
        endTransaction();
    }

    /**
     * Puts back the rows and field values saved at beginTransaction; without an open transaction
     * it does nothing.
     */
    public void cancelTransaction()
    {
        if (savedTables == null)
        {
            return;
        }
        synchronized (store)
        {
            store.tables.clear();
            store.tables.putAll(savedTables);
            for (Map.Entry<Object, Object[]> row : savedRows.entrySet())
            {
                int i = 0;
                for (Field field : fields(row.getKey().getClass()).values())
                {
                    set(field, row.getKey(), row.getValue()[i++]);
                }
            }
        }
        endTransaction();
    }

    private void endTransaction()
    {
        savedTables = null;
        savedRows = null;
        store.writer.release();
    }

    /**
     * Queries and rows may be used from any thread here, where Realm throws IllegalStateException
     * when an instance or its objects are used off the thread that opened it.
     */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> type)
    {
        return new RealmQuery<>(this, type);
    }

    /**
     * A copy of the rows of one class, in the order they were added.
     */
    <E> List<E> rows(Class<E> type)
    {
        synchronized (store)
        {
            return new ArrayList<>((List<E>) store.table(type));
        }
    }

    /**
     * No write transaction is checked for here or in the other writing methods, unlike Realm,
     * which throws IllegalStateException when data changes outside one.
     */
    public <E extends RealmObject> E createObject(Class<E> type)
    {
        return insert(newRow(type));
    }

    public <E extends RealmObject> E copyToRealm(E object)
    {
        return insert(copy(object, newRow((Class<E>) object.getClass())));
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object)
    {
        Field key = primaryKey(object.getClass());
        Object id = key == null ? null : get(key, object);
        if (id == null)
        {
            throw new IllegalArgumentException("copyToRealmOrUpdate needs a primary key value");
        }
        synchronized (store)
        {
            for (Object row : store.table(object.getClass()))
            {
                if (id.equals(get(key, row)))
                {
                    return copy(object, (E) row);
                }
            }
            return copyToRealm(object);
        }
    }

    public <E extends RealmObject> void createAllFromJson(Class<E> type, InputStream in) throws IOException
    {
        readJson(type, in, false);
    }

    public <E extends RealmObject> void createOrUpdateAllFromJson(Class<E> type, InputStream in) throws IOException
    {
        readJson(type, in, true);
    }

    private <E extends RealmObject> void readJson(Class<E> type, InputStream in, boolean update) throws IOException
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
            {
                bytes.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject json = array.getJSONObject(i);
                E row = newRow(type);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); )
                {
                    String key = keys.next();
                    Field field = fields(type).get(key);
                    if (field != null)
                    {
                        set(field, row, fromJson(field.getType(), json.get(key)));
                    }
                }
                if (update)
                {
                    copyToRealmOrUpdate(row);
                }
                else
                {
                    insert(row);
                }
            }
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException("Not a JSON array of " + type.getSimpleName(), e);
        }
        finally
        {
            in.close();
        }
    }

    private static Object fromJson(Class<?> type, Object value)
    {
        if (value == JSONObject.NULL)
        {
            return null;
        }
        if (type == Date.class)
        {
            return new Date(((Number) value).longValue());
        }
        if (type == byte.class)
        {
            return ((Number) value).byteValue();
        }
        if (type == int.class)
        {
            return ((Number) value).intValue();
        }
        if (type == long.class)
        {
            return ((Number) value).longValue();
        }
        return value;
    }

    private <E> E insert(E row)
    {
        Field key = primaryKey(row.getClass());
        synchronized (store)
        {
            List<Object> table = store.table(row.getClass());
            for (Object other : table)
            {
                if (key != null && get(key, row) != null && get(key, row).equals(get(key, other)))
                {
                    throw new IllegalArgumentException("Primary key already stored: " + get(key, row));
                }
            }
            table.add(row);
        }
        return row;
    }

    private static <E> E newRow(Class<E> type)
    {
        try
        {
            return type.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalArgumentException(type + " needs a public no-argument constructor", e);
        }
    }

    private static <E> E copy(Object from, E to)
    {
        for (Field field : fields(from.getClass()).values())
        {
            set(field, to, get(field, from));
        }
        return to;
    }

    /**
     * The instance fields of a record class, by name.
     */
    static Map<String, Field> fields(Class<?> type)
    {
        synchronized (FIELDS)
        {
            Map<String, Field> fields = FIELDS.get(type);
            if (fields == null)
            {
                fields = new LinkedHashMap<>();
                for (Field field : type.getDeclaredFields())
                {
                    if (!Modifier.isStatic(field.getModifiers()))
                    {
                        field.setAccessible(true);
                        fields.put(field.getName(), field);
                    }
                }
                FIELDS.put(type, fields);
            }
            return fields;
        }
    }

    private static Field primaryKey(Class<?> type)
    {
        for (Field field : fields(type).values())
        {
            if (field.isAnnotationPresent(PrimaryKey.class))
            {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object row)
    {
        try
        {
            return field.get(row);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object row, Object value)
    {
        try
        {
            field.set(row, value);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
