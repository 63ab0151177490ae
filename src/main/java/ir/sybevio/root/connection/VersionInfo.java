/*
 * Name and version pair, held as the products list of CatalogResponse and passed through a Parcel.
 * Both fields are written and read as strings in the same order.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionInfo implements Parcelable {
	public String name;
	public String version;

	public VersionInfo(String name, String version) {
		this.name = name;
		this.version = version;
	}

	protected VersionInfo(Parcel in) {
		name = in.readString();
		version = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(version);
	}

	public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
		@Override
		public VersionInfo createFromParcel(Parcel in) {
			return new VersionInfo(in);
		}

		@Override
		public VersionInfo[] newArray(int size) {
			return new VersionInfo[size];
		}
	};

}
