/*
 * Registers one PhoneStateListener per TelephonyManager on a dedicated HandlerThread and
 * unregisters them on stop. Subclasses supply the listener, the event mask, the thread name and a
 * cleanup hook for each manager. The started flag lets only one of several start() calls register
 * and only a matching stop() undo it. Registration runs on the handler thread under listenerMap's
 * lock, which stop() also takes, so the two never interleave. The thread starts in the
 * constructor, quits in stop(), and is recreated on the next start().
 */
package telephony.monitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.core.identity.ClientIdentity;
import sdk.collection.core.device.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PhoneMonitorBase implements Monitor {

    /**
     * Flips false to true in start() and true to false in stop(). Repeated calls of either are
     * ignored.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Guarded by synchronizing on the map itself. It holds only non-null listeners.
     */
    public final Map<TelephonyManager, PhoneStateListener> listenerMap = new HashMap<>();

    /**
     * Re-fetched on every start(), so managers present at that moment are the ones registered.
     */
    public List<TelephonyManager> telephonyManagers = new ArrayList<>();

    public HandlerThread thread;

    public PhoneMonitorBase() {
        // getThreadName() runs from this constructor before subclass fields are set, so overrides
        // must not depend on them.
        thread = new HandlerThread(getThreadName());
        thread.start();
    }

    /**
     * Returning null skips that manager.
     */
    public abstract PhoneStateListener createListener(TelephonyManager telephonyManager);

    public abstract int getListenEvents();

    public abstract String getThreadName();

    public abstract void onStopListening(TelephonyManager telephonyManager);

    @Override
    public void start() {
        if (started.compareAndSet(false, true)) {
            telephonyManagers = DeviceManager.INSTANCE.getTelephonyManagers(ClientIdentity.appContext);

            // The thread may have quit in stop(), which lets it go, so start a fresh one
            if (thread == null || thread.getLooper() == null) {
                thread = new HandlerThread(getThreadName());
                thread.start();
            }

            // Listeners are created on the handler thread, so a PhoneStateListener built with the
            // default constructor delivers its callbacks on that thread's looper.
            new Handler(thread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Under the map's lock, as stop() reads it: a stop() that came first leaves
                    // nothing to register, a later one waits and unregisters all.
                    synchronized (listenerMap) {
                        if (!started.get()) {
                            return;
                        }
                        for (final TelephonyManager telephonyManager : telephonyManagers) {
                            PhoneStateListener listener = createListener(telephonyManager);
                            if (listener != null) {
                                telephonyManager.listen(listener, getListenEvents());
                                listenerMap.put(telephonyManager, listener);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void stop() {
        if (started.compareAndSet(true, false)) {
            if (thread != null) {
                // quit() drops messages still queued, so a registration posted but not yet run is
                // discarded.
                thread.quit();
                thread = null;
            }
            synchronized (listenerMap) {
                for (Map.Entry<TelephonyManager, PhoneStateListener> entry : listenerMap.entrySet()) {
                    TelephonyManager telephonyManager = entry.getKey();
                    PhoneStateListener phoneStateListener = entry.getValue();
                    if (telephonyManager != null && phoneStateListener != null) {
                        // LISTEN_NONE unregisters the listener from all events.
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    }
                    if (telephonyManager != null) {
                        onStopListening(telephonyManager);
                    }
                }
                // Emptied so the next start() registers fresh listeners without duplicates.
                listenerMap.clear();
            }
        }
    }
}
