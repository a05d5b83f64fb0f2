/*
 * Drives TopicQueue over a queue string kept in TopicStore, using a FirebaseInstanceId double
 * whose subscribe fails for topics starting with "fail-". One test walks three cases in order:
 * entries that run until a retryable failure, a non-retryable failure that reaches the caller, and
 * an empty queue. The pendingTasks keys are entry positions, so a completed task at key 3 shows
 * that the dropped unknown entry still completes its task.
 */
package app.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;

import app.tasks.CompletionSource;

@RunWith(RobolectricTestRunner.class)
public class TopicQueueTest {
    /** Subscribing to a topic named after a failure fails with that message. */
    private static final class FailingInstanceId extends FirebaseInstanceId {
        @Override
        public void subscribeToTopic(String topic) throws IOException {
            // The text after the five-character prefix becomes the exception message, so
            // "fail-TOO_MANY_TOPICS" throws with "TOO_MANY_TOPICS", and that message decides
            // whether the queue retries.
            if (topic.startsWith("fail-")) {
                throw new IOException(topic.substring(5));
            }
            super.subscribeToTopic(topic);
        }
    }

    @Test
    public void entriesRunInOrderUntilARetryableFailureWhichStaysAtTheHead() throws Exception {
        final TopicStore store = new TopicStore(RuntimeEnvironment.getApplication());
        // Entries follow a leading comma. "S!news", "S!sports" and then "U!sports" leave only news
        // subscribed, and "X!bad" has a type that is neither S nor U.
        store.writeQueue(",S!news,S!sports,U!sports,X!bad,S!fail-SERVICE_NOT_AVAILABLE,S!later");
        final TopicQueue queue = new TopicQueue(store);
        final CompletionSource<Void> first = new CompletionSource<>();
        final CompletionSource<Void> fourth = new CompletionSource<>();
        queue.pendingTasks.put(0, first);
        queue.pendingTasks.put(3, fourth);
        final FailingInstanceId instanceId = new FailingInstanceId();

        assertFalse(queue.processQueue(instanceId));
        assertEquals(Collections.singleton("news"), instanceId.topics);
        // The unknown type was dropped like a handled entry; the failed one waits at the head.
        assertEquals(4, queue.sequence);
        assertTrue(first.task.isComplete() && fourth.task.isComplete());
        // Only the handled prefix is cut, and the failed entry stays at the head with everything
        // after it.
        assertEquals(",S!fail-SERVICE_NOT_AVAILABLE,S!later", store.readQueue());
        assertFalse(queue.removeEntry("S!later"));

        store.writeQueue(",S!fail-TOO_MANY_TOPICS");
        try {
            queue.processQueue(instanceId);
            fail("a non-retryable failure reaches the caller");
        } catch (IOException expected) {
            assertEquals(",S!fail-TOO_MANY_TOPICS", store.readQueue());
        }

        // A lone comma is an empty queue: it has no payload, and processing it reports completion
        // with true.
        store.writeQueue(",");
        assertNull(queue.getPayload());
        assertTrue(queue.processQueue(instanceId));
    }
}
