/*
 * Builds a SpeedTestController the way the app's speed tester does, with a JobResultServiceClient
 * behind an anonymous TaskCallbackAdapter. Through the shadow application it then checks that the
 * service connection set up by bind and start is unbound only when stop is called.
 */
package app.speedtest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.jobresult.JobResultServiceClient;
import app.speedtest.mapping.ResultMapper;
import app.speedtest.mapping.ResultParser;
import app.speedtest.state.ResultHolder;
import sdk.callback.TaskCallbackAdapter;
import sdk.domain.factory.JobFactory;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void stopUnbindsTheTaskServiceThatBindAndStartBound() {
        // Made as the app's speed tester makes it.
        final JobResultServiceClient client = new JobResultServiceClient(app);
        final SpeedTestController controller = new SpeedTestController(new TaskCallbackAdapter(client) {},
                new JobFactory(), new ResultParser(), new ResultMapper(), new ResultHolder());
        controller.bind(app);
        controller.start();
        // Idling the main looper processes the binding before the first check.
        shadowOf(Looper.getMainLooper()).idle();
        // Before stop, the client's connection has not been unbound.
        assertFalse(shadowOf(app).getUnboundServiceConnections().contains(client.getConnection()));

        controller.stop(app);
        // stop takes the context so it can unbind the same connection that bind used.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(client.getConnection()));
    }
}
