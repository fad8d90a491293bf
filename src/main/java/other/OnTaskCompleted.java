/*
 * Callback with no arguments, run once a task finishes.
 */
package other;

public interface OnTaskCompleted {
    void onTaskCompleted();
}
