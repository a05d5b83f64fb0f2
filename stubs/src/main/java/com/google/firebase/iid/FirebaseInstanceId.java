// Stand-in for Firebase Instance ID's topic operations: keeps the subscribed topics in memory, sends nothing.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseInstanceId {
    public final Set<String> topics = new CopyOnWriteArraySet<>();

    /** Subscribes to the topic. */
    public void subscribeToTopic(String topic) throws IOException {
        topics.add(topic);
    }

    /** Unsubscribes from the topic. */
    public void unsubscribeFromTopic(String topic) throws IOException {
        topics.remove(topic);
    }
}
