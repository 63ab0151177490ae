/*
 * Reply carrying a result string and an optional session token, parsed by Moshi through the @Json
 * names. The Parcel constructor reads result and then session, the same order writeToParcel writes
 * them.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

import app.network.ApiModel;

import com.squareup.moshi.Json;

public class SessionResponse extends ApiModel implements Parcelable {
    @Json(name = "result")
    public String result;
    @Json(name = "session")
    public String session = null;

    protected SessionResponse(Parcel in) {
        result = in.readString();
        session = in.readString();
    }

    public SessionResponse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result);
        dest.writeString(session);
    }

    public static final Creator<SessionResponse> CREATOR = new Creator<SessionResponse>() {
        @Override
        public SessionResponse createFromParcel(Parcel in) {
            return new SessionResponse(in);
        }

        @Override
        public SessionResponse[] newArray(int size) {
            return new SessionResponse[size];
        }
    };
}
