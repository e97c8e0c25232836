// Replacement for Realm's @Index (Realm's native core cannot run on a JVM): a search hint only;
// the in-memory store scans its rows, so it changes nothing.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Index
{
}
