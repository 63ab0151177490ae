/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for app.model2.Product (see
 * Realm.java). The stand-in reads fields directly.
 */
package io.realm;

import java.util.Date;

public interface app_model2_ProductRealmProxyInterface {
    int realmGet$VERSION(); void realmSet$VERSION(int version); int realmGet$rating(); void realmSet$rating(int rating);
    /**
     * The list accessors use the raw RealmList type, while the interface Realm generates declares
     * each list with its element type.
     */
    RealmList realmGet$related(); void realmSet$related(RealmList related); int realmGet$categoryId(); void realmSet$categoryId(int categoryId);
    int realmGet$quantity(); void realmSet$quantity(int quantity); RealmList realmGet$images(); void realmSet$images(RealmList images);
    RealmList realmGet$tags(); void realmSet$tags(RealmList tags); Date realmGet$expiresAt(); void realmSet$expiresAt(Date expiresAt);
    Float realmGet$discount(); void realmSet$discount(Float discount); int realmGet$limit(); void realmSet$limit(int limit);
    int realmGet$stock(); void realmSet$stock(int stock); boolean realmGet$available(); void realmSet$available(boolean available);
    boolean realmGet$enabled(); void realmSet$enabled(boolean enabled); String realmGet$color(); void realmSet$color(String color);
    String realmGet$brand(); void realmSet$brand(String brand); int realmGet$views(); void realmSet$views(int views);
    String realmGet$imageUrl(); void realmSet$imageUrl(String imageUrl); String realmGet$description(); void realmSet$description(String description);
    String realmGet$title(); void realmSet$title(String title); String realmGet$subtitle(); void realmSet$subtitle(String subtitle);
    String realmGet$notes(); void realmSet$notes(String notes); boolean realmGet$active(); void realmSet$active(boolean active);
    String realmGet$code(); void realmSet$code(String code); String realmGet$sku(); void realmSet$sku(String sku);
    int realmGet$rank(); void realmSet$rank(int rank); int realmGet$position(); void realmSet$position(int position);
    int realmGet$number(); void realmSet$number(int number); int realmGet$weight(); void realmSet$weight(int weight);
    String realmGet$slug(); void realmSet$slug(String slug); boolean realmGet$pinned(); void realmSet$pinned(boolean pinned);
    boolean realmGet$featured(); void realmSet$featured(boolean featured); boolean realmGet$archived(); void realmSet$archived(boolean archived);
    boolean realmGet$sponsored(); void realmSet$sponsored(boolean sponsored);
}
