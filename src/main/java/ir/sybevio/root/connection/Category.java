/*
 * Parcelable category entry with id, title, language and priority, plus a check that decides
 * whether the entry is usable.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.StringUtils;

public class Category implements Parcelable {

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
    public int id;
    public String title;
    public int language;
    public int priority;

    /**
     * Read order mirrors writeToParcel: id, title, language, priority.
     */
    protected Category(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.language = in.readInt();
        this.priority = in.readInt();
    }

    public Category() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.language);
        dest.writeInt(this.priority);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both parts are required: an id of 0 or a null or empty title gives false even when the other
     * part is set.
     */
    public boolean isValid() {
        return id > 0 && StringUtils.isNotEmpty(title);
    }
}
