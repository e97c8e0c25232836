// Replacement for Realm's @PrimaryKey (Realm's native core cannot run on a JVM): marks the field
// that copyToRealmOrUpdate matches on, and that no two stored rows may share.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey
{
}
