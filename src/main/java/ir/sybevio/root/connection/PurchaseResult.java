/*
 * Parcelable purchase response holding a result code, a buy result and a token. getResult exposes
 * the result code through ResultHolder, and the parcel methods move the three strings in a fixed
 * order.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

import app.network.ApiModel;
import app.network.ResultHolder;

public class PurchaseResult extends ApiModel implements Parcelable, ResultHolder {
    public static final Creator<PurchaseResult> CREATOR = new Creator<PurchaseResult>() {
        @Override
        public PurchaseResult createFromParcel(Parcel source) {
            return new PurchaseResult(source);
        }

        @Override
        public PurchaseResult[] newArray(int size) {
            return new PurchaseResult[size];
        }
    };

    public String result;
    public String buy_result;
    public String token;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
        dest.writeString(this.buy_result);
        dest.writeString(this.token);
    }

    /**
     * Private, so inside this class only CREATOR rebuilds an instance from a Parcel; the read
     * order matches writeToParcel.
     */
    private PurchaseResult(Parcel in) {
        this.result = in.readString();
        this.buy_result = in.readString();
        this.token = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getResult() {
        return result;
    }
}
