package com.telnolix.openaccount;

import com.jalrovex.ui.ProductFilterPop;

/**
 * A confirmed filter reloads the product list from page 1 with the popup's parameters.
 */
final class ProductsFilterListener implements ProductFilterPop.OnFilterListener {

    final FragmentProducts fragment;

    ProductsFilterListener(FragmentProducts fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilter() {
        fragment.lastPage = null;
        fragment.listView.handleRefresh();
    }
}
