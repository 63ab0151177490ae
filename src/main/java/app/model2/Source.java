package app.model2;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A category row. Callers that use the original names find them here: title = name, language =
 * priority, category type = kind, priority = pageSize, appId = lastChecked, latest app id =
 * getEarliestBookDate, products = books.
 */
@SuppressWarnings("NullableProblems")
public class Source extends RealmObject {

    @PrimaryKey
    private int id;

    private boolean hidden;

    private String name;
    private int priority;
    private int type;
    private int kind;
    private int pageSize;
    private boolean enabled;
    private Long lastChecked;

    /**
     * Defaults are a page size of 100, disabled, and no book list.
     */
    public Source() {
        setPageSize(100);
        setEnabled(false);
        setBooks(null);
    }

    /**
     * Keys for this table lie in 1000–1999. Returns -1 when the realm holds no objects at all, and
     * 1001 when no key in that range exists yet; otherwise max plus one, e.g. 1005 gives 1006.
     * Nothing caps the result, so a max of 1999 yields 2000, which the next call's range no longer
     * covers.
     */
    public static int nextPrimaryKey(Realm realm) {
        if (realm.isEmpty()) return -1;
        Number number = realm.where(Source.class)
                .greaterThanOrEqualTo("id", 1000)
                .lessThanOrEqualTo("id", 1999)
                .max("id");
        if (number == null) {
            return 1001;
        } else {
            int id = number.intValue();
            return id + 1;
        }
    }

    /**
     * The products whose tags hold this source. Realm fills it for a stored source and does not
     * persist it; an unstored one holds what setBooks put there.
     */
    @LinkingObjects("tags")
    private RealmResults<Product> books;

    public int getId() {
        return id;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public Long getLastChecked() {
        return lastChecked;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RealmResults<Product> getBooks() {
        return books;
    }

    public void setBooks(RealmResults<Product> books) {
        this.books = books;
    }

    public RealmResults<Product> getBookList() {
        return getBooks();
    }

    /**
     * Matches books that are not hidden (archived) and have this source among their tags, ordered
     * by their sort order (position).
     */
    public RealmResults<Product> queryVisibleBooks(Realm realm) {
        return realm.where(Product.class)
                .equalTo("archived", false)
                .equalTo("tags.id", getId())
                .sort("position")
                .findAll();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLastChecked(Long lastChecked) {
        this.lastChecked = lastChecked;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public Long getEarliestBookDate() {
        if (!isValid())
            return null;

        // Only kinds 0 and 2 track expiry; any other kind yields null.
        if (getKind() != 2 && getKind() != 0)
            return null;

        RealmResults<Product> books = getBookList();
        if (books == null)
            return null;
        Date earliestExpiration = null;

        // Finds the earliest expiry among on-sale books that have one, returned as epoch
        // milliseconds, or null when none qualifies.
        for (Product book : books) {
            if (!book.isOnSale())
                continue;

            Date currentExpiration = book.getExpiresAt();
            if (currentExpiration == null)
                continue;

            if (earliestExpiration == null || currentExpiration.before(earliestExpiration))
                earliestExpiration = currentExpiration;
        }

        return earliestExpiration != null ? earliestExpiration.getTime() : null;
    }
}
