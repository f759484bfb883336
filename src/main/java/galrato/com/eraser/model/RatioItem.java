/*
 * Carries a crop ratio's label, logo type and two side values, all fixed at construction. Callers
 * read them back through the getters and check the width value for the special cases.
 */
package galrato.com.eraser.model;

/**
 * One crop ratio: its label, the app whose logo it shows ("Ins", "Fb", "Youtube", "Twitter" or
 * none) and its width:height. Width 0, 100 and 1000 stand for fit image, circle and free.
 */
public class RatioItem {

    private final String name;
    private final String type;
    private final float ratioX;
    private final float ratioY;

    public RatioItem(String name, String type, float ratioX, float ratioY) {
        this.name = name;
        this.type = type;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public float getRatioX() {
        return ratioX;
    }

    public float getRatioY() {
        return ratioY;
    }

    /**
     * Returns the same value as getRatioX, just as getRatioHeight returns the same value as
     * getRatioY.
     */
    public float getRatioWidth() {
        return ratioX;
    }

    public float getRatioHeight() {
        return ratioY;
    }
}
