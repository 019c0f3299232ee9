/*
 * Applies the offset in one pass: points outside a fixed rectangle in degrees give null; inside
 * it, polynomial and sine terms in x and y, the distances from 105°E and 35°N, give raw offsets
 * that are scaled into degrees with the ellipsoid's radii at the point's latitude.
 */
package app.common;

/**
 * Turns GPS (WGS-84) coordinates into the offset ones (GCJ-02) that maps of China use.
 */
public final class CoordinateConverter {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private CoordinateConverter() {
    }

    /** The offset point, or null outside China, where the GPS point is used as it is. */
    public static GeoPoint convert(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return null;
        }
        double x = lng - 105.0;
        double y = lat - 35.0;
        // At lng 105, lat 35, x and y are 0 and every sine is 0, so dLat is -100 and dLng is 300
        // before scaling.
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x, y, 160.0, 320.0);
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x, x, 150.0, 300.0);
        double radLat = Math.toRadians(lat);
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius (for dLat) or the parallel's radius (for dLng) times
        // π/180, which turns the raw offsets into degrees.
        dLat = dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = dLng * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new GeoPoint(lat + dLat, lng + dLng);
    }

    /** The periodic terms of the offset: t is y for the latitude, x for the longitude. */
    private static double wave(double x, double t, double c1, double c2) {
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)
                + 20.0 * Math.sin(t * Math.PI) + 40.0 * Math.sin(t / 3.0 * Math.PI)
                + c1 * Math.sin(t / 12.0 * Math.PI) + c2 * Math.sin(t / 30.0 * Math.PI)) * 2.0 / 3.0;
    }
}
