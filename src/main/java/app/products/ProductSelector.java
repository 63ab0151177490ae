package app.products;

import io.realm.RealmResults;

import ir.sybevio.root.MainActivity;

import app.model2.Product;
import app.model2.Source;

import app.resources2.MainViewModel;

public class ProductSelector implements ProductsListView {

    private final RealmResults<Product> results;

    /**
     * Only the results are kept; the other arguments are not stored.
     */
    public ProductSelector(RealmResults<Product> results, Source products, MainActivity activity, MainViewModel viewModel) {
        this.results = results;
    }

    /**
     * Null when no results were given or they are empty, otherwise the first result.
     */
    public Product getCurrentProduct() {
        return results != null && !results.isEmpty() ? results.first() : null;
    }
}
