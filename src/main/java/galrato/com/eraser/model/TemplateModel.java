/*
 * Describes one collage template and can be passed between components as a Parcelable. The
 * constructor fixes type, id, size, name and path, while fileName, pictureName and svgItem stay
 * public and can be changed later. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package galrato.com.eraser.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lib.collageview.helpers.svg.SVGItem;

/**
 * One collage template as listed in the templates data file: its group (type), its number of
 * photos (size), the path of its layout and the names of its thumbnail and magazine picture.
 */
public class TemplateModel implements Parcelable {

    private final int type;
    private final int id;
    private final int size;
    private final String name;
    private final String path;
    public String fileName;
    public String pictureName;
    /** The parsed layout, set by TemplateLoader. */
    public SVGItem svgItem;

    public TemplateModel(int type, int id, int size, String name, String path, String fileName,
                         String pictureName) {
        this.type = type;
        this.id = id;
        this.size = size;
        this.name = name;
        this.path = path;
        this.fileName = fileName;
        this.pictureName = pictureName;
    }

    /**
     * Reads type, id, size, name, path, fileName and pictureName in exactly that order, then
     * svgItem, mirroring writeToParcel; reordering either side shifts every later value.
     */
    protected TemplateModel(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString(),
                in.readString(), in.readString());
        svgItem = in.readParcelable(SVGItem.class.getClassLoader());
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    /** A template holds one photo per slot, so its size is its photo count. */
    public int getPhotoCount() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public SVGItem getSvgItem() {
        return svgItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeInt(size);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(fileName);
        dest.writeString(pictureName);
        // Written last, so it must also be read last; a null svgItem is written as null and read
        // back as null.
        dest.writeParcelable(svgItem, flags);
    }

    /**
     * Parcel uses this to rebuild templates; newArray only allocates an empty array of the given
     * length.
     */
    public static final Creator<TemplateModel> CREATOR = new Creator<TemplateModel>() {
        @Override
        public TemplateModel createFromParcel(Parcel in) {
            return new TemplateModel(in);
        }

        @Override
        public TemplateModel[] newArray(int size) {
            return new TemplateModel[size];
        }
    };
}
