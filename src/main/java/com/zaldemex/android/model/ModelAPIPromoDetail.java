package com.zaldemex.android.model;

/**
 * Promo detail; timestring_expired is text such as "14 April 2017", not a date.
 */
public class ModelAPIPromoDetail extends ModelAPIResponse {

    /**
     * title : Makan Siang Diskon 50%
     * tag : Special For Family
     * category : Kuliner
     * description : Makanan Kesukaan Keluarga
     * biro : Bandung
     * timestring_expired : 14 April 2017
     */

    public ModelPromoDetail data;

}
