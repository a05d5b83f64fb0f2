/*
 * Persists job results as table rows through a mapper and the shared entity store. Each method
 * does its work while synchronized on the store object, so inserts, reads and deletes made through
 * this class, or through other code locking the same store, do not interleave.
 */
package app.monitor.storage;

import android.content.ContentValues;

import app.sdk.job.JobResult;
import app.connection.EntityQueries;
import sdk.secret.convert.EntityMapper;
import app.monitor.sdk.domain.secret.EntityStore;
import sdk.secret.entity.EntityTable;
import sdk.secret.entity.JobResultEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DatabaseTaskDataSource implements TaskDataSource {
    public final EntityStore database;
    public final EntityMapper<JobResultEntity, JobResult> taskMapper;
    public final EntityTable<JobResultEntity> taskTable;
    
    public DatabaseTaskDataSource(EntityStore entityStore, EntityMapper<JobResultEntity, JobResult> entityMapper, EntityTable<JobResultEntity> entityTable) {
        this.database = entityStore;
        this.taskMapper = entityMapper;
        this.taskTable = entityTable;
    }
    
    @Override
    public long insert(JobResult taskResult) {
        long rowId;
        synchronized (this.database) {
            // A result the mapper cannot convert is not stored, and the call returns -1 instead of
            // a row id.
            JobResultEntity entity = taskMapper.toEntity(taskResult);
            if (entity == null) {
                rowId = -1;
            } else {
                ContentValues values = taskTable.toContentValues(entity);
                rowId = database.insert(taskTable, values);
            }
        }
        return rowId;
    }
    
    @Override
    public List<JobResult> getAll() {
        List<JobResult> results;
        synchronized (this.database) {
            Iterable<JobResultEntity> rows = EntityQueries.query(database, taskTable, null, null, 6, null);
            results = new ArrayList<>();
            Iterator<JobResultEntity> it = rows.iterator();
            while (it.hasNext()) {
                // Rows the mapper maps to null are left out, so the returned list can hold fewer
                // results than the rows read.
                JobResult result = taskMapper.fromEntity(it.next());
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return results;
    }
    
    @Override
    public void deleteByName(long taskId, String taskName) {
        synchronized (this.database) {
            // Rows must match both the task id, compared as its decimal string, and the task name;
            // a row matching only one of them is kept.
            List<JobResultEntity> rows = database.queryWhere(taskTable, CollectionsKt.listOf("task_id", "task_name"), CollectionsKt.listOf(String.valueOf(taskId), taskName));
            ArrayList<Long> idsToDelete = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
            for (JobResultEntity entity : rows) {
                idsToDelete.add(entity.id);
            }
            // All matching ids are removed in one call; with no match the list is empty.
            database.deleteByIds(taskTable, idsToDelete);
        }
    }
}
