/*
 * The random bytes are filled once at construction, and the same array is then read by every
 * upload thread.
 */
package sdk.collection.speed.engine.impl.tests.tasks.throughput;

import android.content.Context;

import java.util.Random;

import sdk.collection.core.device.DeviceSettings;
import sdk.collection.speed.engine.impl.data.DataSource;

/** What the current SDK's throughput test takes from the device: the payload (random bytes) that its uploads send. */
public final class ThroughputSetup {
    /**
     * 64 × 1024 = 65,536 bytes.
     */
    public final byte[] payload = new byte[64 * 1024];

    public ThroughputSetup(Context context, DeviceSettings settings, DataSource dataSource) {
        new Random().nextBytes(payload);
    }
}
