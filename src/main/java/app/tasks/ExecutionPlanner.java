/*
 * Decides, for one task at a time, which ExecutionState applies now by running an ordered chain of
 * checks. getExecutionState, under lock, first returns DO_NOTHING or DO_NOT_HAVE_CONSENT when
 * configuration is not ready, the id is in the task store, the task left the repository, consent
 * is missing, a stored result has its id, the run limit is reached, or a network intensive task
 * meets the set flag. Then resolveTriggered or the helper methods choose between scheduling,
 * waiting and the three execute states.
 */
package app.tasks;

import com.raltatia.sdk.domain.schedule.ScheduleMechanisms;
import com.raltatia.sdk.domain.task.ExecutionState;
import com.raltatia.sdk.domain.task.TaskState;

import app.sdk.job.JobResult;
import app.monitor.storage.ConfigStore;
import app.monitor.storage.ConsentStore;
import app.monitor.storage.TaskConstants;
import app.monitor.storage.TaskDataSource;
import app.monitor.storage.TaskRepository;
import app.monitor.storage.TaskStore;
import app.sdk.callback.TriggerRegistry;
import monitor.AtomicFlag;

import java.util.Iterator;

public final class ExecutionPlanner {
    /**
     * getExecutionState holds this for its whole body, so two of its calls on one planner never
     * run at once.
     */
    public final Object lock = new Object();
    public final TaskConstants constants;
    public final ExecutionContext context;
    public final ConfigStore configStore;
    public final TaskDataSource dataSource;
    public final ConsentStore consentStore;
    public final TriggerRegistry triggerRegistry;
    public final TaskRepository repository;
    public final TaskStore taskStore;
    /**
     * Only read here; while it is set, getExecutionState gives DO_NOTHING to network intensive
     * tasks.
     */
    public final AtomicFlag networkInUse;
    public final ScheduleMechanisms scheduleMechanisms;
    
    /**
     * False at once when backoff is disabled; otherwise true unless timing and conditions allow a
     * resume. Example: started 50 h ago with Wi-Fi connected gives false, and with Wi-Fi off gives
     * true.
     */
    public final boolean isBackingOff(Task task) {
        boolean shouldBackoff = task.schedule.getBackoffEnabled();
        if (shouldBackoff) {
            ExecutionContext ctx = context;
            long currentTime = System.currentTimeMillis();
            boolean wifiConnected = ctx.wifiConnectionMonitor.isWifiConnected();
            boolean triggered = ctx.trigger.isTriggered();
            
            // The backoff ends after three days; before that it depends on elapsed time and conditions
            boolean canResume;
            // If the schedule has not started, canResume stays false, so the task keeps backing
            // off however long it waits.
            if (task.schedule.getHasStarted()) {
                long executionTime = task.schedule.getStartingExecutionTime();
                long timeSince = currentTime - executionTime;
                // 259200000 ms is 72 h, 43200000 ms is 12 h, and 151200000 ms is 42 h. Under 12 h
                // it never resumes. From 12 h to 42 h it needs a Wi-Fi connection and the trigger.
                // From 42 h to 72 h it needs only the Wi-Fi connection. A clock set behind the start
                // time gives a negative gap, so it does not resume.
                long threeDaysMs = 259200000L;
                long twelveHoursMs = 43200000L;
                long fortyTwoHoursMs = 151200000L;
                
                if (timeSince >= threeDaysMs) {
                    canResume = true;
                } else if (timeSince >= fortyTwoHoursMs) {
                    canResume = wifiConnected;
                } else {
                    canResume = timeSince >= twelveHoursMs && wifiConnected && triggered;
                }
            } else {
                canResume = false;
            }
            
            return !canResume;
        }
        return false;
    }
    
    /**
     * Needs a next delay of exactly zero or the WAITING_FOR_TRIGGERS state, backoff disabled, and
     * satisfied triggers. It reads only the backoff setting, not elapsed time, so a task with
     * backoff enabled never qualifies.
     */
    public final boolean isImmediatelyRunnable(Task task) {
        boolean hasZeroDelay = task.schedule.getNextDelay() == 0;
        boolean noDelayOrWaiting = hasZeroDelay || task.state == TaskState.WAITING_FOR_TRIGGERS;
        boolean isNotBackingOff = !task.schedule.getBackoffEnabled();
        return noDelayOrWaiting && isNotBackingOff && triggerRegistry.areTriggersSatisfied(task);
    }
    
    /**
     * Both delays must be under 30 s: 10000 ms initial with 60000 ms repeat is not short. A
     * short-delayed task skips the SCHEDULE step in getExecutionState even when not ready.
     */
    public final boolean isShortDelayed(Task task) {
        long initialDelayMs = task.schedule.getInitialDelayInMillis();
        long repeatDelayMs = task.schedule.getRepeatPeriodInMillis();
        long maxShortDelayMs = 30000L;
        return initialDelayMs < maxShortDelayMs && repeatDelayMs < maxShortDelayMs;
    }
    
    /**
     * Negative once the scheduled time has passed, for example -5000 when it was 5 s ago.
     */
    public final long getRemainingDelay(Task task) {
        long scheduleTime = task.schedule.getScheduleExecutionTime();
        return scheduleTime - System.currentTimeMillis();
    }
    
    public ExecutionPlanner(TriggerRegistry triggerRegistry, TaskRepository taskRepository,
                           TaskStore taskStore, TaskConstants taskConstants,
                           ExecutionContext executionContext, TaskDataSource taskDataSource,
                           ConsentStore consentStore, ConfigStore configStore,
                           ScheduleMechanisms scheduleMechanisms, AtomicFlag networkInUse) {
        this.triggerRegistry = triggerRegistry;
        this.repository = taskRepository;
        this.taskStore = taskStore;
        this.constants = taskConstants;
        this.context = executionContext;
        this.dataSource = taskDataSource;
        this.consentStore = consentStore;
        this.configStore = configStore;
        this.scheduleMechanisms = scheduleMechanisms;
        this.networkInUse = networkInUse;
    }
    
    /**
     * Unsatisfied triggers give WAITING_FOR_TRIGGERS; with them satisfied, a true isExecuting
     * gives EXECUTE_IMMEDIATELY_IGNORE_DELAY, isImmediatelyRunnable gives EXECUTE_IMMEDIATELY, and
     * anything else gives EXECUTE_LATER.
     */
    public final ExecutionState resolveTriggered(Task task, boolean isExecuting) {
        if (!triggerRegistry.areTriggersSatisfied(task)) {
            return ExecutionState.WAITING_FOR_TRIGGERS;
        }
        
        boolean triggersSatisfied = triggerRegistry.areTriggersSatisfied(task);
        if (triggersSatisfied && isExecuting) {
            return ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY;
        }
        
        if (isImmediatelyRunnable(task)) {
            return ExecutionState.EXECUTE_IMMEDIATELY;
        }
        
        return ExecutionState.EXECUTE_LATER;
    }
    
    public final ExecutionState getExecutionState(Task task, boolean isTriggered) {
        synchronized (lock) {
            // Computed before every other check from the mechanism matching the schedule; later it
            // decides between scheduling and running.
            boolean isReady = scheduleMechanisms.getMechanism(task.schedule).isReadyForNextExecution(task.schedule);
            
            boolean isConfigured = configStore.isReady();
            if (!isConfigured) {
                return ExecutionState.DO_NOTHING;
            }
            
            boolean isCompleted = taskStore.containsId(task.taskId);
            if (isCompleted) {
                return ExecutionState.DO_NOTHING;
            }
            
            // A manually executed task is never treated as deleted; any other task counts as
            // deleted once the repository no longer finds it by name.
            boolean isDeleted = !task.schedule.getManualExecution() && repository.findByName(task.name) == null;
            if (isDeleted) {
                return ExecutionState.DO_NOTHING;
            }
            
            // Checked only when the schedule requires consent; this is the one check that returns
            // DO_NOT_HAVE_CONSENT rather than DO_NOTHING.
            boolean hasConsent = !task.schedule.getConsentRequired() || consentStore.hasConsent();
            if (!hasConsent) {
                return ExecutionState.DO_NOT_HAVE_CONSENT;
            }
            
            // Stops at the first stored job result with this task's id; one match is enough to
            // treat the task as processed.
            Iterator<JobResult> results = dataSource.getAll().iterator();
            boolean isProcessed = false;
            while (results.hasNext()) {
                JobResult result = results.next();
                if (task.taskId == result.getTaskId()) {
                    isProcessed = true;
                    break;
                }
            }
            
            if (isProcessed) {
                return ExecutionState.DO_NOTHING;
            }
            
            if (scheduleMechanisms.getMechanism(task.schedule).hasRunMaximumTimes(task.schedule)) {
                return ExecutionState.DO_NOTHING;
            }
            
            boolean networkBusy = networkInUse.flag.get();
            
            // Network-intensive tasks do not run while the flag is set
            boolean networkIntensive = task.isNetworkIntensive;
            // Example: a network intensive task with the flag set gives DO_NOTHING; a task that is
            // not network intensive passes whatever the flag holds.
            boolean canRun = !networkIntensive || !networkBusy;
            
            if (!canRun) {
                return ExecutionState.DO_NOTHING;
            }
            
            // Triggered calls leave here and skip the scheduling, short-delay and backoff checks
            // below; isReady is passed on as isExecuting.
            if (isTriggered) {
                return resolveTriggered(task, isReady);
            }
            
            boolean shouldSchedule = !isReady && !isShortDelayed(task);
            if (shouldSchedule) {
                boolean hasStarted = task.schedule.getHasStarted();
                boolean inPipeline = task.isScheduledInPipeline;
                
                // Example: a task that has not started gives SCHEDULE; a started task already in
                // the pipeline gives DO_NOTHING.
                if (!hasStarted || !inPipeline) {
                    return ExecutionState.SCHEDULE;
                }
                return ExecutionState.DO_NOTHING;
            }
            
            // Reached only by ready or short-delayed tasks, so backoff timing applies just to
            // tasks that would otherwise run.
            boolean isBackingOff = isBackingOff(task);
            if (isBackingOff) {
                return ExecutionState.DO_NOTHING;
            }
            
            boolean triggersSatisfied = triggerRegistry.areTriggersSatisfied(task);
            if (!triggersSatisfied) {
                return ExecutionState.WAITING_FOR_TRIGGERS;
            }
            
            triggersSatisfied = triggerRegistry.areTriggersSatisfied(task);
            // A ready task with satisfied triggers runs at once, ignoring any delay; otherwise
            // isImmediatelyRunnable picks between now and later.
            if (triggersSatisfied && isReady) {
                return ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY;
            }
            
            if (isImmediatelyRunnable(task)) {
                return ExecutionState.EXECUTE_IMMEDIATELY;
            }
            
            return ExecutionState.EXECUTE_LATER;
        }
    }
}
