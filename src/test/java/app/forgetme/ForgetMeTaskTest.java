/*
 * Checks ForgetMeTask against a local server: the POST it sends, the outcome it reports for a
 * success or an error status, and that an empty base URL or secret sends nothing and still reports
 * success. Each call runs the task on the runner's single-thread executor and takes the outcome
 * from a blocking queue.
 */
package app.forgetme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.tasks.TaskEngineTest;
import app.monitor.storage.ConfigHolder;
import app.sdk.holder.SdkSettings;
import sdkbackend.LocalSdkServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetMeTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TaskRunner runner = new TaskRunner(Executors.newSingleThreadExecutor(), new ConfigHolder(new SdkSettings(app)));
    /**
     * Outcomes are reported on the executor thread, and this queue hands them to the test thread.
     */
    private final BlockingQueue<Boolean> outcomes = new LinkedBlockingQueue<>();
    private LocalSdkServer server;

    @After
    public void tearDown() {
        server.close();
    }

    /** Runs a forget-me request on the runner's executor and returns the outcome it reported. */
    private boolean forget(String baseUrl, String secret) throws Exception {
        runner.executor.execute(new ForgetMeTask(runner, "1700000000000-device", "client-7", secret, app.getPackageName(),
                42L, "3.1", baseUrl, outcomes::add));
        // Waits up to 10 seconds; after a timeout poll returns null, which throws when unboxed
        // into the boolean return. The isEmpty check makes sure the task reported exactly one
        // outcome.
        final Boolean outcome = outcomes.poll(10, TimeUnit.SECONDS);
        assertTrue(outcomes.isEmpty());
        return outcome;
    }

    @Test
    public void aForgetMeRequestPostsItsFieldsAndNothingIsSentWithoutBaseUrlOrSecret() throws Exception {
        server = TaskEngineTest.startServer(app);
        server.answer("/forget-me/", 200);

        // The 200 answer makes the task report true and records one request, whose headers and
        // JSON body are checked below.
        assertTrue(forget(server.url(), "secret-1"));
        assertEquals(1, server.requests.size());
        final LocalSdkServer.Request post = server.requests.get(0);
        assertEquals("POST", post.method);
        assertEquals("/forget-me/", post.path);
        assertEquals("client-7", post.header("X-client-id"));
        assertEquals("secret-1", post.header("X-client-secret"));
        final JSONObject body = new JSONObject(post.body);
        assertEquals("1700000000000-device", body.getString("device_id_time"));
        assertEquals(app.getPackageName(), body.getString("package_name"));
        assertEquals(42L, body.getLong("app_vrs_code"));
        assertEquals("3.1", body.getString("dc_vrs_code"));

        // With the answer switched to 500, the same request reports false.
        server.answer("/forget-me/", 500);
        assertFalse(forget(server.url(), "secret-1"));
        // Nothing to send counts as done.
        assertTrue(forget("", "secret-1"));
        assertTrue(forget(server.url(), ""));
        // Two requests in all, from the 200 and the 500 calls; the calls with an empty base URL or
        // an empty secret added none.
        assertEquals(2, server.requests.size());
    }
}
