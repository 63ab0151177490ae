/*
 * Parcelable entry for one app in the version-check response, carrying name, version, description,
 * cover, package and price. Its fields are read from JSON by Moshi and passed between components
 * through a Parcel.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

public class AppItem implements Parcelable {
    public static final Creator<AppItem> CREATOR = new Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel source) {
            return new AppItem(source);
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };
    public String name;
    public String version;
    public String description;
    public String cover;
    /**
     * The JSON key is a Java keyword, so the field takes another name and the annotation maps it.
     */
    @Json(name = "package")
    public String pakage;
    public int price;

    /**
     * The read order must match writeToParcel: five strings, then price; a change to one side
     * alone shifts every field.
     */
    protected AppItem(Parcel in) {
        this.name = in.readString();
        this.version = in.readString();
        this.description = in.readString();
        this.cover = in.readString();
        this.pakage = in.readString();
        this.price = in.readInt();
    }

    public AppItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.version);
        dest.writeString(this.description);
        dest.writeString(this.cover);
        dest.writeString(this.pakage);
        dest.writeInt(this.price);
    }
}
