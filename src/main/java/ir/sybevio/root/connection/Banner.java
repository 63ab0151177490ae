/*
 * Parcelable banner entry with id, title, url, action and priority, passed between components
 * through a Parcel.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

public class Banner implements Parcelable {
    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
    public int id;
    public String title;
    public String url;
    public String action;
    public int priority;

    public Banner() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.action);
        dest.writeInt(this.priority);
    }

    /**
     * The read order must match writeToParcel: id, three strings, then priority; changing one side
     * alone misaligns every field.
     */
    protected Banner(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        this.action = in.readString();
        this.priority = in.readInt();
    }
}
