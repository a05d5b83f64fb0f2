/*
 * Immutable record that pairs a CellSource with an optional id and name and its CellDetails, all
 * set once in the constructor.
 */
package model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sdk.core.holder.model.cell.CellDetails;
import app.sdk.core.holder.model.cell.CellSource;

/**
 * Holds a {@link CellSource} together with an id, a name and its details.
 */
public final class CellRecord {
    @NonNull public final CellDetails details;
    @Nullable public final String name;
    @Nullable public final String id;

    @NonNull public final CellSource source;
    /**
     * The type argument is not stored, and id and name may be null while source and details are
     * required.
     */
    public CellRecord(@NonNull CellSource source, @NonNull String type,
                      @Nullable String id,
                      @Nullable String name,
                      @NonNull CellDetails details) {
        this.source = source;
        this.id = id;
        this.name = name;
        this.details = details;
    }
}
