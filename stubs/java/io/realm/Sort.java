// Replacement for Realm's Sort (Realm's native core cannot run on a JVM): the order of a sort.
package io.realm;

public enum Sort
{
    ASCENDING,
    DESCENDING
}
