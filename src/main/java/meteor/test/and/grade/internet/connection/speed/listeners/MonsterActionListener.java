/*
 * Callbacks for taps on the monster and its close button, and for a chosen star rating.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

/**
 * Told of the user's actions on the monster (the hint character) and its rate dialog.
 */
public interface MonsterActionListener {
    void onMonsterClicked();

    void onMonsterClosed();

    void onRatingSelected(int rating);
}
