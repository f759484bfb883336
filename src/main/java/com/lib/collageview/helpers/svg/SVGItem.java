/*
 * Holds a template's view-box size and its slot polygons, and turns any polygon into a pixel Path
 * scaled to the area it is drawn in. The item also travels between components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same order: width, height, shape count,
 * then each float array.
 */
package com.lib.collageview.helpers.svg;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A collage template's layout as read from its SVG file: the view box and one polygon per photo
 * slot, each as x0,y0,x1,y1,... in view-box units.
 */
public class SVGItem implements Parcelable {

    public final float width;
    public final float height;
    /**
     * Each array needs an even length of at least two, since getPath reads p[0], p[1] and then
     * whole pairs.
     */
    public final List<float[]> shapes = new ArrayList<>();

    public SVGItem(float width, float height) {
        this.width = width;
        this.height = height;
    }

    protected SVGItem(Parcel in) {
        this(in.readFloat(), in.readFloat());
        for (int n = in.readInt(); n > 0; n--) {
            shapes.add(in.createFloatArray());
        }
    }

    /**
     * The outline of slot index scaled from the view box to an area of w x h pixels.
     */
    public Path getPath(int index, float w, float h) {
        float[] p = shapes.get(index);
        Path path = new Path();
        // Each coordinate is scaled by target size over view-box size: with a 100 x 50 view box
        // drawn at 400 x 200, the point (10, 5) lands at (40, 20).
        path.moveTo(p[0] * w / width, p[1] * h / height);
        for (int i = 2; i < p.length; i += 2) {
            path.lineTo(p[i] * w / width, p[i + 1] * h / height);
        }
        path.close();
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeInt(shapes.size());
        for (float[] shape : shapes) {
            dest.writeFloatArray(shape);
        }
    }

    public static final Creator<SVGItem> CREATOR = new Creator<SVGItem>() {
        @Override
        public SVGItem createFromParcel(Parcel in) {
            return new SVGItem(in);
        }

        @Override
        public SVGItem[] newArray(int size) {
            return new SVGItem[size];
        }
    };
}
