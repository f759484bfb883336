/*
 * Lists the file names in baseDir once, sorted, into a shared list that loadBagIcons refills in
 * place. The names are relative to baseDir.
 */
package galrato.com.eraser.image;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The bag icons: background and frame patterns in one assets folder, listed once at start-up for
 * the pattern lists. Each name is a file in baseDir.
 */
public class StickerBagIcons {

    public static String baseDir = "bg/";
    public static final ArrayList<String> bagIconNames = new ArrayList<>();

    /**
     * Refills bagIconNames in place, sorted, since adapters hold the list itself.
     */
    public static void loadBagIcons(Context context) throws IOException {
        // AssetManager.list takes the folder without a trailing slash, so the last character is
        // cut: "bg/" becomes "bg". baseDir must therefore end with a single separator.
        String[] names = context.getAssets().list(baseDir.substring(0, baseDir.length() - 1));
        // Sorting uses String order, so "10.png" comes before "2.png".
        Arrays.sort(names);
        bagIconNames.clear();
        bagIconNames.addAll(Arrays.asList(names));
    }
}
