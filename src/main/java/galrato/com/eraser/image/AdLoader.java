/*
 * Static holder of asset path lists for the editing tools. Lists with a fixed count (blur icons,
 * splash, flare, popular, text patterns) are generated by fill from a format string. Frames and
 * backgrounds are copied from StickerRepository, so prepareFrames and prepareBackgrounds must run
 * after it holds "square_frame" and "pattern1" to "pattern8". Every list is cleared before it is
 * refilled, so a repeated call gives the same contents, not duplicates. The ratio tables are fixed
 * and handed out as shared objects.
 */
package galrato.com.eraser.image;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.data.StickerRepository;
import galrato.com.eraser.model.RatioItem;

/**
 * The app's constants: the folder under Pictures that saved images go to, and the asset path
 * lists of the tool panels. Each list is refilled in place by its prepare method, since adapters
 * and SharedState hold the list itself.
 */
public class AdLoader {

    public static final String FOLDER_NAME = "PhotoEraser";

    /** The folder of the bag icons that StickerBagIcons lists. */
    public static String basePath = StickerBagIcons.baseDir;

    /** Opacity of the sticker last added or edited, which OpacityFragment starts from. */
    public static int stickerOpacity;
    /** The same value under the name LibraryFragment writes; OpacityFragment reads stickerOpacity. */
    public static int opacity;

    /** Thumbnails of the blur frames; position i shows frame i + 1 of BlurShapeView. */
    public static final ArrayList<String> blurItems = new ArrayList<>();
    /**
     * Six splash paths and six flare paths, both filled by load.
     */
    public static final ArrayList<String> splashPaths = new ArrayList<>();
    public static final ArrayList<String> flarePaths = new ArrayList<>();
    /** Thumbnails of the square frames, index for index with the "square_frame" list. */
    public static final ArrayList<String> frameList = new ArrayList<>();
    /** Icons of the five popular presets, in the order of SquareFragment's modes 0 to 4. */
    public static final ArrayList<String> popularList = new ArrayList<>();
    /** Square backgrounds: the photo icon first, then the first pattern of groups 1 to 8. */
    public static final ArrayList<String> backgroundList = new ArrayList<>();
    /** Text patterns, and their thumbnails index for index. */
    public static final ArrayList<String> patterns = new ArrayList<>();
    public static final ArrayList<String> patternThumbs = new ArrayList<>();

    /** Width:height pairs from 1:2 to 2:1, in the order RatioTabFragment and MirrorFragment map. */
    private static final int[][] RATIOS = {{1, 2}, {9, 16}, {2, 3}, {3, 4}, {4, 5}, {1, 1},
            {5, 4}, {4, 3}, {3, 2}, {16, 9}, {2, 1}};

    /**
     * Crop ratios. ratioX 0 fits the image, 100 crops a circle and 1000 is free; the type names
     * the app whose logo is shown.
     */
    private static final List<RatioItem> RATIO_LIST = Arrays.asList(
            new RatioItem("Original", "", 0, 0),
            new RatioItem("Free", "", 1000, 1000),
            new RatioItem("Circle", "", 100, 100),
            new RatioItem("1:1", "Ins", 1, 1),
            new RatioItem("4:5", "Ins", 4, 5),
            new RatioItem("16:9", "Youtube", 16, 9),
            new RatioItem("Cover", "Fb", 205, 78),
            new RatioItem("Header", "Twitter", 3, 1),
            new RatioItem("3:4", "", 3, 4),
            new RatioItem("4:3", "", 4, 3),
            new RatioItem("2:3", "", 2, 3),
            new RatioItem("3:2", "", 3, 2),
            new RatioItem("9:16", "", 9, 16));

    /**
     * Refills list with format applied to 1..count, e.g. "flare/flare_%d.png" and 2 give
     * "flare/flare_1.png" and "flare/flare_2.png".
     */
    static void fill(ArrayList<String> list, String format, int count) {
        // Clearing first makes a repeated call replace the list instead of appending to it.
        list.clear();
        for (int i = 1; i <= count; i++) {
            // Locale.US keeps the digits ASCII on every device, so the paths match the asset names
            // in any locale.
            list.add(String.format(Locale.US, format, i));
        }
    }

    public static void prepare() {
        // Blur thumbnails blur/blur_icon/1.png to 6.png.
        fill(blurItems, "blur/blur_icon/%d.png", 6);
    }

    /**
     * Fills the lists of fixed paths (splash, flares, popular presets, text patterns) ahead of
     * their panels.
     */
    public static void preload() {
        // The three calls fill separate lists, so their order does not matter.
        load();
        preparePopular();
        initPatterns();
    }

    public static void load() {
        fill(splashPaths, "splash/splash_%d.png", 6);
        fill(flarePaths, "flare/flare_%d.png", 6);
    }

    /** Reads the frames from the asset store, which FunctionActivity fills. */
    public static void prepareFrames() {
        frameList.clear();
        // addAll copies into the existing list, so anyone holding frameList sees the new frames.
        frameList.addAll(StickerRepository.get("square_frame"));
    }

    public static void preparePopular() {
        fill(popularList, "square_bg/popular/popular_%d.png", 5);
    }

    /** Reads the pattern groups from the asset store, which FunctionActivity fills. */
    public static void prepareBackgrounds() {
        backgroundList.clear();
        // The photo icon at index 0 puts pattern group i at index i; for example, group 3 sits at
        // index 3.
        backgroundList.add("square_bg/icon/photo.png");
        for (int i = 1; i <= 8; i++) {
            // Only the first entry of each group is used, so an empty group fails here.
            backgroundList.add(StickerRepository.get("pattern" + i).get(0));
        }
    }

    public static void initPatterns() {
        fill(patterns, "text/pattern/pattern_%d.jpg", 8);
        // Both lists use the same numbers 1 to 8, so patterns.get(i) and patternThumbs.get(i) are
        // the same pattern.
        fill(patternThumbs, "text/pattern/thumb/pattern_%d.jpg", 8);
    }

    public static int[][] getRatios() {
        // Returns the shared array itself; writing into it changes the ratios for every later
        // caller, PathProcess included.
        return RATIOS;
    }

    public static List<RatioItem> getRatioList() {
        // Arrays.asList is fixed-size, so add or remove on this list throws
        // UnsupportedOperationException.
        return RATIO_LIST;
    }
}
