/*
 * Stand-in for the UUID holder of the vendor's legacy DFU library (not served): b, c and d are the
 * control point, packet and version characteristics of the legacy DFU service.
 */
package g.j.a.a.a.a;

import java.util.UUID;

public final class a {
    public static final UUID b = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    public static final UUID c = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    public static final UUID d = UUID.fromString("00001534-1212-efde-1523-785feabcd123");

    private a() {
    }
}
