/*
 * Reads and writes request values in one private preferences file keyed by the request's path; for
 * a request that is not parsed, each method returns null or does nothing. Ranged and open-ended
 * saves write bracketed keys, which loadSparseArray later gathers back by scanning every stored
 * key.
 */
package persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.Map;

import app.util.AppContext;
import cache.request.ResourceRequest;

/**
 * Keeps the values of device-stored requests in the app's shared preferences: "path" for a single
 * value and "path[i]" for indexed ones.
 */
public class ItemListener {
    private static final String PREFERENCES = "variables";

    private SharedPreferences getPreferences() {
        return AppContext.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Builds the bracketed key: path "score" and index 2 give "score[2]".
     */
    private static String indexKey(ResourceRequest request, int index) {
        return request.getPath() + "[" + index + "]";
    }

    public String loadString(ResourceRequest request) {
        if (!request.isParsed()) {
            return null;
        }
        // An open-ended request reads only the slot at its start index, not the whole range.
        String key = request.isOpenEnded() ? indexKey(request, request.getStartIndex()) : request.getPath();
        return getPreferences().getString(key, null);
    }

    public SparseArray<String> loadSparseArray(ResourceRequest request) {
        if (!request.isParsed()) {
            return null;
        }
        // Stays null until a key matches, so a path with no indexed values yields null rather than
        // an empty array.
        SparseArray<String> values = null;
        String prefix = request.getPath() + "[";
        for (Map.Entry<String, ?> entry : getPreferences().getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix) && key.endsWith("]")) {
                try {
                    // Text between the brackets that is not an integer throws here, and that key
                    // is skipped.
                    int index = Integer.parseInt(key.substring(prefix.length(), key.length() - 1));
                    if (values == null) {
                        values = new SparseArray<>();
                    }
                    values.put(index, (String) entry.getValue());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return values;
    }

    public void save(ResourceRequest request) {
        if (!request.isParsed()) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        if (request.isOpenEnded()) {
            editor.putString(indexKey(request, request.getStartIndex()), request.getValueString());
        } else if (request.isRanged()) {
            SparseArray<String> values = request.getIndexedValues();
            for (int i = 0; values != null && i < values.size(); i++) {
                editor.putString(indexKey(request, values.keyAt(i)), values.valueAt(i));
            }
        } else {
            editor.putString(request.getPath(), request.getValueString());
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following load sees the new values.
        editor.apply();
    }
}
