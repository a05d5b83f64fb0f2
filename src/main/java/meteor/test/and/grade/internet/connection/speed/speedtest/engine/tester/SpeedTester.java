package meteor.test.and.grade.internet.connection.speed.speedtest.engine.tester;

/**
 * The app's speed tester; its tests join with the speed-test screen.
 */
public final class SpeedTester {
}
