// Replacement for Realm's RealmQuery (Realm's native core cannot run on a JVM): each condition is
// added to the query and returns it, and all of them must hold; the rows are filtered anew at each
// findAll, findFirst or count. A row whose field is null matches no condition.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RealmQuery<E extends RealmObject>
{
    private final Realm realm;
    private final Class<E> type;
    private final List<Condition> conditions = new ArrayList<>();

    /**
     * "low <= field <= high": a null bound is left open, and a bound not included is strict.
     */
    private static class Condition
    {
        Field field;
        Comparable<Object> low, high;
        boolean lowIncluded, highIncluded;
    }

    RealmQuery(Realm realm, Class<E> type)
    {
        this.realm = realm;
        this.type = type;
    }

    private RealmQuery<E> range(String field, Comparable low, boolean lowIncluded, Comparable high, boolean highIncluded)
    {
        Condition condition = new Condition();
        condition.field = Realm.fields(type).get(field);
        if (condition.field == null)
        {
            throw new IllegalArgumentException(type.getSimpleName() + " has no field " + field);
        }
        condition.low = low;
        condition.lowIncluded = lowIncluded;
        condition.high = high;
        condition.highIncluded = highIncluded;
        conditions.add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String field, Date value)
    {
        return range(field, value, true, value, true);
    }

    public RealmQuery<E> equalTo(String field, String value)
    {
        return range(field, value, true, value, true);
    }

    public RealmQuery<E> equalTo(String field, long value)
    {
        return range(field, value, true, value, true);
    }

    public RealmQuery<E> between(String field, Date from, Date to)
    {
        return range(field, from, true, to, true);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value)
    {
        return range(field, value, true, null, false);
    }

    public RealmQuery<E> lessThan(String field, Date value)
    {
        return range(field, null, false, value, false);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Date value)
    {
        return range(field, null, false, value, true);
    }

    private boolean matches(E row)
    {
        for (Condition condition : conditions)
        {
            Object value = Realm.get(condition.field, row);
            if (value == null)
            {
                return false;
            }
            if (condition.low != null && condition.low.compareTo(value) > (condition.lowIncluded ? 0 : -1))
            {
                return false;
            }
            if (condition.high != null && condition.high.compareTo(value) < (condition.highIncluded ? 0 : 1))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The list is filled once by scanning the stored rows, so later writes neither add nor remove
     * rows from it, unlike Realm, whose results are live and follow changes to the store.
     */
    public RealmResults<E> findAll()
    {
        RealmResults<E> results = new RealmResults<>(type);
        for (E row : realm.rows(type))
        {
            if (matches(row))
            {
                results.add(row);
            }
        }
        return results;
    }

    public RealmResults<E> findAllSorted(String field, Sort order)
    {
        RealmResults<E> results = findAll();
        results.sort(field, order);
        return results;
    }

    public E findFirst()
    {
        for (E row : realm.rows(type))
        {
            if (matches(row))
            {
                return row;
            }
        }
        return null;
    }

    public long count()
    {
        return findAll().size();
    }
}
