package app.forgetme;

import androidx.annotation.NonNull;

import app.monitor.storage.ConfigHolder;

import java.util.concurrent.Executor;

/**
 * Pairs one executor with one ConfigHolder; both are fixed at construction.
 */
public final class TaskRunner {
    @NonNull public final Executor executor;
    @NonNull public final ConfigHolder pool;

    public TaskRunner(@NonNull Executor executor, @NonNull ConfigHolder pool) {
        this.executor = executor;
        this.pool = pool;
    }
}
