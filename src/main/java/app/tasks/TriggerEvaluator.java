/*
 * Holds the stores, registry, factory and mapper used to evaluate tasks, and offers two helpers
 * built on them. refreshTask rebuilds a task's job list from the job registry and stamps the task
 * with the current time. getTriggers asks the trigger factory for the trigger of one type and
 * returns the result as a list.
 */
package app.tasks;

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
import app.sdk.holder.SdkLogger;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class TriggerEvaluator {
    @NonNull public final JobRegistry jobRegistry;

    @NonNull public final TriggerFactory triggerFactory;
    @NonNull public final TaskDataSource resultRepository;
    @NonNull public final TaskConstants constants;
    @NonNull public final ConfigStore configStore;
    @NonNull public final ConsentStore consentStore;
    @NonNull public final SdkLogger logger;
    @NonNull public final ResultStore sharedDataRepository;
    @NonNull public final ConfigParser<TaskDefinition, Task> taskMapper;

    /**
     * The mapper is accepted as ConfigParser of any supertype of TaskDefinition and stored under
     * the narrower field type, an unchecked cast that the suppression silences.
     */
    @SuppressWarnings("unchecked")
    public TriggerEvaluator(@NonNull TriggerFactory triggerFactory,
                            @NonNull JobRegistry jobRegistry,
                            @NonNull TaskDataSource resultRepository,
                            @NonNull TaskConstants constants,
                            @NonNull ConfigStore configStore,
                            @NonNull ResultStore sharedDataRepository,
                            @NonNull ConsentStore consentStore,
                            @NonNull ConfigParser<? super TaskDefinition, Task> taskMapper,
                            @NonNull SdkLogger logger) {
        this.triggerFactory = triggerFactory;
        this.jobRegistry = jobRegistry;
        this.resultRepository = resultRepository;
        this.constants = constants;
        this.configStore = configStore;
        this.sharedDataRepository = sharedDataRepository;
        this.consentStore = consentStore;
        this.taskMapper = (ConfigParser<TaskDefinition, Task>) taskMapper;

        this.logger = logger;
    }

    /**
     * Looks up each job by name in the registry and keeps the registry's instance, dropping names
     * the registry returns null for; three jobs with one unknown name yield a list of two. The
     * result is a copy of the task made through Task.copy.
     */
    @NonNull public Task refreshTask(@NonNull Task task) {
        long now = System.currentTimeMillis();

        // keep only the jobs that the job registry still knows
        List<BaseJob> newLocal = new ArrayList<>();
        for (BaseJob jobSpec : task.jobs) {
            BaseJob job = jobRegistry.findJob(jobSpec.getName());
            if (job != null) {
                newLocal.add(job);
            }
        }

        // Only now and newLocal are computed here; the remaining null, false and 32702 arguments
        // are fixed values handed to Task.copy as they stand.
        task = Task.copy(task, now, null, null, null,
            null, null, newLocal, null, null,
                null, null, false, false,
                false, null, 32702);
        return task;
    }

    /**
     * Returns a one-element mutable list holding the factory's trigger, or an empty list when the
     * factory returns null, as it does for a null type. An ordinal the factory has no case for
     * makes createTrigger throw NoWhenBranchMatchedException, and that exception passes through
     * this method.
     */
    public List<BaseTrigger> getTriggers(TriggerType type) {
        BaseTrigger factoryLookup = triggerFactory.createTrigger(type);
        return factoryLookup != null ?
                CollectionsKt.arrayListOf(new BaseTrigger[]{factoryLookup})
                :
                CollectionsKt.<BaseTrigger>emptyList();
    }
}
