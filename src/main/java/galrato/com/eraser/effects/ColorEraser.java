/*
 * Holds only the PixelEraseListener interface, which is called with the coordinates of each
 * cleared pixel.
 */
package galrato.com.eraser.effects;

/**
 * Erasing by colour. The eraser screen clears the pixels itself (its auto tool's flood fill);
 * what it takes from here is the contract for hearing of each erased pixel.
 */
public class ColorEraser {

    public interface PixelEraseListener {
        void onPixelErased(int x, int y);
    }
}
