/*
 * Callback that DialogHelper runs when the creation viewer is closed, or when the image it opened
 * on is deleted with ads enabled.
 */
package app.dialogs;

public interface DialogCallback {
    void onCompleted();
}
