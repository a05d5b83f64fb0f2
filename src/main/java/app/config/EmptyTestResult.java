/*
 * Video test backed by an empty JSON object, the fallback when no weighted test can be chosen.
 */
package app.config;

import app.tests.VideoTest;

import org.json.JSONObject;

public class EmptyTestResult extends VideoTest {
    public EmptyTestResult() {
        super(new JSONObject());
    }
}
