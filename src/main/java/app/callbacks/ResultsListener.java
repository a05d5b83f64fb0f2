package app.callbacks;

/**
 * A view of one result that its presenter keeps up to date.
 */
public interface ResultsListener {
}
