package meteor.test.and.grade.internet.connection.speed.listeners;

/**
 * Marks the screen that keeps the connection state (MainActivity.connectionState).
 */
public interface ConnectionStateListener {
}
