/*
 * Callback with one method that takes no arguments, called to report that some work has finished.
 */
package app.passport;

public interface FinishCallback {
    void onFinished();
}
