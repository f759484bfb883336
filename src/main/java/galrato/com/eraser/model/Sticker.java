/*
 * Pairs a sticker file name with the category number it belongs to; both are fixed once built.
 */
package galrato.com.eraser.model;

/**
 * One sticker of the catalog: its file name, which restarts in every category, and its category.
 */
public class Sticker {

    public final String fileName;
    public final int type;

    public Sticker(String fileName, int type) {
        this.fileName = fileName;
        this.type = type;
    }
}
