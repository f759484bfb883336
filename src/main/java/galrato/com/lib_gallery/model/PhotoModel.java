/*
 * Carries one picked photo's file path across Intents as a Parcelable: writeToParcel stores the
 * path string, and CREATOR rebuilds the object from it through the protected Parcel constructor.
 */
package galrato.com.lib_gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo picked in the gallery, by file path; it travels in the gallery's Intent extras.
 */
public class PhotoModel implements Parcelable {

    public String path;

    public PhotoModel(String path) {
        this.path = path;
    }

    protected PhotoModel(Parcel in) {
        // Fields must be read in the order writeToParcel wrote them; a null path round-trips as
        // null.
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoModel> CREATOR = new Creator<PhotoModel>() {
        @Override
        public PhotoModel createFromParcel(Parcel in) {
            return new PhotoModel(in);
        }

        @Override
        public PhotoModel[] newArray(int size) {
            return new PhotoModel[size];
        }
    };
}
