/*
 * Stand-in for Play services' FitnessOptions (not served): its Builder adds the scope for reading
 * or writing a data type to its scopes.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.HashSet;
import java.util.Set;

public final class FitnessOptions {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private FitnessOptions() {
    }

    public static final class Builder {
        public final Set<Scope> scopes = new HashSet<>();

        public Builder(Object unused) {
        }

        public Builder addDataType(DataType type, int access) {
            scopes.add(new Scope(type.name + (access == ACCESS_WRITE ? ".write" : ".read")));
            return this;
        }
    }
}
