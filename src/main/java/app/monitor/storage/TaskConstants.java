/*
 * Empty class with no members; ExecutionPlanner and ExecutionContext only hold a reference to it.
 */
package app.monitor.storage;

public final class TaskConstants {}
