/*
 * Promo detail extended with an integer status and an integer process id.
 */
package com.zaldemex.android.model;

public class ModelPromoDetailStatus extends ModelPromoDetail {

    public int status;
    public int id_process;

}
