/*
 * Parcelable response to a download-link request, holding the result code, product id, demo flag,
 * url, file list, version, key and link. Moshi fills it from JSON through the annotated names.
 * getResult exposes the result code through ResultHolder, and the parcel methods write and read
 * the fields in one fixed order.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

import app.network.ApiModel;
import app.network.ResultHolder;

import java.util.List;

import com.squareup.moshi.Json;

public class DownloadLink extends ApiModel implements Parcelable, ResultHolder {
    public static final Creator<DownloadLink> CREATOR = new Creator<DownloadLink>() {
        @Override
        public DownloadLink createFromParcel(Parcel source) {
            return new DownloadLink(source);
        }

        @Override
        public DownloadLink[] newArray(int size) {
            return new DownloadLink[size];
        }
    };
    @Json(name = "result")
    public String result;
    @Json(name = "pid")
    public String pid;
    /**
     * Parcel has no boolean slot in this code, so the flag travels as byte 1 or 0.
     */
    @Json(name = "requestdemo")
    public boolean requestdemo;
    @Json(name = "url")
    public String url;
    @Json(name = "files")
    public List<ProductFile> files;
    @Json(name = "version")
    public int version;
    /**
     * key and link stay null when the JSON omits them.
     */
    @Json(name = "key")
    public String key = null;
    @Json(name = "link")
    public String link = null;

    /**
     * Must read in the same order writeToParcel writes; the file list is rebuilt through
     * ProductFile.CREATOR.
     */
    protected DownloadLink(Parcel in) {
        this.result = in.readString();
        this.pid = in.readString();
        this.requestdemo = in.readByte() != 0;
        this.url = in.readString();
        this.files = in.createTypedArrayList(ProductFile.CREATOR);
        this.version = in.readInt();
        this.key = in.readString();
        this.link = in.readString();
    }

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
        dest.writeString(this.pid);
        dest.writeByte(this.requestdemo ? (byte) 1 : (byte) 0);
        dest.writeString(this.url);
        dest.writeTypedList(this.files);
        dest.writeInt(this.version);
        dest.writeString(this.key);
        dest.writeString(this.link);
    }
}
