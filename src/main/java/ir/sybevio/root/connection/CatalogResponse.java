/*
 * Catalog reply model that the network layer can parse (it extends ApiModel) and that can cross a
 * Parcel. It carries a result string, a url, a list of AppItem and a list of VersionInfo. The
 * typed lists go through each element type's own CREATOR.
 */
package ir.sybevio.root.connection;

import android.os.Parcel;
import android.os.Parcelable;

import app.network.ApiModel;

import java.util.List;

public class CatalogResponse extends ApiModel implements Parcelable {

	/**
	 * Returns a new GetVersionsAdapter on every call rather than any field of this reply.
	 */
	@Override
	public Object getValue() {
		return new GetVersionsAdapter();
	}

	public String result;
	public String url;
	public List<AppItem> apps = null;
	public List<VersionInfo> products = null;

	protected CatalogResponse(Parcel in) {
		result = in.readString();
		url = in.readString();
		// createTypedArrayList rebuilds a list written by writeTypedList, so a null list on the
		// writing side comes back as null here.
		apps = in.createTypedArrayList(AppItem.CREATOR);
		products = in.createTypedArrayList(VersionInfo.CREATOR);
	}

	public CatalogResponse() {}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(result);
		dest.writeString(url);
		dest.writeTypedList(apps);
		dest.writeTypedList(products);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CatalogResponse> CREATOR = new Creator<CatalogResponse>() {
		@Override
		public CatalogResponse createFromParcel(Parcel in) {
			return new CatalogResponse(in);
		}

		@Override
		public CatalogResponse[] newArray(int size) {
			return new CatalogResponse[size];
		}
	};

}
