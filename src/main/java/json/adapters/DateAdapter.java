/*
 * Reads a JSON string token and turns it into a Date through DateParser; only fromJson is
 * overridden here, and it is synchronized, so one adapter instance parses one value at a time.
 */
package json.adapters;

import com.squareup.moshi.JsonEncodingException;

import java.io.EOFException;
import java.util.Date;

import json.JsonAdapter;
import json.JsonReader;

public final class DateAdapter extends JsonAdapter<Date> {
	@Override
	public synchronized Date fromJson(JsonReader reader) throws JsonEncodingException, EOFException {
		String source = reader.nextString();
		return DateParser.parse(source);
	}
}
