package com.valdelix.macrochip.sj.gps.pro.model;

/**
 * The products the welcome screen offers.
 */
public enum ProductsType {
    F28,
    F28_pro
}
