/*
 * start() drives TaskSdkService through Robolectric's service controller for one command.
 * runSent() replays the service starts the app has queued, then waits on a Probe whose successful
 * run shows the earlier commands finished, repeating while new starts appear. takeSent() only
 * collects the commands from the queued intents without running them. Probe is Parcelable so it
 * can ride in the service intent.
 */
package app.command;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.raltatia.sdk.data.task.TaskSdkService;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs the commands sent to TaskSdkService as Android would start the service, and waits for them. */
public final class Commands {
    private Commands() {
    }

    /** A retryable command that counts its runs; told to, it fails on its first. */
    public static final class Probe implements JobCallback {
        /**
         * Counted down only by a run that does not throw, so await() returning true means a run
         * succeeded.
         */
        public final CountDownLatch done = new CountDownLatch(1);
        public final AtomicInteger runs = new AtomicInteger();
        /**
         * Only this flag goes into the parcel, so a Probe rebuilt by CREATOR gets its own new
         * latch and counter.
         */
        private final boolean failFirst;

        public Probe(boolean failFirst) {
            this.failFirst = failFirst;
        }

        @Override
        public void run() {
            // With failFirst set, run 1 throws and run 2 counts down, so after one retry runs
            // reads 2.
            if (runs.incrementAndGet() == 1 && failFirst) throw new IllegalStateException("first run fails");
            done.countDown();
        }

        @Override
        public boolean isRetryable() {
            return true;
        }

        @Override
        public boolean getRetryable() {
            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(failFirst ? 1 : 0);
        }

        public static final Parcelable.Creator<Probe> CREATOR = new Parcelable.Creator<Probe>() {
            @Override
            public Probe createFromParcel(Parcel source) {
                return new Probe(source.readInt() != 0);
            }

            @Override
            public Probe[] newArray(int size) {
                return new Probe[size];
            }
        };
    }

    public static void start(Application app, JobCallback command) {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(TaskSdkService.class, TaskSdkService.createIntent(app, command)).create().startCommand(0, 1);
    }

    /** Runs every command sent so far, and those they send, until none is left. */
    public static void runSent(Application app) throws InterruptedException {
        // At most 20 rounds, so commands that keep starting more commands cannot loop forever;
        // after the last round it returns without failing.
        for (int round = 0; round < 20; round++) {
            boolean ran = false;
            Intent intent;
            // Empties the whole started-service queue, and intents for other services are taken
            // off and dropped.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (TaskSdkService.class.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildService(TaskSdkService.class, intent).create().startCommand(0, 1);
                    ran = true;
                }
            }
            // A round that started nothing ends the loop before any probe wait.
            if (!ran) return;
            // The service runs commands one at a time in order, so the probe's run follows theirs.
            final Probe probe = new Probe(false);
            start(app, probe);
            // A timeout after 10 seconds fails the test instead of hanging it.
            assertTrue("commands did not finish", probe.done.await(10, TimeUnit.SECONDS));
        }
    }

    /** The commands sent to TaskSdkService so far, taken off the started services. */
    @SuppressWarnings("deprecation")
    public static List<JobCallback> takeSent(Application app) {
        // Commands for other services are skipped, and an intent without the extra adds null.
        final List<JobCallback> sent = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (TaskSdkService.class.getName().equals(intent.getComponent().getClassName())) {
                sent.add(intent.getParcelableExtra(TaskSdkService.EXTRA_COMMAND));
            }
        }
        return sent;
    }
}
