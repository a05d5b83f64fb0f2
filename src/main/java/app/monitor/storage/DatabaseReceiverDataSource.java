/*
 * Stores receiver types as rows in one table, converting each to an entity through the mapper
 * before a delete or insert. A type the mapper cannot convert is left alone: delete reports 0 rows
 * and insert returns -1 instead of a row id.
 */
package app.monitor.storage;

import android.content.ContentValues;

import com.raltatia.sdk.data.receiver.ReceiverType;

import sdk.secret.convert.EntityMapper;
import app.monitor.sdk.domain.secret.EntityStore;
import sdk.secret.entity.EntityTable;
import sdk.secret.entity.ReceiverEntity;

import kotlin.collections.CollectionsKt;

public final class DatabaseReceiverDataSource implements ReceiverDataSource {
    public final EntityStore database;
    public final EntityMapper<ReceiverEntity, ReceiverType> receiverMapper;
    public final EntityTable<ReceiverEntity> receiverTable;
    
    public DatabaseReceiverDataSource(EntityStore entityStore, EntityMapper<ReceiverEntity, ReceiverType> entityMapper, EntityTable<ReceiverEntity> entityTable) {
        this.database = entityStore;
        this.receiverMapper = entityMapper;
        this.receiverTable = entityTable;
    }
    
    @Override
    public int delete(ReceiverType receiverType) {
        ReceiverEntity entity = receiverMapper.toEntity(receiverType);
        return entity != null ? database.deleteById(receiverTable, entity.id) : 0;
    }
    
    @Override
    public long insert(ReceiverType receiverType) {
        ReceiverEntity entity = receiverMapper.toEntity(receiverType);
        if (entity == null) {
            return -1;
        }
        ContentValues values = receiverTable.toContentValues(entity);
        return database.insert(receiverTable, values);
    }
    
    @Override
    public boolean exists(ReceiverType receiver) {
        // Matches on the receiver's name() and is true only for exactly one row, so zero rows and
        // duplicate rows both give false; a null receiver gives false without a query.
        return receiver != null && database.queryWhere(receiverTable, CollectionsKt.listOf("name"), CollectionsKt.listOf(receiver.name())).size() == 1;
    }
}
