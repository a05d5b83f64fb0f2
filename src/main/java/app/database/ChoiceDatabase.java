package app.database;

/**
 * The store of the user's app choices (table app_choice).
 */
public interface ChoiceDatabase {
}
