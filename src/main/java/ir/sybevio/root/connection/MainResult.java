/*
 * Parcelable main-screen response holding the result code, categories, product list, special
 * discount title and banners. Moshi fills it from JSON and the parcel methods carry it to
 * MainDataAnalyserService.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

import app.network.ApiModel;

import java.util.List;

import com.squareup.moshi.Json;

public class MainResult extends ApiModel implements Parcelable {
    public static final Creator<MainResult> CREATOR = new Creator<MainResult>() {
        @Override
        public MainResult createFromParcel(Parcel source) {
            return new MainResult(source);
        }

        @Override
        public MainResult[] newArray(int size) {
            return new MainResult[size];
        }
    };
    public String result;
    public List<Category> categories;
    /**
     * The JSON key is "list" though the field holds products.
     */
    @Json(name = "list")
    public List<ProductInfo2> products;
    /**
     * JSON key "special_title".
     */
    @Json(name = "special_title")
    public String specialDiscountTitle;
    public List<Banner> banners;

    public MainResult() {
    }

    @Override
    public String toString() {
        return "GetMainResult{" +
                "result='" + (result == null ? "null" : result) + '\'' +
                ", categories=" + (categories == null ? "null" : categories) +
                ", products=" + (products == null ? "null" : products) +
                ", specialDiscountTitle='" + (specialDiscountTitle == null ? "null" : specialDiscountTitle) + '\'' +
                ", banners=" + (banners == null ? "null" : banners) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
        // Lists are written as typed lists, in the same order the Parcel constructor reads them
        // back.
        dest.writeTypedList(this.categories);
        dest.writeTypedList(this.products);
        dest.writeString(this.specialDiscountTitle);
        dest.writeTypedList(this.banners);
    }

    /**
     * Each list is rebuilt through its element's CREATOR; the order must match writeToParcel.
     */
    protected MainResult(Parcel in) {
        this.result = in.readString();
        this.categories = in.createTypedArrayList(Category.CREATOR);
        this.products = in.createTypedArrayList(ProductInfo2.CREATOR);
        this.specialDiscountTitle = in.readString();
        this.banners = in.createTypedArrayList(Banner.CREATOR);
    }
}
