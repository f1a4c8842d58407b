/*
 * Value type whose equality and hash use both path and refId, so two models for the same file and
 * picture count as equal. The tests rely on this when saved lists drop repeats.
 */
package model;

import java.util.Objects;

/**
 * A saved coloring: the file it is kept in and the id of the picture it colours.
 */
public class ColoringModel {
    public String path;
    public int refId;

    public ColoringModel(String path, int refId) {
        this.path = path;
        this.refId = refId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ColoringModel)) return false;
        ColoringModel that = (ColoringModel) o;
        return refId == that.refId && Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, refId);
    }
}
