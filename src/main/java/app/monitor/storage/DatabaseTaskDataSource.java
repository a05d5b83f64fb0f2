package app.monitor.storage;

import android.content.ContentValues;

import app.sdk.job.JobResult;
import app.connection.EntityQueries;
import sdk.secret.convert.BundleConverter;
import app.monitor.sdk.domain.secret.EntityStore;
import sdk.secret.entity.EntityTable;
import sdk.secret.entity.JobResultEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Job results kept in one entity table. Every method locks the shared database object, so inserts,
 * reads and deletes do not interleave.
 */
public final class DatabaseTaskDataSource implements TaskDataSource {
    public final EntityStore database;
    public final BundleConverter<JobResultEntity, JobResult> taskMapper;
    public final EntityTable<JobResultEntity> taskTable;
    
    public DatabaseTaskDataSource(EntityStore entityStore, BundleConverter<JobResultEntity, JobResult> bundleConverter, EntityTable<JobResultEntity> entityTable) {
        this.database = entityStore;
        this.taskMapper = bundleConverter;
        this.taskTable = entityTable;
    }
    
    @Override // app.monitor.storage.TaskDataSource
    public long insert(JobResult taskResult) {
        long withTransaction;
        synchronized (this.database) {
            JobResultEntity createJobResultEntity = taskMapper.toEntity(taskResult);
            // A result the mapper cannot convert is not written, and -1 is returned instead of a
            // row id.
            if (createJobResultEntity == null) {
                withTransaction = -1;
            } else {
                ContentValues values = taskTable.toContentValues(createJobResultEntity);
                withTransaction = database.insert(taskTable, values);
            }
        }
        return withTransaction;
    }
    
    @Override // app.monitor.storage.TaskDataSource
    public List<JobResult> getAll() {
        List<JobResult> results;
        synchronized (this.database) {
            // Reads every row. Rows the mapper turns into null are dropped, so the list can be
            // shorter than the table.
            Iterable rows = EntityQueries.query(database, taskTable, null, null, 6, null);
            ArrayList<JobResult> results2 = new ArrayList<>();
            Iterator<JobResultEntity> it = ((Iterable<JobResultEntity>) rows).iterator();
            while (it.hasNext()) {
                JobResult result = taskMapper.fromEntity(it.next());
                if (result != null) {
                    results2.add(result);
                }
            }
            results = results2;
        }
        return results;
    }
    
    @Override // app.monitor.storage.TaskDataSource
    public void deleteByName(long taskId, String taskName) {
        synchronized (this.database) {
            // Rows must match both task id and task name; the id is compared as a string.
            List<JobResultEntity> rows = database.queryWhere(taskTable, CollectionsKt.listOf("task_id", "task_name"), CollectionsKt.listOf(String.valueOf(taskId), taskName));
            rows.size();
            ArrayList<Long> idsToDelete = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
            for (JobResultEntity entity : rows) {
                idsToDelete.add(entity.id);
            }
            // Deletes by the primary ids of the matched rows; no match passes an empty list.
            database.deleteByIds(taskTable, idsToDelete);
        }
    }
}
