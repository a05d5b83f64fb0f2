/*
 * Checks how JobResultBinder throttles result updates. A listener records each value passed to
 * onResultUpdate, and updates for one task are sent around sleeps of 60 ms. The expected list
 * shows the rules: the first update passes, a second within 50 ms is dropped, a changed value
 * after the window passes, an identical value is dropped even after the window, and notifyStart
 * lets that same value through again.
 */
package app.sdk.jobresult;

import static org.junit.Assert.assertEquals;

import com.raltatia.sdk.data.task.OnJobResultTestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.monitor.storage.TaskConstants;
import app.sdk.job.JobResult;

@RunWith(RobolectricTestRunner.class)
public class JobResultBinderTest {

    @Test
    public void repeatsAndUpdatesWithin50MsAreDroppedUntilTheNextTaskStarts() throws Exception {
        final JobResultBinder binder = new JobResultBinder(new TaskConstants());
        final List<String> heard = new ArrayList<>();
        // Only onResultUpdate records anything; the other callbacks are empty.
        binder.addListener(new OnJobResultTestListener.Stub() {
            public void onStart(String taskId) {}
            public void onComplete(String taskId, String result) {}
            public void onResultUpdate(String taskId, String name, String value) {
                heard.add(value);
            }
            public void onError(String taskId, String name, String errorMessage) {}
            public void onStop(String taskId) {}
        });
        final JobResult first = new JobResult("LATENCY", "{\"latency\":1}");
        final JobResult second = new JobResult("LATENCY", "{\"latency\":2}");
        final JobResult third = new JobResult("LATENCY", "{\"latency\":3}");

        binder.notifyResultUpdate("manual", "LATENCY", first);
        // Arrives within 50 ms of the first update, so it is dropped.
        binder.notifyResultUpdate("manual", "LATENCY", second);
        // 60 ms is longer than the 50 ms window, so the third value is heard.
        Thread.sleep(60);
        binder.notifyResultUpdate("manual", "LATENCY", third);
        Thread.sleep(60);
        // This is the same value as the last one heard, so it is dropped even though the window
        // has passed.
        binder.notifyResultUpdate("manual", "LATENCY", third);
        binder.notifyStart("manual");
        // After notifyStart, the repeated value is heard again, which gives the list its third
        // entry.
        binder.notifyResultUpdate("manual", "LATENCY", third);

        assertEquals(List.of("{\"latency\":1}", "{\"latency\":3}", "{\"latency\":3}"), heard);
    }
}
