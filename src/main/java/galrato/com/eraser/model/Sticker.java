package galrato.com.eraser.model;

/**
 * One sticker of the catalog: its file name, which restarts in every category, and its category.
 */
public class Sticker {

    private final String fileName;
    private final int type;

    public Sticker(String fileName, int type) {
        this.fileName = fileName;
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public int getType() {
        return type;
    }
}
