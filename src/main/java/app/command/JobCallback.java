/*
 * Declares a job callback that is Parcelable and Retryable and adds one run method.
 */
package app.command;

import android.os.Parcelable;

public interface JobCallback extends Parcelable, Retryable {
    void run();
}
