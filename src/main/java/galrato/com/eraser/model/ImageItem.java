/*
 * Holds one picture's title, path, size and add time, fixed when it is built. Beside them are
 * three public fields that callers set afterwards: the day label, the first-of-day flag and the
 * selection.
 */
package galrato.com.eraser.model;

/**
 * A saved picture as the studio lists it: its MediaStore row, and whether the user selected it.
 */
public class ImageItem {

    private final String title;
    private final String path;
    private final int size;
    private final long dateAdded;
    /** The day it was saved, as the studio shows it. */
    public String formattedDate;
    /** True for the newest picture of its day. */
    public boolean isFirstOfDay;
    /**
     * Read and written both directly and through isSelected and setSelected; it starts false.
     */
    public boolean selected;

    public ImageItem(String title, String path, int size, long dateAdded) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.dateAdded = dateAdded;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
