/*
 * Each operation locks the map, so saves, deletes and reads from different threads never
 * interleave within one call.
 */
package monitor;

import app.jobs.SpeedTestData;
import app.monitor.storage.ResultStore;

import java.util.HashMap;
import java.util.List;

/**
 * Keeps measurement data per id in memory.
 */
public final class MeasurementRegistry implements ResultStore {
    public final HashMap<Long, List<SpeedTestData>> measurements = new HashMap<>();

    @Override
    public void saveMeasurements(long id, List<SpeedTestData> data) {
        synchronized (measurements) {
            // A second save for the same id replaces the earlier list, and the list reference
            // itself is stored, so later changes the caller makes to it show up here.
            measurements.put(id, data);
        }
    }

    @Override
    public void deleteMeasurements(long id) {
        synchronized (measurements) {
            measurements.remove(id);
        }
    }

    @Override
    public List<SpeedTestData> getMeasurements(long id) {
        synchronized (measurements) {
            // An unknown or deleted id returns null.
            return measurements.get(id);
        }
    }
}
