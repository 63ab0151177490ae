package app.model2;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.app_model2_ProductRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import app.util.StringUtils;

import java.util.Date;

/**
 * Represents a product stored in Realm.
 * <p>
 * A product has a price, an optional discount with an expiry date,
 * a list of tags, a list of images and a list of related products.
 * <p>
 * The fields carry renamed names. Callers that use the product's original names find them here:
 * pid (primary key) = title, title = slug, cover = notes, action = subtitle, thumbs = description,
 * description = sku, price = VERSION (getVersion), package price = getPrice, final price =
 * getDiscountedPrice, discount amount = discount, hasDiscount = isOnSale, discountUntil =
 * expiresAt, server version = limit, local (installed) version = weight, size = stock, demo size =
 * quantity, status = views (markPurchased = markViewed, owned = status 1), type = rank, category =
 * categoryId, hidden = archived, sortOrder = position, downloaded = available, sources = tags (the
 * category sources = getFilteredTags), contents = related, files = images.
 */
public class Product extends RealmObject implements app_model2_ProductRealmProxyInterface {

    /**
     * Title of the product.
     */
    @PrimaryKey
    private String title;

    /**
     * Subtitle of the product.
     */
    private String subtitle;

    /**
     * Notes about the product.
     */
    private String notes;

    /**
     * Description of the product.
     */
    private String description;

    /**
     * Slug of the product.
     */
    private String slug;

    /**
     * Image URL of the product.
     */
    private String imageUrl;

    /**
     * Code of the product.
     */
    private String code;

    /**
     * Stock Keeping Unit (SKU) assigned to the product.
     */
    private String sku;

    /**
     * Category ID this product belongs to.
     */
    private int categoryId;

    /**
     * Color of the product.
     */
    private String color;

    /**
     * Brand name of the product.
     */
    private String brand;

    /**
     * Rank of the product; 0 by default.
     */
    private int rank;

    /**
     * Position of the product.
     */
    private int position;

    /**
     * Number value of the product.
     */
    private int number;

    /**
     * Weight of the product.
     */
    private int weight;

    /**
     * Indicates whether the product is archived.
     */
    private boolean archived;

    /**
     * View counter of the product.
     */
    private int views;

    /**
     * Base price used when computing the discounted price.
     */
    private int VERSION;

    /**
     * Indicates whether the product is active.
     */
    private boolean active;

    /**
     * Indicates whether the product is available.
     */
    private boolean available;

    /**
     * Indicates whether the product is enabled.
     */
    private boolean enabled;

    /**
     * Indicates if the product is marked as sponsored.
     */
    private boolean sponsored;

    /**
     * Indicates whether the product is pinned.
     */
    private boolean pinned;

    /**
     * Indicates whether the product is marked as featured.
     */
    private boolean featured;

    /**
     * Stock of the product.
     */
    private int stock;

    /**
     * Quantity of the product.
     */
    private int quantity;

    /**
     * Limit of the product.
     */
    private int limit;

    /**
     * Discount of the product: a fraction between 0 and 1,
     * or a flat amount greater than 1.
     */
    private Float discount;

    /**
     * Date when the discount expires; the discount does not expire if null.
     */
    private Date expiresAt;

    /**
     * Rating of the product.
     */
    private int rating;

    /**
     * List of tags associated with the product.
     */
    private RealmList<Source> tags;

    /**
     * List of images of the product.
     */
    private RealmList<Label> images;

    /**
     * List of related products.
     */
    private RealmList<Product> related;

    /**
     * Thumbnail image of the product.
     */
    private String thumb;

    /**
     * Number of preview images on the server.
     */
    private int thumbsCount;

    /**
     * Whether the server offers a demo of the product.
     */
    private boolean demo;

    private boolean comingSoon;

    /**
     * Whether the discount puts the product in the special-offers source.
     */
    private boolean discountSpecial;

    private boolean newProduct;

    /**
     * Key the server sent with the download link.
     */
    private String key;

    private boolean downloading;

    /**
     * Default constructor. Initializes the product with default values:
     * <ul>
     *   <li>active = false</li>
     *   <li>rank = 0</li>
     *   <li>featured = false</li>
     * </ul>
     */
    public Product() {
        // A Realm proxy needs its object context injected before the setters below run, because
        // those setters are the proxy's accessors. A plain instance skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // These defaults go through the same accessors the public setters use: active false, rank
        // 0, featured false.
        this.realmSet$active(false);
        this.realmSet$rank(0);
        this.realmSet$featured(false);
    }

    /**
     * Checks whether the product is currently on sale.
     *
     * <p>A product is on sale if it has a valid and positive discount,
     * and the discount has not expired (if expiration is set).</p>
     *
     * @return true if the product is on sale, false otherwise
     */
    public boolean isOnSale() {
        // A null discount counts as 0, so a product with no discount is never on sale.
        float discount = this.getDiscount() != null ? this.getDiscount() : 0;
        // A null expiry date means the discount never ends.
        Date expiryDate = this.getExpiresAt();

        // after() is strict, so at the exact expiry instant the sale is already over. Both the
        // positive discount and the expiry check must hold.
        return discount > 0 && (expiryDate == null || expiryDate.after(new Date()));
    }

    /**
     * Calculates the final price of the product after applying any valid discount.
     *
     * <p>If the product is not on sale, it returns the normal price.
     * If a percentage-based discount is valid (between 0 and 1), it applies the percentage.
     * If a flat discount greater than 1 is set, it subtracts that value from the price.</p>
     *
     * @return the discounted price (or normal price if no discount is applied)
     */
    public int getDiscountedPrice() {
        // Off sale (no positive discount, or expired), the base price stored in VERSION is
        // returned unchanged.
        if (!this.isOnSale()) {
            return this.getVersion();
        }

        // The discount is read again here. isOnSale has already confirmed it is non-null and
        // positive.
        int basePrice = this.getVersion();
        float discount = this.getDiscount() != null ? this.getDiscount() : 0;

        // Fraction case: base 200 and discount 0.25 give 200 - 50 = 150. The cast truncates toward
        // zero, so 0.333 on 200 gives 133, not 133.4.
        if (discount > 0 && discount < 1) {
            return (int) (basePrice - (basePrice * discount));
        }

        // Flat case: base 200 and discount 30 give 170. A fractional amount truncates, so 30.5
        // gives 169.
        if (discount > 1) {
            return (int) (basePrice - discount);
        }

        // Reached only when the discount is exactly 1, which neither branch above matches.
        return this.getVersion();
    }

    /**
     * Gets the sum of the related products' prices (their VERSION field).
     *
     * @return the price value, or 0 if there is no related list
     */
    public int getPrice() {
        // A null related list returns 0 without calling sum. An empty, non-null list still calls it.
        return getRelated() != null ? getRelated().sum("VERSION").intValue() : 0;
    }

    /**
     * Calculates the percentage difference between the related price and the discounted price.
     *
     * <p>If there are no related products, the method returns the discount directly as a percentage.</p>
     *
     * <p>If the related price is zero (and thus price-based comparison is not possible),
     * the method returns the percent derived from the raw discount scalar.</p>
     *
     * <p>Otherwise it calculates how much the price dropped, as a percentage of the related price.</p>
     *
     * @return discount percentage (e.g., 25 for a 25% off)
     */
    public int getDiscountPercent() {
        // Without related products there is no price to compare against, so the raw discount is
        // scaled instead.
        if (this.hasRelated()) {
            double price = StringUtils.toDouble(this.getPrice());

            // This guards the division below. With a zero related price the raw discount is
            // scaled, so 0.25 gives 25.
            if (price == 0.0) {
                return this.getDiscount() != null ? (int) (this.getDiscount() * 100) : 0;
            }

            // The discounted price comes from the VERSION base price, while price comes from the
            // related list. The two are compared as they are.
            double newPrice = this.getDiscountedPrice();

            // A related price of 200 and a discounted price of 150 give (50 / 200) * 100 = 25. The
            // result truncates toward zero and is negative when the discounted price exceeds the
            // related price.
            return (int) (((price - newPrice) / price) * 100);
        }

        // A flat discount scales the same way, so 30 gives 3000.
        return this.getDiscount() != null ? (int) (this.getDiscount() * 100) : 0;
    }

    /**
     * Queries the tags on their type (the "kind" field) with the values 0 and 2.
     *
     * @return the matching tags
     */
    public RealmResults<Source> getFilteredTags() {
        // getTags() must be non-null here, since the query is started directly on the returned
        // list.
        return this.getTags().where().equalTo("kind", 0).or().equalTo("kind", 2).findAll();
    }

    /**
     * Checks whether the product has related products assigned.
     *
     * @return true if there are related products, false otherwise
     */
    public boolean hasRelated() {
        // Short-circuit evaluation means the related list size is read only when isValid() returns
        // true.
        return this.isValid() && this.getRelated() != null && this.getRelated().size() > 0;
    }

    /**
     * Setter for subtitle.
     *
     * @param date the subtitle
     */
    public void setSubtitle(String date) {
        // This writes the subtitle field through Y, despite the parameter name.
        this.realmSet$subtitle(date);
    }

    /**
     * Setter for pinned state.
     *
     * @param enabled true to pin, false to unpin
     */
    public void setPinned(boolean enabled) {
        this.realmSet$pinned(enabled);
    }

    /**
     * Setter for notes.
     *
     * @param notes the notes
     */
    public void setNotes(String notes) {
        this.realmSet$notes(notes);
    }

    /**
     * Setter for sponsored.
     *
     * @param sponsored true to mark as sponsored
     */
    public void setSponsored(boolean sponsored) {
        this.realmSet$sponsored(sponsored);
    }

    /**
     * Setter for quantity.
     *
     * @param quantity the quantity
     */
    public void setQuantity(int quantity) {
        this.realmSet$quantity(quantity);
    }

    /**
     * Setter for sku.
     *
     * @param sku the sku
     */
    public void setSku(String sku) {
        this.realmSet$sku(sku);
    }

    /**
     * Setter for discount.
     *
     * @param discount the discount
     */
    public void setDiscount(Float discount) {
        this.realmSet$discount(discount);
    }

    /**
     * Setter for featured state.
     *
     * @param enabled true to mark as featured, false otherwise
     */
    public void setFeatured(boolean enabled) {
        // This is the same accessor the constructor uses for the featured default.
        this.realmSet$featured(enabled);
    }

    /**
     * Setter for expiration date.
     *
     * @param expiresAt the expiration date
     */
    public void setExpiresAt(Date expiresAt) {
        this.realmSet$expiresAt(expiresAt);
    }

    /**
     * Setter for image URL.
     *
     * @param url the image URL
     */
    public void setImageUrl(String url) {
        this.realmSet$imageUrl(url);
    }

    /**
     * Setter for limit.
     *
     * @param limit the limit
     */
    public void setLimit(int limit) {
        this.realmSet$limit(limit);
    }

    /**
     * Setter for available state.
     *
     * @param enabled true to enable, false to disable
     */
    public void setAvailable(boolean enabled) {
        this.realmSet$available(enabled);
    }

    /**
     * Setter for enabled state.
     *
     * @param enabled true to enable, false to disable
     */
    public void setEnabled(boolean enabled) {
        this.realmSet$enabled(enabled);
    }

    /**
     * Setter for active state.
     *
     * @param enabled true to activate, false to deactivate
     */
    public void setActive(boolean enabled) {
        // This is the same accessor the constructor uses for the active default.
        this.realmSet$active(enabled);
    }

    /**
     * Setter for code.
     *
     * @param code the code
     */
    public void setCode(String code) {
        this.realmSet$code(code);
    }

    /**
     * Setter for archived state.
     *
     * @param subtitle true to archive, false otherwise
     */
    public void setArchived(boolean subtitle) {
        // The parameter carries the archived flag, whatever its name.
        this.realmSet$archived(subtitle);
    }

    /**
     * Setter for stock.
     *
     * @param stock the stock
     */
    public void setStock(int stock) {
        this.realmSet$stock(stock);
    }

    /**
     * Setter for rating.
     *
     * @param rating the rating
     */
    public void setRating(int rating) {
        this.realmSet$rating(rating);
    }

    /**
     * Setter for weight.
     *
     * @param weight the weight
     */
    public void setWeight(int weight) {
        this.realmSet$weight(weight);
    }

    /**
     * Setter for views.
     */
    public void setViews(int views) {
        this.realmSet$views(views);
    }

    /**
     * Setter for VERSION.
     */
    public void setVersion(int time) {
        // This writes VERSION, which getDiscountedPrice and isOnSale-based pricing use as the base
        // price.
        this.realmSet$VERSION(time);
    }

    /**
     * Setter for rank.
     *
     * @param rank the rank
     */
    public void setRank(int rank) {
        // This is the same accessor the constructor uses for the rank default of 0.
        this.realmSet$rank(rank);
    }

    /**
     * Setter for description.
     *
     * @param description the description of this product
     */
    public void setDescription(String description) {
        this.realmSet$description(description);
    }

    /**
     * Setter for slug.
     *
     * @param slug the slug for the product
     */
    public void setSlug(String slug) {
        this.realmSet$slug(slug);
    }

    /**
     * Setter for color.
     *
     * @param color the color
     */
    public void setColor(String color) {
        this.realmSet$color(color);
    }

    /**
     * Setter for categoryId.
     */
    public void setCategoryId(int categoryId) {
        this.realmSet$categoryId(categoryId);
    }

    /**
     * Getter for title.
     *
     * @return the product title
     */
    public String getTitle() {
        return this.realmGet$title();
    }

    /**
     * Getter for tags.
     *
     * @return the tags
     */
    public RealmList<Source> getTags() {
        return this.realmGet$tags();
    }

    /**
     * Getter for version.
     *
     * @return the base price
     */
    public int getVersion() {
        // Returns the VERSION field, which is the base price in getDiscountedPrice.
        return this.realmGet$VERSION();
    }

    /**
     * Getter for subtitle.
     *
     * @return the subtitle
     */
    public String getSubtitle() {
        return this.realmGet$subtitle();
    }

    /**
     * Getter for stock.
     *
     * @return the stock
     */
    public int getStock() {
        return this.realmGet$stock();
    }

    /**
     * Getter for views.
     *
     * @return the views
     */
    public int getViews() {
        return this.realmGet$views();
    }

    /**
     * Getter for rank.
     *
     * @return the rank
     */
    public int getRank() {
        return this.realmGet$rank();
    }

    /**
     * Getter for notes.
     *
     * @return the notes
     */
    public String getNotes() {
        return this.realmGet$notes();
    }

    /**
     * Getter for image URL.
     *
     * @return the image URL
     */
    public String getImageUrl() {
        return this.realmGet$imageUrl();
    }

    /**
     * Getter for quantity.
     *
     * @return quantity
     */
    public int getQuantity() {
        return this.realmGet$quantity();
    }

    /**
     * Getter for discount.
     *
     * @return the discount
     */
    public Float getDiscount() {
        // May be null. isOnSale, getDiscountedPrice and getDiscountPercent treat null as 0.
        return this.realmGet$discount();
    }

    /**
     * Getter for code.
     *
     * @return the code
     */
    public String getCode() {
        return this.realmGet$code();
    }

    /**
     * Getter for rating.
     *
     * @return the rating
     */
    public int getRating() {
        return this.realmGet$rating();
    }

    /**
     * Getter for categoryId.
     *
     * @return the categoryId
     */
    public int getCategoryId() {
        return this.realmGet$categoryId();
    }

    /**
     * Getter for limit.
     *
     * @return the limit
     */
    public int getLimit() {
        return this.realmGet$limit();
    }

    /**
     * Getter for notes.
     *
     * @return the notes
     */
    public String getNotesValue() {
        // Returns the same value as getNotes; both read the notes field.
        return this.getNotes();
    }

    /**
     * Getter for weight.
     *
     * @return the weight
     */
    public int getWeight() {
        return this.realmGet$weight();
    }

    /**
     * Getter for description.
     *
     * @return the description
     */
    public String getDescription() {
        return this.realmGet$description();
    }

    /**
     * Getter for sku.
     *
     * @return the stock keeping unit
     */
    public String getSku() {
        return this.realmGet$sku();
    }

    /**
     * Getter for expires at.
     *
     * @return the expires at
     */
    public Date getExpiresAt() {
        // A null value means the discount does not expire.
        return this.realmGet$expiresAt();
    }

    /**
     * Getter for related.
     *
     * @return the related products
     */
    public RealmList<Product> getRelated() {
        return this.realmGet$related();
    }

    /**
     * Getter for images.
     *
     * @return the image list
     */
    public RealmList<Label> getImages() {
        return this.realmGet$images();
    }

    /**
     * Getter for slug.
     *
     * @return the slug
     */
    public String getSlug() {
        return this.realmGet$slug();
    }

    /**
     * Getter for color.
     *
     * @return the color
     */
    public String getColor() {
        return this.realmGet$color();
    }

    /**
     * Checks if the product is active.
     *
     * @return true if active, false otherwise
     */
    public boolean isActive() {
        return this.realmGet$active();
    }

    /**
     * Checks if the product is enabled.
     *
     * @return true if enabled, false otherwise
     */
    public boolean isEnabled() {
        return this.realmGet$enabled();
    }

    /**
     * Checks if the product is available.
     *
     * @return true if available, false otherwise
     */
    public boolean isAvailable() {
        return this.realmGet$available();
    }

    /**
     * Checks if the product is sponsored.
     *
     * @return true if sponsored, false otherwise
     */
    public boolean isSponsored() {
        return this.realmGet$sponsored();
    }

    /**
     * Checks if the product is archived.
     *
     * @return true if archived, false otherwise
     */
    public boolean isArchived() {
        return this.realmGet$archived();
    }

    /**
     * Checks if the product is pinned.
     *
     * @return true if pinned, false otherwise
     */
    public boolean isPinned() {
        return this.realmGet$pinned();
    }

    /**
     * Checks if the product is featured.
     *
     * @return true if featured, false otherwise
     */
    public boolean isFeatured() {
        return this.realmGet$featured();
    }

    /**
     * Marks the product as viewed by setting the view counter to 1.
     */
    public boolean isOwned() {
        return this.getViews() == 1;
    }

    public int getPosition() {
        return this.realmGet$position();
    }

    public void setPosition(int position) {
        this.realmSet$position(position);
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getThumbsCount() {
        return thumbsCount;
    }

    public void setThumbsCount(int thumbsCount) {
        this.thumbsCount = thumbsCount;
    }

    public boolean hasDemo() {
        return demo;
    }

    public void setDemo(boolean demo) {
        this.demo = demo;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public void setComingSoon(boolean comingSoon) {
        this.comingSoon = comingSoon;
    }

    public boolean isDiscountSpecial() {
        return discountSpecial;
    }

    public void setDiscountSpecial(boolean discountSpecial) {
        this.discountSpecial = discountSpecial;
    }

    public boolean isNewProduct() {
        return newProduct;
    }

    public void setNewProduct(boolean newProduct) {
        this.newProduct = newProduct;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void markViewed() {
        // This sets the counter to 1 rather than incrementing it, so repeated calls leave it at 1.
        this.setViews(1);
    }

    /**
     * Getter for VERSION.
     *
     * @return the VERSION
     */
    @Override
    public int realmGet$VERSION() {
        return VERSION;
    }

    /**
     * Setter for VERSION.
     *
     * @param VERSION the VERSION
     */
    @Override
    public void realmSet$VERSION(int VERSION) {
        this.VERSION = VERSION;
    }

    /**
     * Getter for rating.
     *
     * @return the rating
     */
    @Override
    public int realmGet$rating() {
        return rating;
    }

    /**
     * Setter for rating.
     *
     * @param rating the rating
     */
    @Override
    public void realmSet$rating(int rating) {
        this.rating = rating;
    }

    /**
     * Getter for related.
     *
     * @return the related
     */
    @Override
    public RealmList realmGet$related() {
        return related;
    }

    /**
     * Setter for related.
     *
     * @param related the related
     */
    @Override
    public void realmSet$related(RealmList related) {
        this.related = related;
    }

    /**
     * Getter for categoryId.
     *
     * @return the categoryId
     */
    @Override
    public int realmGet$categoryId() {
        return categoryId;
    }

    /**
     * Setter for categoryId.
     *
     * @param categoryId the categoryId
     */
    @Override
    public void realmSet$categoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Getter for quantity.
     *
     * @return quantity
     */
    @Override
    public int realmGet$quantity() {
        return quantity;
    }

    /**
     * Setter for quantity.
     *
     * @param quantity the quantity
     */
    @Override
    public void realmSet$quantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Getter for images.
     *
     * @return the image list
     */
    @Override
    public RealmList realmGet$images() {
        return images;
    }

    /**
     * Setter for images.
     *
     * @param images the image list
     */
    @Override
    public void realmSet$images(RealmList images) {
        this.images = images;
    }

    /**
     * Getter for tags.
     *
     * @return the tags
     */
    @Override
    public RealmList realmGet$tags() {
        return tags;
    }

    /**
     * Setter for tags.
     *
     * @param tags the tags
     */
    @Override
    public void realmSet$tags(RealmList tags) {
        this.tags = tags;
    }

    /**
     * Getter for expires at.
     *
     * @return the expires at
     */
    @Override
    public Date realmGet$expiresAt() {
        return expiresAt;
    }

    /**
     * Setter for expires at.
     *
     * @param expiresAt the expires at
     */
    @Override
    public void realmSet$expiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Getter for discount.
     *
     * @return the discount
     */
    @Override
    public Float realmGet$discount() {
        return discount;
    }

    /**
     * Setter for discount.
     *
     * @param discount the discount
     */
    @Override
    public void realmSet$discount(Float discount) {
        this.discount = discount;
    }

    /**
     * Getter for limit.
     *
     * @return the limit
     */
    @Override
    public int realmGet$limit() {
        return limit;
    }

    /**
     * Setter for limit.
     *
     * @param limit the limit
     */
    @Override
    public void realmSet$limit(int limit) {
        this.limit = limit;
    }

    /**
     * Getter for stock.
     *
     * @return the stock
     */
    @Override
    public int realmGet$stock() {
        return stock;
    }

    /**
     * Setter for stock.
     *
     * @param stock the stock
     */
    @Override
    public void realmSet$stock(int stock) {
        this.stock = stock;
    }

    /**
     * Getter for available.
     *
     * @return true if available, false otherwise
     */
    @Override
    public boolean realmGet$available() {
        return available;
    }

    /**
     * Setter for available.
     *
     * @param available true if available, false otherwise
     */
    @Override
    public void realmSet$available(boolean available) {
        this.available = available;
    }

    /**
     * Getter for enabled.
     *
     * @return true if enabled, false otherwise
     */
    @Override
    public boolean realmGet$enabled() {
        return enabled;
    }

    /**
     * Setter for enabled.
     *
     * @param enabled true if enabled, false otherwise
     */
    @Override
    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Getter for color.
     *
     * @return the color
     */
    @Override
    public String realmGet$color() {
        return color;
    }

    /**
     * Setter for color.
     *
     * @param color the color
     */
    @Override
    public void realmSet$color(String color) {
        this.color = color;
    }

    /**
     * Getter for brand.
     *
     * @return the brand name
     */
    @Override
    public String realmGet$brand() {
        return brand;
    }

    /**
     * Setter for brand.
     *
     * @param brand the brand name
     */
    @Override
    public void realmSet$brand(String brand) {
        this.brand = brand;
    }

    /**
     * Getter for views.
     *
     * @return the number of views
     */
    @Override
    public int realmGet$views() {
        return views;
    }

    /**
     * Setter for views.
     *
     * @param views the number of views
     */
    @Override
    public void realmSet$views(int views) {
        this.views = views;
    }

    /**
     * Getter for image URL.
     *
     * @return the image URL
     */
    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    /**
     * Setter for image URL.
     *
     * @param imageUrl the image URL
     */
    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Getter for description.
     *
     * @return the description
     */
    @Override
    public String realmGet$description() {
        return description;
    }

    /**
     * Setter for description.
     *
     * @param description the description
     */
    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    /**
     * Getter for title.
     *
     * @return the title
     */
    @Override
    public String realmGet$title() {
        return title;
    }

    /**
     * Setter for title.
     *
     * @param title the title
     */
    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    /**
     * Getter for subtitle.
     *
     * @return the subtitle
     */
    @Override
    public String realmGet$subtitle() {
        return subtitle;
    }

    /**
     * Setter for subtitle.
     *
     * @param subtitle the subtitle
     */
    @Override
    public void realmSet$subtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Getter for notes.
     *
     * @return the notes
     */
    @Override
    public String realmGet$notes() {
        return notes;
    }

    /**
     * Setter for notes.
     *
     * @param notes the notes
     */
    @Override
    public void realmSet$notes(String notes) {
        this.notes = notes;
    }

    /**
     * Getter for active.
     *
     * @return true if active, false otherwise
     */
    @Override
    public boolean realmGet$active() {
        return active;
    }

    /**
     * Setter for active.
     *
     * @param active true if active, false otherwise
     */
    @Override
    public void realmSet$active(boolean active) {
        this.active = active;
    }

    /**
     * Getter for code.
     *
     * @return the code
     */
    @Override
    public String realmGet$code() {
        return code;
    }

    /**
     * Setter for code.
     *
     * @param code the code
     */
    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }

    /**
     * Getter for sku.
     *
     * @return the stock keeping unit
     */
    @Override
    public String realmGet$sku() {
        return sku;
    }

    /**
     * Setter for sku.
     *
     * @param sku the stock keeping unit
     */
    @Override
    public void realmSet$sku(String sku) {
        this.sku = sku;
    }

    /**
     * Getter for rank.
     *
     * @return the rank
     */
    @Override
    public int realmGet$rank() {
        return rank;
    }

    /**
     * Setter for rank.
     *
     * @param rank the rank
     */
    @Override
    public void realmSet$rank(int rank) {
        this.rank = rank;
    }

    /**
     * Getter for position.
     *
     * @return the position
     */
    @Override
    public int realmGet$position() {
        return position;
    }

    /**
     * Setter for position.
     *
     * @param position the position
     */
    @Override
    public void realmSet$position(int position) {
        this.position = position;
    }

    /**
     * Getter for number.
     *
     * @return the number
     */
    @Override
    public int realmGet$number() {
        return number;
    }

    /**
     * Setter for number.
     *
     * @param number the number
     */
    @Override
    public void realmSet$number(int number) {
        this.number = number;
    }

    /**
     * Getter for weight.
     *
     * @return the weight
     */
    @Override
    public int realmGet$weight() {
        return weight;
    }

    /**
     * Setter for weight.
     *
     * @param weight the weight
     */
    @Override
    public void realmSet$weight(int weight) {
        this.weight = weight;
    }

    /**
     * Getter for slug.
     *
     * @return the slug
     */
    @Override
    public String realmGet$slug() {
        return slug;
    }

    /**
     * Setter for slug.
     *
     * @param slug the slug
     */
    @Override
    public void realmSet$slug(String slug) {
        this.slug = slug;
    }

    /**
     * Getter for pinned.
     *
     * @return true if pinned, false otherwise
     */
    @Override
    public boolean realmGet$pinned() {
        return pinned;
    }

    /**
     * Setter for pinned.
     *
     * @param pinned true if pinned, false otherwise
     */
    @Override
    public void realmSet$pinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Getter for featured.
     *
     * @return the featured
     */
    @Override
    public boolean realmGet$featured() {
        return featured;
    }

    /**
     * Setter for featured.
     *
     * @param featured the featured
     */
    @Override
    public void realmSet$featured(boolean featured) {
        this.featured = featured;
    }

    /**
     * Getter for archived.
     *
     * @return the archived
     */
    @Override
    public boolean realmGet$archived() {
        return archived;
    }

    /**
     * Setter for archived.
     *
     * @param archived the archived
     */
    @Override
    public void realmSet$archived(boolean archived) {
        this.archived = archived;
    }

    /**
     * Getter for sponsored.
     *
     * @return true if sponsored, false otherwise
     */
    @Override
    public boolean realmGet$sponsored() {
        return sponsored;
    }

    /**
     * Setter for sponsored.
     *
     * @param enabled true if sponsored, false otherwise
     */
    @Override
    public void realmSet$sponsored(boolean enabled) {
        // The parameter named enabled sets the sponsored flag.
        this.sponsored = enabled;
    }
}
