/*
 * Saves, reads and deletes a list of speed test measurements under one numeric id.
 */
package app.monitor.storage;

import app.jobs.SpeedTestData;

import java.util.List;

public interface ResultStore {
    List<SpeedTestData> getMeasurements(long id);

    void saveMeasurements(long id, List<SpeedTestData> measurements);

    void deleteMeasurements(long id);
}
