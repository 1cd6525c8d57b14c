/*
 * API response naming a merchant, promo and product by long id, plus an integer mode.
 */
package com.zaldemex.android.model;

public class ModelAPITake extends ModelAPIResponse {

    public long id_merchant;
    public long id_promo;
    public long id_product;

    public int mode;
}
