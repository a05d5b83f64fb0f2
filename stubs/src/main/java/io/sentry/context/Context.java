// Stand-in for Sentry's context: the tags that go with each event.
package io.sentry.context;

import java.util.HashMap;
import java.util.Map;

public class Context {
    private final Map<String, String> tags = new HashMap<>();

    public void addTag(String name, String value) {
        tags.put(name, value);
    }

    public Map<String, String> getTags() {
        return tags;
    }
}
