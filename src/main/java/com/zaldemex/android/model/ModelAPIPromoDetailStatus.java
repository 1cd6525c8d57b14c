/*
 * API response wrapping one promo detail extended with a status and process id.
 */
package com.zaldemex.android.model;

public class ModelAPIPromoDetailStatus extends ModelAPIResponse {

    public ModelPromoDetailStatus data;

}
