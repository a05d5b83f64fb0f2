package sdk.collection.speed.engine.impl.data;

/** Where the current SDK's measurements keep their data; the speed test's parts take it and read nothing from it. */
public interface DataSource {
}
