package app.sdk.core.holder.model.cell;

/**
 * Where a cell record comes from. Nothing reads any yet.
 */
public final class CellSource {
}
