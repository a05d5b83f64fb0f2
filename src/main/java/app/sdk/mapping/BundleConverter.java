/*
 * Two-way JSON mapping; both directions may throw JSONException on malformed input.
 */
package app.sdk.mapping;

import org.json.JSONException;

/**
 * Converts a model to its JSON form and back.
 */
public interface BundleConverter<J, M> {
    J toJson(M input) throws JSONException;

    M fromJson(J input) throws JSONException;
}
