package com.valdelix.macrochip.sj.gps.pro.model;

import android.text.Spanned;

/**
 * One product of the welcome screen's list: its type and the label shown for it.
 */
public class ProductsModel {

    private final ProductsType type;
    private final Spanned product;

    public ProductsModel(ProductsType type, Spanned product) {
        this.type = type;
        this.product = product;
    }

    public ProductsType getType() {
        return type;
    }

    public Spanned getProduct() {
        return product;
    }
}
