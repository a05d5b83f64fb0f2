package meteor.test.and.grade.internet.connection.speed.listeners;

/**
 * Marks the screen that hosts the tabs' fragments.
 */
public interface FragmentLifecycleListener {
}
