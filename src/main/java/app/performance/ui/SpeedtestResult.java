/*
 * A mutable holder with public fields and no checks, so a new instance has zeros, a null title and
 * error false.
 */
package app.performance.ui;

/**
 * One saved speed test: download and upload in kbps, latency in ms, where and when it ran.
 */
public class SpeedtestResult {
    public long id;
    public long timestamp;
    public long download;
    public long upload;
    public long latency;
    public double latitude;
    public double longitude;
    /** The marker's label on the map. */
    public String title;
    public String connectionType;
    /** True when the test ended in an error. */
    public boolean error;
}
