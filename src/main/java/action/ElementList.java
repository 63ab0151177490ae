/*
 * An ordered list of elements with an id index beside it: insertion order drives next and
 * previous, while the map serves lookups by id.
 */
package action;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElementList<T extends Element> {

    private final List<T> items = new ArrayList<>();
    private final Map<String, T> itemsByKey = new HashMap<>();

    public ElementList() {}

    /**
     * Null children are ignored and children with empty ids are listed but not indexed; a repeated
     * id keeps both in the list while the map points at the later one.
     */
    public void add(T child) {
        if(child == null) {return;}
        items.add(child);
        String key = child.getId();

        if(StringUtils.isNotEmpty(key)) {
            this.itemsByKey.put(key, child);
        }
    }

    /**
     * Positions come from indexOf, which uses Element.equals, so the first element sharing the
     * node's id is the one located; next returns null at the end or when nothing matches.
     */
    public T next(T node) {
        int idx = items.indexOf(node);
        if (idx >= 0 && ++idx < items.size()) {
            return items.get(idx);
        }
        return null;
    }

    public T previous(T node) {
        int idx = items.indexOf(node);
        if (idx > 0) {
            return items.get(--idx);
        }
        return null;
    }

    public boolean contains(T node) {return items.contains(node);}

    public T get(String key) {return itemsByKey.get(key);}

    public T get(int idx) {return items.get(idx);}

    public List<T> getItems() {return items;}

    public int size() {return items.size();}

    public boolean containsKey(String key) {return itemsByKey.containsKey(key);}

    public int indexOf(T node) {return items.indexOf(node);}

    public boolean hasItems() {return items.size() > 0;}
}
