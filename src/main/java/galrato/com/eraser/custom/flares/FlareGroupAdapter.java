package galrato.com.eraser.custom.flares;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;

import galrato.com.eraser.image.AdLoader;

/**
 * The flare catalog: one flare per thumbnail in AdLoader.flarePaths (AdLoader.load() must have
 * run), so list positions match. Each takes its own hue and spacing of ghosts.
 */
public class FlareGroupAdapter {

    private final ArrayList<FlareItem> flares = new ArrayList<>();

    public FlareGroupAdapter(Context context) {
        int count = AdLoader.flarePaths.size();
        for (int i = 0; i < count; i++) {
            int color = Color.HSVToColor(170, new float[]{360f * i / count, 0.5f, 1f});
            float step = 0.5f + 0.1f * (i % 4);
            flares.add(new FlareGroupItem(color, new FlareItem(step, 0.04f, color),
                    new FlareItem(2 * step, 0.09f, color), new FlareItem(3 * step, 0.05f, color),
                    new FlareItem(2f, 0.14f, color)));
        }
    }

    public int getCount() {
        return flares.size();
    }

    public FlareItem getFlare(int position) {
        return flares.get(position);
    }
}
