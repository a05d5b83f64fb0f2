/*
 * An immutable pair of an app name and the position chosen for it, set once by the constructor.
 */
package app.performance.ui;

/**
 * A stored app_choice row: an app's name and its chosen position.
 */
public class ChoiceRow {
    public final String name;
    public final int position;

    public ChoiceRow(String name, int position) {
        this.name = name;
        this.position = position;
    }
}
