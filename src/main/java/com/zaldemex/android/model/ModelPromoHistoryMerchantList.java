/*
 * Promo list entry type that adds no fields of its own.
 */
package com.zaldemex.android.model;

public class ModelPromoHistoryMerchantList extends ModelPromoList {
}
