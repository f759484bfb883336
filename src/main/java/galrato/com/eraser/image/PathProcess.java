/*
 * The 2D and 3D thumbnail lists are filled in place by AdLoader.fill. ratios and frames are
 * references taken from AdLoader and StickerRepository when their load methods run, so getRatios
 * and frames are null until loadRatios and loadFrames are called.
 */
package galrato.com.eraser.image;

import java.util.ArrayList;

import app.data.StickerRepository;

/**
 * The mirror screen's lists: thumbnails of its 15 2D and 24 3D layouts, its ratios and its
 * frames.
 */
public class PathProcess {

    public static final ArrayList<String> paths2D = new ArrayList<>();
    public static final ArrayList<String> paths3D = new ArrayList<>();
    /**
     * Unlike the final lists, this field is replaced by the repository's own list rather than
     * filled with a copy.
     */
    public static ArrayList<String> frames;
    private static int[][] ratios;

    public static void loadMirror2D() {
        AdLoader.fill(paths2D, "mirror/2d/mirror_%d.png", 15);
    }

    public static void loadMirror3D() {
        AdLoader.fill(paths3D, "mirror/3d/mirror_%d.png", 24);
    }

    public static void loadRatios() {
        // Holds the same array AdLoader returns, not a copy.
        ratios = AdLoader.getRatios();
    }

    /** Reads the frames from the asset store, which FunctionActivity fills. */
    public static void loadFrames() {
        frames = StickerRepository.get("square_frame");
    }

    public static int[][] getRatios() {
        return ratios;
    }
}
