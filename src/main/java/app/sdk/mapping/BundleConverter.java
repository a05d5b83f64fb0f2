package app.sdk.mapping;

/**
 * Converts a model to its JSON form and back.
 */
public interface BundleConverter {
    Object toJson(Object input);

    Object fromJson(Object input);
}
