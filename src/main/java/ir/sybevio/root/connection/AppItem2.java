/*
 * Holds one app entry (pid, code, version and size) and moves it through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * is what rebuilds instances from a Parcel.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

public class AppItem2 implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pid);
		dest.writeString(code);
		dest.writeInt(version);
		dest.writeLong(size);
	}

	public String pid;
	public String code;
	public int version;
	public long size;

	/**
	 * Reads the fields in the exact order writeToParcel wrote them; reordering either side shifts
	 * every later field.
	 */
	protected AppItem2(Parcel in) {
		pid = in.readString();
		code = in.readString();
		version = in.readInt();
		size = in.readLong();
	}

	public static final Creator<AppItem2> CREATOR = new Creator<AppItem2>() {
		@Override
		public AppItem2 createFromParcel(Parcel in) {
			return new AppItem2(in);
		}

		@Override
		public AppItem2[] newArray(int size) {
			return new AppItem2[size];
		}
	};
}
