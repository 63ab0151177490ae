/*
 * Parses a request string into a storage type, a path and an optional index range, then loads or
 * saves its value through either the in-memory cache or an ItemListener, depending on the storage
 * type. The range flags set by parsing decide whether the request carries one string or a sparse
 * array of indexed strings, and MemoryCache, load and save all branch on them. A request whose
 * text failed to parse stays unparsed, and MemoryCache treats it as a miss or a rejected write.
 */
package cache.request;

import android.util.SparseArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.StringUtils;
import persistence.ItemListener;
import storage.StorageType;

public class ResourceRequest {
    /**
     * Static, so load and save calls on all requests run one at a time.
     */
    private static final Object LOCK = new Object();
    private String source;
    private String resourceType;
    private String value;
    private boolean parsed;
    private SparseArray<String> indexedValues;
    private MemoryCache cache;

    public ResourceRequest(MemoryCache cache, String source) {
        this.source = source;
        this.value = null;
        this.parsed = parse(source);
        this.cache = cache;
    }

    /**
     * A start of -1 marks a missing start and an end of -1 marks a missing end, and every range
     * predicate below relies on both.
     */
    private int start = -1;
    private int end;

    private String path;
    private boolean ranged;
    private StorageType storage;
    private int sequence;

    /**
     * Returns true only when the whole text matches and yields a storage type and a path, and a
     * number too large for an int makes Integer.parseInt throw, which also yields false.
     */
    private boolean parse(String requestText) {
        start = -1;
        if (!StringUtils.isNotEmpty(requestText))
            return false;
        // Group 1 is the storage name, group 2 a path that starts with a letter, group 3 the
        // optional bracket, group 4 the start digits and group 6 the end digits after the two
        // dots.
        Pattern pattern = Pattern.compile("(" + StorageType.getPattern() + ")\\.([a-zA-Z][a-zA-Z0-9_\\-.]*)(\\[([0-9]*)(\\.\\.([0-9]*))?\\])?");
        Matcher matcher = pattern.matcher(requestText);
        if(matcher.matches()) {
            try {
                resourceType = matcher.group(1);
                storage = StorageType.fromString(resourceType);
                path = matcher.group(2);
            } catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }else{
            return false;
        }
        if(StringUtils.isEmpty(resourceType)
        || StringUtils.isEmpty(path))
            return false;
        // Bracket examples: [3] and [3..] give start 3 and end -1 (open-ended), [3..7] gives start
        // 3 and end 7 (bounded), and [] and [..5] keep start -1 (range without start).
        if(StringUtils.isNotEmpty(matcher.group(3))) {
            ranged = true;
            // End digits are read only when start digits exist, so in [..5] the 5 is ignored.
            if(!StringUtils.isEmpty(matcher.group(4))) {
                try {
                    int parsedStart = Integer.parseInt(matcher.group(4));
                    if (parsedStart < 0) {
                        return false;
                    }
                    start = parsedStart;

                    end = -1;
                    if (StringUtils.isNotEmpty(matcher.group(6))) {
                        String endStr = matcher.group(6);
                        end = Integer.parseInt(matcher.group(6));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    public ResourceRequest load() {
        synchronized (LOCK) {
            // Unranged and open-ended requests load one string, while bounded ranges and ranges
            // without a start load a sparse array.
            if(this.storage == StorageType.memory) {
                if(!isRanged() || isOpenEnded()) {
                    setValue(cache.getString(this));
                } else {
                    setIndexedValues( cache.getSparseArray(this));
                }
            } else {
                if(!isRanged() || isOpenEnded()) {
                    setValue(new ItemListener().loadString(this));
                } else {
                    setIndexedValues( new ItemListener().loadSparseArray(this));
                }
            }
            return this;
        }
    }

    public ResourceRequest save() {
        synchronized (LOCK) {
            if (this.storage == StorageType.memory) {
                cache.put(this);
            } else {
                // Non-memory storage goes through a new ItemListener on each call.
                ItemListener itemListener = new ItemListener();
                itemListener.save(this);
            }

            return this;
        }
    }

    public ResourceRequest putIndexed(int position, String value) {
        // The array is created on the first indexed put.
        if(this.indexedValues == null) this.indexedValues = new SparseArray<>();
        this.indexedValues.put(position, value);
        return this;
    }

    public ResourceRequest setValue(String value) {
        // A bounded range spreads one value over every index from start up to but not including
        // end, so [2..5] fills 2, 3 and 4, and a range without a start stores nothing.
        if(isBoundedRange()) {
            int start = getFirstIndex();
            int end = getEnd();
            for(int i = start; i < end; i++) {
                putIndexed(i, value);
            }
        }else if (isOpenEnded() || this.isNotRanged()) {
            this.value = value;
        }
        return this;
    }
    public ResourceRequest setBooleanValue(boolean value) {
        return setValue(value?"true":"false");
    }

    public Boolean getBooleanValue() {
        // Only the exact text true counts, and any other text or null gives false.
        return "true".equals(value);
    }
    public int getSequence() {
        return sequence;
    }

    public StorageType getStorage() {
        return storage;
    }

    public int getStartIndex() {
        return start;
    }

    public int getFirstIndex() {
        return getStartIndex();
    }

    public String getPath() {
        return path;
    }

    public int getEnd() {
        return end;
    }

    public String getValueString() {
        return value;
    }

    public SparseArray<String> getIndexedValues() {
        return indexedValues;
    }

    public boolean hasStart() {
        return this.start >= 0;
    }
    public boolean isRanged() {
        return this.ranged;
    }

    public boolean isBoundedRange() {
        return this.isRanged() && this.hasStart() && this.end != -1;
    }

    public boolean isOpenEnded() {
        return this.ranged&&this.hasStart()&&this.end==-1;
    }

    public boolean isNotRanged() {
        return !isRanged();
    }

    public boolean isParsed() {
        return this.parsed;
    }

    public boolean isRangeWithoutStart() {
        return this.ranged&&!hasStart();
    }

    @Override
    public String toString() {
        return this.source;
    }

    public ResourceRequest setIndexedValues(SparseArray<String> indexedValues) {
        this.indexedValues = indexedValues;
        return this;
    }
}
