/*
 * Lazily created singleton around one SharedPreferences. init must run first, because getInstance
 * and removeLegacyKeys use the instance without a null check. Writes use apply, so callers do not
 * wait for the disk.
 */
package galrato.com.eraser.image;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. init runs in the splash screen, before any reader.
 */
public class PrefsManager {

    private static final String PREFS_NAME = "eraser_prefs";
    private static PrefsManager instance;

    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        // Keeps the application context, so an activity passed to init is not held.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Later calls to init are ignored; the first context is the one kept.
        if (instance == null) {
            instance = new PrefsManager(context);
        }
    }

    /**
     * Drops the collage's saved settings (blur, margin, corner round, text background), so the
     * next collage starts from the defaults.
     */
    public static void removeLegacyKeys() {
        // One editor applies all four removals together.
        instance.prefs.edit().remove("KEY_RADIUS_BLUR").remove("KEY_MARGIN_SIZE")
                .remove("KEY_ROUND_SIZE").remove("KEY_BG_COLOR_TEXT").apply();
    }

    public static PrefsManager getInstance() {
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory values at once, so a getInt right after sees the new value.
        prefs.edit().putInt(key, value).apply();
    }
}
