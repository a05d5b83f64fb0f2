/*
 * Stores triggers as rows in one table through an EntityStore, using a mapper to convert between
 * triggers and rows. The key column identifies a trigger, so removeTrigger, hasTrigger and
 * saveTrigger all match rows by the trigger's key. Writes and existence checks hold the database
 * object's monitor. saveTrigger inserts a row only when no row with that key exists.
 */
package app.trigger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.connection.EntityQueries;
import app.sdk.core.data.database.mapper.TriggerRowMapper;
import app.sdk.callback.BaseTrigger;
import app.sdk.core.domain.callback.TriggerStorage;
import app.monitor.sdk.domain.secret.EntityStore;
import app.sdk.core.domain.db.entity.TriggerRow;
import app.sdk.core.domain.db.table.TableDefinition;

public final class TriggerTableStore implements TriggerStorage {
    public final EntityStore database;
    public final TriggerRowMapper rowMapper;
    public final TableDefinition<TriggerRow> table;

    public TriggerTableStore(EntityStore database,
            TriggerRowMapper rowMapper,
            TableDefinition<TriggerRow> table) {
        this.database = database;
        this.rowMapper = rowMapper;
        this.table = table;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<BaseTrigger> loadTriggers() {
        // The result comes back untyped and is cast to TriggerRow rows below, hence the unchecked
        // suppression.
        Iterable triggers = EntityQueries.query(
                database,
                table,
                null,
                null,
                6,
                null);

        List<BaseTrigger> baseTriggers = new ArrayList<>();
        for (TriggerRow element : (Iterable<TriggerRow>) triggers) {
            BaseTrigger trigger = rowMapper.toTrigger(element);
            // Rows that the mapper turns into null are skipped, so the list can be shorter than
            // the query result.
            if (trigger != null) {
                baseTriggers.add(trigger);
            }
        }

        return baseTriggers;
    }

    @Override
    public void removeTrigger(BaseTrigger trigger) {
        synchronized (database) {
            // Deletes every row whose key matches the trigger's key, and does nothing when there
            // is none.
            database.deleteWhere(table, "key", Collections.singletonList(trigger.getKey()));
        }
    }

    @Override
    public boolean hasTrigger(BaseTrigger trigger) {
        synchronized (database) {
            // A non-empty match on the key column means the trigger is already stored.
            return !database.queryWhere(table, Collections.singletonList("key"), Collections.singletonList(trigger.getKey())).isEmpty();
        }
    }

    @Override
    public void saveTrigger(BaseTrigger trigger) {
        // The check and the insert run under one lock so that two saves of the same key through
        // this store cannot both insert; the nested lock in hasTrigger is reentrant.
        synchronized (database) {
            if (!hasTrigger(trigger)) {
                TriggerRow row = rowMapper.toRow(trigger);

                // A trigger the mapper cannot turn into a row is not saved, and nothing reports
                // it.
                if (row != null) {
                    database.insert(table, table.toContentValues(row));
                }
            }
        }
    }
}
