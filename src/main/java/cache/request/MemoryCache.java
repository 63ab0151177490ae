/*
 * Keeps request values in memory in two maps keyed by request path: one holds a single string per
 * path and the other a sparse array of indexed strings per path. The range flags of a
 * ResourceRequest decide which map a read or write uses. Every read, write and toString runs under
 * one static lock, so all instances are serialized against each other. Unparsed requests are never
 * read and never stored.
 */
package cache.request;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MemoryCache {
    private static final Object LOCK = new Object();
    private HashMap<String, String> stringValues;
    /**
     * Each array maps an index to its string, and writes from different requests on the same path
     * merge into one array.
     */
    private HashMap<String, SparseArray<String>> sparseValues;

    public MemoryCache() {
        synchronized (LOCK) {
            this.stringValues = new HashMap();
            this.sparseValues = new HashMap();
        }
    }

    public String getString(ResourceRequest request) {
        String path;
        synchronized (LOCK) {
            if (!request.isParsed()) {
                return null;
            } else {
                path = request.getPath();
                // An open-ended request, such as one with a [3] or [3..] suffix, reads a single
                // slot: index 3 of that path's sparse array, or null when the path has no array
                // yet.
                if (request.isOpenEnded()) {
                    SparseArray<String> sparse = this.sparseValues.get(path);
                    return sparse != null ? sparse.get(request.getStartIndex()) : null;
                } else {
                    // Bounded ranges and ranges without a start have no single string, so they
                    // yield null here and are read through getSparseArray instead.
                    if (request.isRanged()) {
                        return null;
                    }
                    return this.stringValues.get(path);
                }
            }
        }
    }

    public SparseArray<String> getSparseArray(ResourceRequest request) {
        synchronized (LOCK) {
            if (!request.isParsed()) {
                return null;
            }
            // The whole array stored for the path is returned, not only the indices inside the
            // requested range, while open-ended and unranged requests get null.
            if (request.isRanged() && (request.isRangeWithoutStart() || request.isBoundedRange())) {
                return this.sparseValues.get(request.getPath());
            } else {
                return null;
            }
        }
    }

    public boolean put(ResourceRequest request) {
        synchronized (LOCK) {
            if (!request.isParsed()) {
                return false;
            } else {
                String path = request.getPath();
                if (request.isRanged()) {
                    SparseArray sparse = this.sparseValues.get(path);
                    // The array is created on the first ranged write, so later writes to the same
                    // path share it.
                    if (sparse == null) {
                        sparse = new SparseArray();
                        this.sparseValues.put(path, sparse);
                    }

                    if (request.isOpenEnded()) {
                        sparse.put(request.getStartIndex(), request.getValueString());
                    } else if (request.isBoundedRange() || request.isRangeWithoutStart()) {
                        SparseArray<String> source = request.getIndexedValues();
                        int len = source.size();

                        for(int i = 0; i < len; ++i) {
                            int index = source.keyAt(i);
                            sparse.put(index, source.get(index));
                        }
                    }
                } else {
                    // An unranged write replaces any earlier string for the path.
                    this.stringValues.put(path, request.getValueString());
                }

                return true;
            }
        }
    }

    @Override
    public String toString() {
        synchronized (LOCK) {
            StringBuilder sbs = new StringBuilder();
            int len;
            if (this.sparseValues != null && this.sparseValues.size() > 0) {
                len = this.sparseValues.size() * 28;
                sbs = new StringBuilder(len);
                sbs.append('{');
                Iterator entryIter = this.sparseValues.entrySet().iterator();

                while(entryIter.hasNext()) {
                    Map.Entry entry = (Map.Entry)entryIter.next();
                    sbs.append((String)entry.getKey());
                    sbs.append('=');
                    SparseArray<String> sa = (SparseArray)entry.getValue();
                    sbs.append("@SA=");
                    sbs.append('{');

                    for(int i = 0; i < sa.size(); ++i) {
                        if (i > 0) {
                            sbs.append(", ");
                        }

                        sbs.append(sa.keyAt(i));
                        sbs.append('=');
                        sbs.append(sa.valueAt(i));
                    }

                    sbs.append('}');
                    if (entryIter.hasNext()) {
                        sbs.append(", ");
                    }
                }

                sbs.append('}');
            }

            // Produces text such as ...={S:{p=v}}{A:{p=@SA={3=a, 4=b}}}, and the A part stays
            // empty when no sparse arrays exist because the builder is then never filled.
            return super.toString() + "={S:" + (this.stringValues != null ? this.stringValues.toString() : "") + "}{A:" + (this.sparseValues != null ? sbs.toString() : "") + "}";
        }
    }
}
