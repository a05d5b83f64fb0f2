package app.sdk.core.holder.model.cell;

/**
 * The details of a cell record. Nothing reads any yet.
 */
public final class CellDetails {
}
