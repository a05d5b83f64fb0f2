// Stand-in for play services' Preconditions: the null check its builders make.
package com.google.android.gms.common.internal;

public final class Preconditions {
    /** The reference, or a NullPointerException with the message. */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
        return reference;
    }
}
