package galrato.com.eraser.image;

import java.util.ArrayList;

/**
 * State the square screen shares with its panels.
 */
public class SharedState {

    /** The square background panel's first list: AdLoader.backgroundList itself. */
    public static final ArrayList<String> colorItems = AdLoader.backgroundList;
    /**
     * The sticker opacity under the name SquareFragment writes; OpacityFragment reads
     * AdLoader.stickerOpacity.
     */
    public static int stickerAlpha;
}
