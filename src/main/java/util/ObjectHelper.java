package util;

import java.util.Arrays;
import java.util.Objects;

/**
 * Null-safe equality and hashing for the models' equals and hashCode.
 */
public final class ObjectHelper {

    /**
     * Only static helpers; never instantiated.
     */
    private ObjectHelper() {
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object... values) {
        // Order matters: the same values in the same order give the same hash.
        return Arrays.hashCode(values);
    }
}
