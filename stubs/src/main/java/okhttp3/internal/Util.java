// Stand-in for okhttp3's internal Util: gives a timeout in milliseconds.
package okhttp3.internal;

import java.util.concurrent.TimeUnit;

public final class Util {
    public static int checkDuration(String name, long duration, TimeUnit unit) {
        // No range checks, whereas okhttp3 throws IllegalArgumentException for a negative
        // duration, one too large for an int of milliseconds, or one that rounds to zero.
        return (int) unit.toMillis(duration);
    }
}
