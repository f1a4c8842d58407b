/*
 * Immutable pair of drawable resource ids. The tests show DialogHelper's tool lists are built from
 * these pairs.
 */
package model;

/**
 * A tool button's two images: drawable ids for its selected and unselected states.
 */
public class ToolItem {
    public final int selected;
    public final int unselected;

    public ToolItem(int selected, int unselected) {
        this.selected = selected;
        this.unselected = unselected;
    }
}
