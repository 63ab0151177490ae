/*
 * Declares the click and long-click callbacks for products; implementers also serve as lifecycle
 * owners.
 */
package app.products;

import androidx.lifecycle.LifecycleOwner;

import app.model2.Product;

public interface ProductsListView {

    interface ProductListListener extends LifecycleOwner {
        void onItemClick(Product item);
        void onItemLongClick(Product item);
    }
}
