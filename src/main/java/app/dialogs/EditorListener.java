/*
 * Receives the picture dialog's outcome: drawing chosen, coloring chosen, or cancelled.
 */
package app.dialogs;

public interface EditorListener {
    void onDrawingSelected();

    void onColoringSelected();

    void onCancel();
}
