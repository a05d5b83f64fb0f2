/*
 * Bundles an Executor with a ConfigHolder into one holder whose two public final fields are set
 * once by the constructor.
 */
package app.forgetme;

import androidx.annotation.NonNull;

import app.monitor.storage.ConfigHolder;

import java.util.concurrent.Executor;

public final class TaskRunner {
    @NonNull public final Executor executor;
    @NonNull public final ConfigHolder configHolder;

    public TaskRunner(@NonNull Executor executor, @NonNull ConfigHolder configHolder) {
        this.executor = executor;
        this.configHolder = configHolder;
    }
}
