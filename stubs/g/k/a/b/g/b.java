/*
 * Stand-in for Play services' FitnessOptions.Builder (not served): a(type, access) adds the
 * scope for reading (0) or writing (1) a data type to the set a.
 */
package g.k.a.b.g;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.HashSet;
import java.util.Set;

public final class b {
    public final Set<Scope> a = new HashSet<>();

    public b(Object unused) {
    }

    public b a(DataType type, int access) {
        a.add(new Scope(type.name + (access == 1 ? ".write" : ".read")));
        return this;
    }
}
