/*
 * Parcelable description of one product file: name, version, title, hash and size. version and
 * size are boxed and may be null, so the parcel methods write a presence byte before each one.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductFile implements Parcelable {
    public static final Creator<ProductFile> CREATOR = new Creator<ProductFile>() {
        @Override
        public ProductFile createFromParcel(Parcel source) {
            return new ProductFile(source);
        }

        @Override
        public ProductFile[] newArray(int size) {
            return new ProductFile[size];
        }
    };
    public String filename;
    /**
     * Boxed so that a missing JSON value stays null instead of becoming 0.
     */
    public Integer version;
    public String title;
    public String hash;
    public Integer size;

    protected ProductFile(Parcel in) {
        this.filename = in.readString();
        // A 0 byte means null and no int follows; otherwise the int comes next. Example: size 2048
        // is written as byte 1 then 2048, while a null size is written as byte 0 alone.
        if (in.readByte() == 0) {
            version = null;
        } else {
            version = in.readInt();
        }
        this.title = in.readString();
        this.hash = in.readString();
        if (in.readByte() == 0) {
            size = null;
        } else {
            size = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filename);
        // Writes the presence byte the Parcel constructor expects before any optional int.
        if (this.version == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.version);
        }
        dest.writeString(this.title);
        dest.writeString(this.hash);
        if (this.size == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.size);
        }
    }
}
