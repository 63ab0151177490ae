/*
 * Tells DiffUtil how two product lists differ: rows count as the same item when their titles
 * match, and a matched row counts as unchanged only when every field compared below is equal. The
 * change payload handed back for a changed row is the new product itself.
 */
package app.products;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import app.model2.Product;

import app.util.StringUtils;

import java.util.List;

public class ProductDiffCallback extends DiffUtil.Callback {
    
    /**
     * Both lists are read by position while DiffUtil calculates, so their sizes and order must not
     * change until it finishes.
     */
    private List<Product> oldList;
    private List<Product> newList;

    public ProductDiffCallback(List<Product> oldList, List<Product> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Product oldProduct = oldList.get(oldItemPosition);
        Product newProduct = newList.get(newItemPosition);

        // Text fields go through StringUtils.areEqual and primitives use ==. A difference in any
        // single field marks the row changed, while a field left out of this chain never triggers
        // a rebind by itself.
        return StringUtils.areEqual(oldProduct.getSlug(), newProduct.getSlug())
                && StringUtils.areEqual(oldProduct.getDiscount(), newProduct.getDiscount())
                && StringUtils.areEqual(oldProduct.getSubtitle(), newProduct.getSubtitle())
                && StringUtils.areEqual(oldProduct.getCategoryId(), newProduct.getCategoryId())
                && oldProduct.getRank() == newProduct.getRank()
                && oldProduct.getWeight() == newProduct.getWeight()
                && oldProduct.getLimit() == newProduct.getLimit()
                && oldProduct.isAvailable() == newProduct.isAvailable()
                && oldProduct.isFeatured() == newProduct.isFeatured()
                && oldProduct.isComingSoon() == newProduct.isComingSoon()
                && oldProduct.getVersion() == newProduct.getVersion()
                && oldProduct.isArchived() == newProduct.isArchived()
                && StringUtils.areEqual(oldProduct.getNotes(), newProduct.getNotes())
                && oldProduct.isNewProduct() == newProduct.isNewProduct()
        ;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // items are the same when their ids match
        return StringUtils.areEqual(newList.get(newItemPosition).getTitle(), oldList.get(oldItemPosition).getTitle());
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The whole new product is the payload. The adapter's payload bind passes it to the
        // default handling, which performs a full bind anyway.
        return newList.get(newItemPosition);
    }
}
