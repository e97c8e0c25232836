// Replacement for Realm's RealmResults (Realm's native core cannot run on a JVM): the rows a query
// found, in the order they were stored until sort(...) reorders this same list.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RealmResults<E extends RealmObject> extends ArrayList<E>
{
    private final Class<E> type;

    RealmResults(Class<E> type)
    {
        this.type = type;
    }

    /**
     * Throws IndexOutOfBoundsException when there are no rows.
     */
    public E first()
    {
        return get(0);
    }

    /**
     * Sorts in place by the field's values, rows with a null value first in ascending order.
     */
    public void sort(String field, Sort order)
    {
        final Field key = Realm.fields(type).get(field);
        Comparator<E> ascending = new Comparator<E>()
        {
            @Override
            public int compare(E a, E b)
            {
                Comparable<Object> x = (Comparable<Object>) Realm.get(key, a);
                Object y = Realm.get(key, b);
                return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
            }
        };
        Collections.sort(this, order == Sort.ASCENDING ? ascending : Collections.reverseOrder(ascending));
    }
}
