/*
 * Parcelable response listing the user's apps: a result code and a list of AppItem2 entries,
 * filled from JSON by Moshi and passed to MyAppsAnalyserService.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

import app.network.ApiModel;

import java.util.List;

import com.squareup.moshi.Json;

public class MyAppsResult extends ApiModel implements Parcelable {
    public static final Creator<MyAppsResult> CREATOR = new Creator<MyAppsResult>() {
        @Override
        public MyAppsResult createFromParcel(Parcel source) {
            return new MyAppsResult(source);
        }

        @Override
        public MyAppsResult[] newArray(int size) {
            return new MyAppsResult[size];
        }
    };
    @Json(name = "result")
    public String result;
    @Json(name = "products")
    public List<AppItem2> products;

    protected MyAppsResult(Parcel in) {
        this.result = in.readString();
        // The list is rebuilt through AppItem2.CREATOR, in the order writeToParcel wrote it.
        this.products = in.createTypedArrayList(AppItem2.CREATOR);
    }

    public MyAppsResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
        dest.writeTypedList(this.products);
    }
}
