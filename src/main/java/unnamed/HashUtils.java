/*
 * Returns (x.hashCode() + y) * z, wrapping on int overflow; a null x throws.
 */
package unnamed;

public final class HashUtils {

    public static int combineHash(String x, int y, int z) {
        return (x.hashCode() + y) * z;
    }
}
