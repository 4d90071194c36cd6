/*
 * Appends str's length modulo i to result; an i of zero throws.
 */
package unnamed;

public final class BuilderUtils {
    public static StringBuilder appendLengthModulo(String str, int i, StringBuilder result) {
        result.append(str.length() % i);
        return result;
    }
}
