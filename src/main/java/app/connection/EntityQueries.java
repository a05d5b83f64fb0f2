/*
 * Passes columns and arguments on to the store's queryWhere unless mask drops them. For example,
 * mask 2 sends null columns, mask 4 sends null arguments, and mask 3 drops only the columns; bit 0
 * has no effect.
 */
package app.connection;

import java.util.List;

import app.monitor.sdk.domain.secret.EntityStore;
import app.monitor.sdk.domain.secret.entity.EntityDescriptor;

/**
 * Query helper with Kotlin-style default arguments: a set bit 1 or 2 of mask leaves the columns or
 * the arguments out, so mask 6 reads every row.
 */
public final class EntityQueries {
    public static <T> List<T> query(EntityStore store, EntityDescriptor<T> table, List<String> columns,
                                    List<String> args, int mask, Object unused) {
        return store.queryWhere(table, (mask & 2) != 0 ? null : columns, (mask & 4) != 0 ? null : args);
    }
}
