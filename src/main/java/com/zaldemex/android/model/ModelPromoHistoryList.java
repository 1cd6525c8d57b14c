/*
 * Promo list entry extended with an integer participant count.
 */
package com.zaldemex.android.model;

public class ModelPromoHistoryList extends ModelPromoList {

    public int participant;

}
