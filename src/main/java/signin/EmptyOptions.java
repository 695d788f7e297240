/*
 * Client options that hold no values, shared through one static instance. Equality depends only on
 * the type, since every compared pair is constant, and the hash is a fixed value built from
 * constants.
 */
package signin;

import java.util.Arrays;

import common.EqualityUtils;

public final class EmptyOptions implements options.ClientOptions
{
    public static final EmptyOptions INSTANCE;

    static {
        INSTANCE = new EmptyOptions();
    }

    @Override
    public final boolean equals(Object o) {
        // Beyond the identity and type checks, every comparison uses constant nulls, so any two
        // EmptyOptions give the same result.
        return o == this || o instanceof EmptyOptions &&
                EqualityUtils.areEqual(null, null) &&
                EqualityUtils.areEqual(null, null) &&
                EqualityUtils.areEqual(null, null) &&
                EqualityUtils.areEqual(null, null) &&
                EqualityUtils.areEqual(null, null);
    }

    @Override
    public final int hashCode() {
        // The hash is built from constants only, so it is the same for every instance, which keeps
        // it consistent with equals.
        final Object[] values = new Object[9];
        values[0] = Boolean.FALSE;
        values[1] = Boolean.FALSE;
        values[2] = null;
        values[3] = Boolean.FALSE;
        values[4] = Boolean.FALSE;
        values[5] = null;
        values[6] = null;
        values[7] = null;
        values[8] = null;
        return Arrays.hashCode(values);
    }
}
