/*
 * Minimal reply that carries only a result string. It can be parsed by Moshi through the @Json
 * name and passed through a Parcel.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

import app.network.ApiModel;

import com.squareup.moshi.Json;

public class ResultResponse extends ApiModel implements Parcelable {
    @Json(name = "result")
    public String result;

    public ResultResponse() {    }

    /**
     * Reads back the single string that writeToParcel writes.
     */
    protected ResultResponse(Parcel in) {
        result = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
    }

    public static final Creator<ResultResponse> CREATOR = new Creator<ResultResponse>() {
        @Override
        public ResultResponse createFromParcel(Parcel in) {
            return new ResultResponse(in);
        }

        @Override
        public ResultResponse[] newArray(int size) {
            return new ResultResponse[size];
        }
    };
}
