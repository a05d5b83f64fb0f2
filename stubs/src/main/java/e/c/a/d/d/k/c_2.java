// Stand-in for play services' GoogleApiClient: connecting calls the connection callbacks on the main thread; nothing remote.
package e.c.a.d.d.k;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class c_2 {
    /** Connection callbacks: b connected, a suspended. */
    public interface b {
        void b(Bundle connectionHint);

        void a(int cause);
    }

    /** Connection failure listener. */
    public interface c_3 {
        void a(e.c.a.d.d.b result);
    }

    /** The builder: l the connection callbacks, m the failure listeners. */
    public static final class a {
        public final Context context;
        public final List<b> l = new ArrayList<>();
        public final List<c_3> m = new ArrayList<>();

        public a(Context context) {
            this.context = context;
        }

        /** Adds an API. */
        public a a(e.c.a.d.d.k.a api) {
            return this;
        }

        /** Builds the client. */
        public c_2 a() {
            return new c_2(this);
        }
    }

    public final Context context;
    private final List<b> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    public boolean connected;

    private c_2(a builder) {
        this.context = builder.context;
        this.callbacks = new ArrayList<>(builder.l);
    }

    /** Connects. */
    public void a() {
        handler.post(() -> {
            if (connected) return;
            connected = true;
            for (b callback : callbacks) {
                callback.b(null);
            }
        });
    }

    /** Disconnects. */
    public void b() {
        connected = false;
    }
}
