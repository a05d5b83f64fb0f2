package meteor.test.and.grade.internet.connection.speed.listeners;

/**
 * Marks the screen that asks for and keeps the location permission.
 */
public interface PermissionListener {
}
