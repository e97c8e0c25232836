// Replacement for Realm's RealmObject (Realm's native core cannot run on a JVM): the base of the
// app's records, which stay plain Java objects; Realm reads and writes their fields by reflection.
package io.realm;

public abstract class RealmObject
{
}
