/*
 * Product entry in a catalog reply; CatalogSyncer copies its fields into Product rows. It crosses
 * a Parcel with writeToParcel and the Parcel constructor, which must keep one field order.
 * Nullable values are encoded in ways a plain int or float cannot be.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ProductInfo2 implements Parcelable {

	public ProductInfo2() { }

	public String pid;
	public String title;
	public String cover;
	public String thumb;
	public int thumbs_count;
	public boolean demo;
	public int price;
	public int version;
	/**
	 * Comma-separated category ids, for example "4,9".
	 */
	public String categories;
	public boolean coming_soon = false;
	/**
	 * Comma-separated product ids whose products become this product's related list.
	 */
	public String contains = null;
	public Float discount = null;
	public Date discount_until = null;
	public boolean discount_special = false;
	public boolean new_product = false;
	/**
	 * Holds 10 until something assigns it; CatalogSyncer stores it as the product's position.
	 */
	public int sort_order = 10;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pid);
		dest.writeString(title);
		dest.writeString(cover);
		dest.writeString(thumb);
		dest.writeInt(thumbs_count);
		// Booleans travel as one byte, 1 for true and 0 for false; the reader treats any non-zero
		// byte as true.
		dest.writeByte((byte)(demo ? 1 : 0));
		dest.writeInt(price);
		dest.writeInt(version);
		dest.writeString(categories);
		dest.writeByte((byte) (coming_soon ? 1 : 0));
		dest.writeString(contains);
		// A flag byte comes before the float so that null survives the round trip; 0 means null
		// and no float follows.
		if (discount == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeFloat(discount);
		}
		// -1 stands for a null date, so a date whose time is exactly -1 ms also reads back as
		// null.
		dest.writeLong(discount_until != null ? discount_until.getTime() : -1);
		dest.writeByte((byte) (discount_special ? 1 : 0));
		dest.writeByte((byte) (new_product ? 1 : 0));
		dest.writeInt(sort_order);
	}

	protected ProductInfo2(Parcel in) {
		pid = in.readString();
		title = in.readString();
		cover = in.readString();
		thumb = in.readString();
		thumbs_count = in.readInt();
		demo = in.readByte() != 0;
		price = in.readInt();
		version = in.readInt();
		categories = in.readString();
		coming_soon = in.readByte() != 0;
		contains = in.readString();
		if (in.readByte() == 0) {
			discount = null;
		} else {
			discount = in.readFloat();
		}
		long discountTimestamp = in.readLong();
		discount_until = discountTimestamp != -1 ? new Date(discountTimestamp) : null;
		discount_special = in.readByte() != 0;
		new_product = in.readByte() != 0;
		sort_order = in.readInt();
	}

	public static final Creator<ProductInfo2> CREATOR = new Creator<ProductInfo2>() {
		@Override
		public ProductInfo2 createFromParcel(Parcel in) {
			return new ProductInfo2(in);
		}

		@Override
		public ProductInfo2[] newArray(int size) {
			return new ProductInfo2[size];
		}
	};
}
