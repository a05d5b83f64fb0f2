// Stand-in for play services' ObjectWrapper: wraps an object handed to a delegate.
package com.google.android.gms.dynamic;

public final class ObjectWrapper {
    public final Object wrapped;

    public ObjectWrapper(Object object) {
        this.wrapped = object;
    }
}
