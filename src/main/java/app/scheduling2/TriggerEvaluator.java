package app.scheduling2;

import androidx.annotation.NonNull;

import com.raltatia.sdk.data.trigger.TriggerType;

import app.sdk.core.data.jobs.JobRegistry;
import app.trigger.TriggerFactory;
import app.sdk.callback.BaseTrigger;
import app.sdk.job.BaseJob;
import app.sdk.parser.ConfigParser;
import app.sdk.core.domain.model.TaskDefinition;
import app.monitor.storage.ConfigStore;
import app.monitor.storage.ConsentStore;
import app.monitor.storage.ResultStore;
import app.monitor.storage.TaskConstants;
import app.monitor.storage.TaskDataSource;
import app.config3.Task;
import app.sdk.holder.SdkLogger;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class TriggerEvaluator {
    @NonNull public final JobRegistry triggerTable;

    @NonNull public final TriggerFactory triggerStore;
    @NonNull public final TaskDataSource triggerRepository;
    @NonNull public final TaskConstants settings;
    @NonNull public final ConfigStore connectionInfo;
    @NonNull public final ConsentStore powerState;
    @NonNull public final SdkLogger clock;
    @NonNull public final ResultStore networkState;
    @NonNull public final ConfigParser<TaskDefinition, Task> dataCache;

    @SuppressWarnings("unchecked")
    public TriggerEvaluator(@NonNull TriggerFactory triggerStore,
                            @NonNull JobRegistry triggerTable,
                            @NonNull TaskDataSource triggerRepository,
                            @NonNull TaskConstants settings,
                            @NonNull ConfigStore connectionInfo,
                            @NonNull ResultStore networkState,
                            @NonNull ConsentStore powerState,
                            @NonNull ConfigParser<? super TaskDefinition, Task> dataCache,
                            @NonNull SdkLogger clock) {
        this.triggerStore = triggerStore;
        this.triggerTable = triggerTable;
        this.triggerRepository = triggerRepository;
        this.settings = settings;
        this.connectionInfo = connectionInfo;
        this.networkState = networkState;
        this.powerState = powerState;
        // The parser may accept any supertype of TaskDefinition. The unchecked cast lets the field
        // be declared without a wildcard.
        this.dataCache = (ConfigParser<TaskDefinition, Task>) dataCache;

        this.clock = clock;
    }

    /**
     * Returns a copy of the task stamped with the current time, with its job list resolved against
     * the registry.
     */
    @NonNull public Task evaluateState(@NonNull Task trigger) {
        long now = System.currentTimeMillis();

        // keep only the jobs that the job registry still knows
        List<BaseJob> newLocal = new ArrayList<>();
        for (BaseJob jobSpec : trigger.jobs) {
            // Jobs are looked up by name, and the registry's instance replaces the task's own.
            // Order is kept and unknown names are dropped. An empty result is allowed.
            BaseJob job = triggerTable.findJob(jobSpec.getName());
            if (job != null) {
                newLocal.add(job);
            }
        }

        // The other arguments are passed exactly as shown; only the time and the job list are
        // computed here.
        trigger = Task.copy(trigger, now, null, null, null,
            null, null, newLocal, null, null,
                null, null, false, false,
                false, null, 32702);
        return trigger;
    }

    /**
     * Yields at most one trigger. A null type gives an empty list, while an ordinal the factory
     * has no case for throws instead of returning empty.
     */
    public List<BaseTrigger> getTriggers(TriggerType flagOrRegex) {
        BaseTrigger factoryLookup = triggerStore.createTrigger(flagOrRegex);
        return factoryLookup != null ?
                CollectionsKt.arrayListOf(new BaseTrigger[]{factoryLookup})
                :
                CollectionsKt.<BaseTrigger>emptyList();
    }
}
