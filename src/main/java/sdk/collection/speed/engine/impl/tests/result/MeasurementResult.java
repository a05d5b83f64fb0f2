/*
 * Declares the one thing every measurement result must offer: a JSON form of itself, which may
 * throw JSONException.
 */
package sdk.collection.speed.engine.impl.tests.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a measurement found, as it is saved and sent.
 */
public interface MeasurementResult {

  JSONObject toJson() throws JSONException;
}
