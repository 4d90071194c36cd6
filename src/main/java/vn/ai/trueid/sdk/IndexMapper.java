/*
 * Converts a one-based value to a zero-based index; zero throws NullPointerException.
 */
package vn.ai.trueid.sdk;

public final class IndexMapper {
    public static final int[] mapping = {1, 2, 3};

    public static final int toIndex(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }
}
