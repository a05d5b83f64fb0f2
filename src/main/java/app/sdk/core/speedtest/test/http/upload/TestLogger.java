/*
 * Collects timestamped events into a JSON array under one lock. Worker threads, the sampler and
 * network callbacks can therefore log at once, while toString takes a consistent snapshot.
 */
package app.sdk.core.speedtest.test.http.upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** A test's event log: each event's name, time (ms since reset), message and data; its text is a JSON array. */
public final class TestLogger {
    private JSONArray events = new JSONArray();
    private long start = System.nanoTime();

    public synchronized void reset() {
        events = new JSONArray();
        start = System.nanoTime();
    }

    public synchronized void logEvent(String name, String message, Map<String, ?> data) {
        try {
            // The elapsed nanoseconds are divided by 1,000,000 and truncated, so an event 2.7 ms
            // after reset logs time 2. putOpt drops a null message or null data.
            events.put(new JSONObject().put("name", name).put("time", (System.nanoTime() - start) / 1_000_000L)
                    .putOpt("message", message).putOpt("data", data == null ? null : new JSONObject(data)));
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers need no handler.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public synchronized String toString() {
        return events.toString();
    }
}
