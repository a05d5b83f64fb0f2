/*
 * Collects a speed test's results from several threads. Transfer threads add bytes through the
 * AtomicLong, and the sampling thread appends to the copy-on-write lists. setReliability and
 * toJson share the object's lock over the reliability map. toJson reports only the summary and not
 * the samples. Measurement parses and summarises one server's probes, and percentile ranks a list
 * of values.
 */
package com.raltatia.sdk.common.measurements.speedtest;

import app.sdk.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import sdk.collection.speed.engine.impl.tests.result.MeasurementResult;

/**
 * What a speed test measured: the network it began on (ConnectivityManager's connection type and
 * the telephony network type), the servers' latencies (measurements) and that of the chosen server
 * (latency), and a transfer's samples as the test counted its bytes (buffer*) and, where the OS
 * counts the app's traffic, as the OS did (osTraffic*), with the server it went to (upload*). Times
 * are ms from the transfer's start, speeds kbit/s. The current SDK's test keeps its download and
 * upload speeds and, per sub-test, the code of a network change that made it less reliable.
 */
public class SpeedMeasurementResult implements MeasurementResult {
    public enum SubTestType { LATENCY, DOWNLOAD, UPLOAD }

    public enum MonitorType {
        OS_TRAFFIC(1), SENT_TO_BUFFER_OR_REC_FROM_BUFFER(2);

        public final int value;

        MonitorType(int value) {
            this.value = value;
        }
    }

    public int connectionType;
    public int networkType;
    public final List<Measurement> measurements;
    public Measurement latency;
    public MonitorType monitorType = MonitorType.SENT_TO_BUFFER_OR_REC_FROM_BUFFER;
    /**
     * The counter is atomic so that several transfer threads can add bytes at once without losing
     * counts.
     */
    private final AtomicLong bufferBytes = new AtomicLong();
    public long bufferDuration;
    /**
     * Copy-on-write lets readers iterate while the sampler appends.
     */
    public final List<Long> bufferTimes = new CopyOnWriteArrayList<>();
    public final List<Float> bufferSpeeds = new CopyOnWriteArrayList<>();
    public long osTrafficBytes;
    public long osTrafficDuration;
    public final List<Long> osTrafficTimes = new CopyOnWriteArrayList<>();
    public final List<Float> osTrafficSpeeds = new CopyOnWriteArrayList<>();
    public long uploadTimestamp;
    public String uploadIp;
    public String uploadHost;
    public int uploadPort;
    public String uploadCdnName;
    public String uploadEvents;
    /**
     * The value stays -1 until the test sets a speed, and toJson writes it as it is.
     */
    public float downloadSpeed = -1f;
    public float uploadSpeed = -1f;
    /**
     * Holds one code per sub-test, so a later call for the same sub-test replaces the earlier
     * code.
     */
    public final Map<SubTestType, Integer> reliability = new EnumMap<>(SubTestType.class);

    public SpeedMeasurementResult(int connectionType, int networkType, List<Measurement> measurements) {
        this.connectionType = connectionType;
        this.networkType = networkType;
        // The list is copied, so later changes to the caller's list do not show here.
        this.measurements = new CopyOnWriteArrayList<>(measurements);
    }

    public SpeedMeasurementResult(int connectionType) {
        this(connectionType, 0, Collections.emptyList());
    }

    /** Records the code of the network change seen during a sub-test. */
    public synchronized void setReliability(int code, SubTestType subTestType) {
        reliability.put(subTestType, code);
    }

    /** The mean speed of the transfer counted so far, 0 before any time passed. */
    public float bufferSpeed() {
        // Bytes × 8 / ms gives kbit/s, so 1250000 bytes over 1000 ms gives 10000 kbit/s.
        return bufferDuration > 0 ? 8f * getBufferBytes() / bufferDuration : 0f;
    }

    /** Clears the transfer's count and samples for the next transfer. */
    public void clearBuffer() {
        // The OS traffic fields are left as they are.
        bufferBytes.set(0);
        bufferDuration = 0;
        bufferTimes.clear();
        bufferSpeeds.clear();
    }

    @Override
    public synchronized JSONObject toJson() throws JSONException {
        final JSONObject codes = new JSONObject();
        for (Map.Entry<SubTestType, Integer> entry : reliability.entrySet()) {
            codes.put(entry.getKey().name(), entry.getValue());
        }
        // org.json drops a key that is put with a null value, so "server" is absent when no server
        // was chosen, and "latency" is then -1. reliability becomes an object such as {"DOWNLOAD":
        // 3}.
        return new JSONObject().put("connection_type", connectionType).put("network_type", networkType)
                .put("server", latency == null ? null : latency.name).put("latency", latency == null ? -1f : latency.average())
                .put("download_speed", downloadSpeed).put("upload_speed", uploadSpeed)
                .put("reliability", codes);
    }

    public void addBufferBytes(long bytes) {
        bufferBytes.addAndGet(bytes);
    }

    public long getBufferBytes() {
        return bufferBytes.get();
    }

    /** The bytes the device sent as the test counted them: an upload's whole count. */
    public long getBufferBytesSent() {
        return bufferBytes.get();
    }

    /** The bytes the device sent as the OS counted them. */
    public long getOsBytesSent() {
        return osTrafficBytes;
    }

    public static String joinValues(List<?> values) {
        return FileUtils.joinValues(values, new FileUtils.ListFormatter());
    }

    /** The value at the percentile (the smallest with at least that share of values at or below it). */
    public static float percentile(List<Float> values, int percentile) {
        final List<Float> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        // For example, [5,1,3,2] sorts to [1,2,3,5]. Percentile 50 gives index ceil(2)-1 = 1, so
        // the value is 2. Percentile 90 gives ceil(3.6)-1 = 3, so the value is 5. Percentile 0
        // gives -1, which is clamped to 0, so the value is 1.
        final int index = (int) Math.ceil(percentile / 100.0 * sorted.size()) - 1;
        // The clamp keeps the index in range, but an empty list still throws
        // IndexOutOfBoundsException, so values must not be empty.
        return sorted.get(Math.max(0, Math.min(index, sorted.size() - 1)));
    }

    /** A server's address: its host and the IP that host resolved to (null when it did not). */
    public static final class Server {
        public final String host;
        public final String ip;

        Server(String host, String ip) {
            this.host = host;
            this.ip = ip;
        }
    }

    /**
     * One server's latency probes in ms, -1 for a probe that failed: its address, its name, a
     * summary ("answered/sent") and the probes.
     */
    public static final class Measurement {
        public final Server server;
        public final String name;
        public final String summary;
        public final List<Float> values;

        public Measurement(String host, String ip, String id, List<Float> values) {
            // For example, probes [12.0, -1.0, 14.0] give the summary "2/3", and average() then
            // gives (12 + 14) / 2 = 13. The list is copied.
            this(host, ip, id, answered(values) + "/" + values.size(), new ArrayList<>(values));
        }

        /** As a task's jobs share it: the probes as the text "[1.0,2.0]". */
        public Measurement(String host, String ip, String id, String summary, String resultsJson) {
            // The summary is kept as given and is not recomputed from the parsed probes.
            this(host, ip, id, summary, parse(resultsJson));
        }

        private Measurement(String host, String ip, String id, String summary, List<Float> values) {
            this.server = new Server(host, ip);
            this.name = id;
            this.summary = summary;
            this.values = values;
        }

        /** The mean of the probes that answered; -1 when none did. */
        public float average() {
            float sum = 0;
            for (float value : values) {
                // Failed probes have negative values, so they add nothing to the sum or the count.
                if (value >= 0) sum += value;
            }
            final int answered = answered(values);
            return answered == 0 ? -1f : sum / answered;
        }

        private static int answered(List<Float> values) {
            int answered = 0;
            for (float value : values) {
                if (value >= 0) answered++;
            }
            return answered;
        }

        private static List<Float> parse(String text) {
            final List<Float> values = new ArrayList<>();
            // Drops the first and last characters whatever they are, so "[]" or "[ ]" gives an
            // empty list. A text shorter than two characters throws, and so does an entry that is
            // not a number. Float.parseFloat ignores spaces, so "[1.0, 2.0]" parses.
            final String inner = text.substring(1, text.length() - 1).trim();
            if (!inner.isEmpty()) {
                for (String value : inner.split(",")) {
                    values.add(Float.parseFloat(value));
                }
            }
            return values;
        }
    }
}
