// Replacement for Realm's RealmConfiguration (Realm's native core cannot run on a JVM): names the
// store. The store is kept in memory, so there is no file to encrypt or migrate: the key and the
// schema version are accepted and not used.
package io.realm;

import android.content.Context;

public class RealmConfiguration
{
    final String name;

    private RealmConfiguration(String name)
    {
        this.name = name;
    }

    public static class Builder
    {
        private String name = "default.realm";

        public Builder(Context context)
        {
        }

        public Builder deleteRealmIfMigrationNeeded()
        {
            return this;
        }

        public Builder encryptionKey(byte[] key)
        {
            return this;
        }

        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion)
        {
            return this;
        }

        public RealmConfiguration build()
        {
            return new RealmConfiguration(name);
        }
    }
}
