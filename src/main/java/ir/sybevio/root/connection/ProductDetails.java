/*
 * Parcelable product-details response holding the result code, id, title, description, thumbnail
 * list, cover, full and demo sizes, price and licence flag. Moshi fills it from the annotated JSON
 * keys, and the parcel methods carry it between components in one fixed field order.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

import app.network.ApiModel;

import java.util.List;

import com.squareup.moshi.Json;

public class ProductDetails extends ApiModel implements Parcelable {
    public static final Creator<ProductDetails> CREATOR = new Creator<ProductDetails>() {
        @Override
        public ProductDetails createFromParcel(Parcel source) {
            return new ProductDetails(source);
        }

        @Override
        public ProductDetails[] newArray(int size) {
            return new ProductDetails[size];
        }
    };
    @Json(name = "result")
    public String result;
    @Json(name = "pid")
    public String pid;
    @Json(name = "title")
    public String title;
    @Json(name = "description")
    public String description;
    @Json(name = "thumbs")
    public List<String> thumbs;
    @Json(name = "cover")
    public String cover;
    @Json(name = "size")
    public int size;
    /**
     * Size of the demo, kept apart from the full size above.
     */
    @Json(name = "size_demo")
    public int size_demo;
    @Json(name = "price")
    public int price;
    /**
     * Sent through the Parcel as byte 1 or 0.
     */
    @Json(name = "licensed")
    public boolean licensed;

    /**
     * Read order must match writeToParcel exactly: four strings, the thumbnail list, cover, three
     * ints, then the licence byte.
     */
    protected ProductDetails(Parcel in) {
        this.result = in.readString();
        this.pid = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        // Thumbnails are plain strings, so a string list suffices.
        this.thumbs = in.createStringArrayList();
        this.cover = in.readString();
        this.size = in.readInt();
        this.size_demo = in.readInt();
        this.price = in.readInt();
        this.licensed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
        dest.writeString(this.pid);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeStringList(this.thumbs);
        dest.writeString(this.cover);
        dest.writeInt(this.size);
        dest.writeInt(this.size_demo);
        dest.writeInt(this.price);
        dest.writeByte(this.licensed ? (byte) 1 : (byte) 0);
    }
}
