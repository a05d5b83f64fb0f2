/*
 * Lazily created singleton: the nested Holder class is loaded on first access, which creates
 * INSTANCE.
 */
package sdk.collection.core.storage;

import sdk.collection.speed.engine.impl.data.DataSource;

/** The current SDK's one data source. */
public final class DataSourceProvider implements DataSource {

    public static final class Holder {
        public static final DataSourceProvider INSTANCE = new DataSourceProvider();
    }
}
