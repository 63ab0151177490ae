/*
 * Marks a named, optionally bounded span of a text item as selected or not. Character bounds and
 * page bounds are both half-open, and either check fails when a bound is missing. Equality and
 * hashing use only the name, start and end, so selection state, page bounds and owner do not
 * affect set or map membership.
 */
package app.model;

import app.view.TextItem;

public class SelectableRange {
    public void deselect(){
        this.selected = false;
    }
    public void select(){
        this.selected = true;
    }
    public TextItem getOwner() {
        return owner;
    }

    public Integer getStart() {
        return start;
    }

    public String getName() {
        return name;
    }

    public boolean hasRange() {
        return start != null && end != null;
    }

    private final String name;
    private Integer start;
    private Integer end;
    private Integer pageStart;
    private Integer pageEnd;
    private final TextItem owner;
    private boolean selected = false;

    public SelectableRange(TextItem parent, String name) {
        this(parent, name, null, null, null, null);
    }

    public boolean isSelected() {
        return selected;
    }

    public SelectableRange(TextItem parent, String name, Integer start, Integer end, Integer pageStart, Integer pageEnd) {
        this.name = name;
        this.start = start;
        this.end = end;
        this.pageStart = pageStart;
        this.pageEnd = pageEnd;
        owner = parent;
    }

    /**
     * Example: start 3 and end 7 accept positions 3 to 6; 7 is outside, and a range without both
     * bounds accepts nothing.
     */
    public boolean isInRange(int position) {
        return hasRange() && position >= start && position < end;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectableRange selectableRange = (SelectableRange) o;

        // name must be non-null, since it is compared here and hashed without a null check.
        if (!name.equals(selectableRange.name)) return false;
        if (end != null ? !end.equals(selectableRange.end) : selectableRange.end != null)
            return false;
        if (start != null ? !start.equals(selectableRange.start) : selectableRange.start != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        return result;
    }

    /**
     * Requires the character bounds as well as both page bounds; pageStart 2 and pageEnd 4 make
     * pages 2 and 3 visible.
     */
    public boolean isPageVisible(int pageNumber) {

        return hasRange() && pageStart!=null && pageNumber >= pageStart && pageEnd!=null && pageNumber < pageEnd;
    }
}
