/*
 * Turns a 0..100 slider progress into the value range each image adjustment expects, always
 * through linear interpolation in mapProgress. Some ranges run backwards, so a higher progress
 * gives a lower value. Contrast and temperature switch ranges at 50, and at that point the value
 * stays continuous but the slope changes.
 */
package galrato.com.lib_filter.filter;

public class FilterRanges {

    public static float toSaturation(int progress) {
        return mapProgress(progress, 0.0f, 2.0f);
    }

    public static float toBrightness(int progress) {
        return mapProgress(progress, -0.2f, 0.2f);
    }

    public static float toContrast(int progress) {
        // Both ranges give exactly 1.0 at 50, so there is no jump. Progress 49 gives 0.996, and
        // each step above 50 adds 0.008 instead of 0.004.
        if (progress < 50) {
            return mapProgress(progress, 0.8f, 1.2f);
        } else {
            return mapProgress(progress, 0.6f, 1.4f);
        }
    }

    public static float toShadows(int progress) {
        return mapProgress(progress, -0.2f, 0.2f);
    }

    public static float toSharpness(int progress) {
        return mapProgress(progress, 0, 2.0f);
    }

    public static float toGamma(int progress) {
        // Reversed, so progress 0 gives 1.2 and progress 100 gives 0.8.
        return mapProgress(progress, 1.2f, 0.8f);
    }

    public static float toVignette(int progress) {
        return mapProgress(progress, 1, 0.0f);
    }

    public static float toHue(int progress) {
        return mapProgress(progress, 0, 360.0f);
    }

    public static float toVibrance(int progress) {
        return mapProgress(progress, 0, 2.0f);
    }

    public static float toClarity(int progress) {
        return mapProgress(progress, 0, 2.0f);
    }

    public static float toGrain(int progress) {
        return mapProgress(progress, 0, 1.0f);
    }

    public static float toTint(int progress) {
        return mapProgress(progress, -0.5f, 0.5f);
    }

    public static float toTemperature(int progress) {
        // Both ranges meet at 5000 at progress 50. Progress 49 gives 4980, and above 50 each step
        // adds 60 instead of 20.
        if (progress < 50) {
            return mapProgress(progress, 4000.0f, 6000.0f);
        } else {
            return mapProgress(progress, 2000.0f, 8000.0f);
        }
    }

    public static float toExposure(int progress) {
        return mapProgress(progress, -100f, 100f);
    }

    public static float toFade(int progress) {
        return mapProgress(progress, .75f, .3f);
    }

    // Maps a 0..100 progress value linearly onto the given range
    public static float mapProgress(int progress, float lowestValue, float highestValue) {
        // No clamping: progress outside 0..100 extrapolates past the range, so 120 on (0, 2) gives
        // 2.4.
        return (progress * (highestValue - lowestValue) / 100.0f + lowestValue);
    }
}
