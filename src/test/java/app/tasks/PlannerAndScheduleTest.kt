/*
 * Tests the task planner and the two schedule mechanisms taken from SdkComponents. The task helper
 * builds a Task with triggers from the trigger factory and inserts it into the task repository,
 * where the planner finds it. getExecutionState is checked against config, schedule, triggers,
 * repeat count, stored results and consent in turn. Backoff is checked by hours since the first
 * execution and by Wi-Fi. The schedule mechanisms' next execution times are checked with worked
 * numbers.
 */
package app.tasks

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.schedule.IntervalScheduleMechanism
import app.schedule.PeriodicScheduleMechanism
import app.monitor.storage.TaskConstants
import app.sdk.holder.SdkComponents
import app.sdk.job.JobResult
import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.domain.schedule.Schedule
import com.raltatia.sdk.domain.task.ExecutionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class PlannerAndScheduleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sdk = SdkComponents
    private val hour = 3_600_000L

    /**
     * By default the id is the name's hash, so tasks with the same name share an id. mapNotNull
     * drops trigger types the factory returns null for.
     */
    private fun task(
        name: String, schedule: Schedule, triggers: List<TriggerType> = emptyList(), id: Long = name.hashCode().toLong()
    ) = Task(
        id, name, null, triggers.mapNotNull(sdk.triggerFactory::createTrigger), emptyList(), schedule, emptyList(),
        sdk.resultRepository, monitor.MeasurementRegistry(), sdk.consentStore, rescheduleOnFailFromThisTaskOnwards = ""
    ).also { sdk.taskRepository.insert(it) }

    /**
     * An hourly schedule due now; a repeat count of -1 means no limit, as the interval test below
     * shows.
     */
    private fun dueNow(repeatCount: Int = -1, consent: Boolean = true) = Schedule(
        repeatPeriodInMillis = hour, repeatCount = repeatCount, consentRequired = consent,
        scheduleExecutionTime = System.currentTimeMillis()
    )

    @Test
    fun thePlannerDecidesInOrder() {
        val planner = sdk.planner
        sdk.consentStore.setConsent(true)
        val due = task("due", dueNow())
        // With consent given, a loaded config and a due time of now, the task runs at once.
        assertEquals(ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, planner.getExecutionState(due, false))

        sdk.configRepository.reset()
        // Without a config the planner does nothing; the config is loaded again right after, so
        // the later checks have one.
        assertEquals(ExecutionState.DO_NOTHING, planner.getExecutionState(due, false))
        sdk.configRepository.load()

        val later = task("later", dueNow().copy(scheduleExecutionTime = System.currentTimeMillis() + hour))
        assertEquals(ExecutionState.SCHEDULE, planner.getExecutionState(later, false))
        val waiting = task("waiting", dueNow(), listOf(TriggerType.POWER_CONNECTED))
        // A due task with a trigger waits for that trigger instead of running.
        assertEquals(ExecutionState.WAITING_FOR_TRIGGERS, planner.getExecutionState(waiting, false))
        val done = task("done", dueNow(repeatCount = 2).copy(currentExecutionCount = 2))
        // currentExecutionCount has reached repeatCount (2 of 2), so nothing is left to do.
        assertEquals(ExecutionState.DO_NOTHING, planner.getExecutionState(done, false))

        sdk.resultRepository.insert(JobResult("UPDATE_CONFIG").apply { taskId = due.taskId; taskName = due.name })
        // Once an UPDATE_CONFIG result stored for the due task exists, the planner no longer runs
        // that task.
        assertEquals(ExecutionState.DO_NOTHING, planner.getExecutionState(due, false))

        sdk.consentStore.setConsent(false)
        // With consent withdrawn, a task that requires it reports the missing consent, while a
        // task that does not still runs at once.
        assertEquals(ExecutionState.DO_NOT_HAVE_CONSENT, planner.getExecutionState(task("consent", dueNow()), false))
        val free = task("free", dueNow(consent = false))
        assertEquals(ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, planner.getExecutionState(free, false))

        // Both delays under 30 s count as short; exactly 30 s does not.
        assertTrue(planner.isShortDelayed(task("short", Schedule(initialDelayInMillis = 29_999, repeatPeriodInMillis = 29_999))))
        // The initial delay is still under 30 s, but a repeat period of exactly 30,000 ms is
        // enough to make the task not short.
        assertFalse(planner.isShortDelayed(task("long", Schedule(initialDelayInMillis = 29_999, repeatPeriodInMillis = 30_000))))
    }

    @Test
    fun backoffEndsAfter12HoursWithWifiAndTrigger42WithWifiAnd72Always() {
        val planner = sdk.planner
        // Sets the starting time the given number of hours back, with backoff on.
        fun startedHoursAgo(hours: Long) = task(
            "backoff", Schedule(backoffEnabled = true, startingExecutionTime = System.currentTimeMillis() - hours * hour)
        )
        fun wifi(connected: Boolean) {
            val manager = app.getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            if (connected) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            // Gives the active network a Wi-Fi transport when connected, and no transport
            // otherwise.
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        }
        // The app is in the background (no screen shown), so the backoff's trigger is met.
        wifi(true)
        assertTrue(planner.isBackingOff(startedHoursAgo(11)))
        // With Wi-Fi, backoff has ended after 13 hours but not after 11.
        assertFalse(planner.isBackingOff(startedHoursAgo(13)))
        wifi(false)
        assertTrue(planner.isBackingOff(startedHoursAgo(13)))
        assertTrue(planner.isBackingOff(startedHoursAgo(43)))
        // Without Wi-Fi, backoff holds at 13 and 43 hours and ends by 73.
        assertFalse(planner.isBackingOff(startedHoursAgo(73)))
        wifi(true)
        // With Wi-Fi again, 43 hours is past the Wi-Fi limit, so backoff has ended.
        assertFalse(planner.isBackingOff(startedHoursAgo(43)))
        // A task that never started stays in backoff.
        assertTrue(planner.isBackingOff(task("never", Schedule(backoffEnabled = true))))
    }

    @Test
    fun reschedulingByIntervalAndByPeriod() {
        val now = System.currentTimeMillis()
        val interval = IntervalScheduleMechanism(TaskConstants())
        // The last run was 5 s ago with a 60 s period, so the next run is now + 55,000 ms; the
        // execution count passed in is kept.
        val next = interval.getNextSchedule(Schedule(repeatPeriodInMillis = 60_000, repeatCount = 3), 1, now - 5_000)
        assertEquals(now + 55_000, next.scheduleExecutionTime)
        assertEquals(1, next.currentExecutionCount)
        assertFalse(interval.hasRunMaximumTimes(next))
        assertTrue(interval.hasRunMaximumTimes(next.copy(currentExecutionCount = 3)))
        // 1 of 3 runs is not the maximum and 3 of 3 is, while a repeat count of -1 never reaches a
        // maximum, even at 99 runs.
        assertFalse(interval.hasRunMaximumTimes(next.copy(repeatCount = -1, currentExecutionCount = 99)))

        // Periodic slots stay anchored to when the task was added: missed slots are skipped...
        val periodic = PeriodicScheduleMechanism(TaskConstants())
        // Added 10.5 minutes ago, the slots fall at whole minutes after that time, so the next one
        // after now is added + 11 minutes, 30 s away.
        val added = now - 10 * 60_000 - 30_000
        val schedule = Schedule(repeatPeriodInMillis = 60_000, timeAddedInMillis = added, scheduleType =
            com.raltatia.sdk.domain.schedule.ScheduleType.PERIODIC)
        val skipped = periodic.getNextSchedule(schedule, 2, now)
        assertEquals(added + 11 * 60_000, skipped.scheduleExecutionTime)
        assertEquals(2, skipped.currentExecutionCount)
        // ...and the spacing delay after the last run is kept.
        val spaced = periodic.getNextSchedule(schedule.copy(spacingDelayInMillis = 45_000), 2, now)
        // The next slot is only 30 s away, which is less than the 45 s spacing, so the run is
        // placed 45 s after now instead.
        assertEquals(now + 45_000, spaced.scheduleExecutionTime)
    }
}
