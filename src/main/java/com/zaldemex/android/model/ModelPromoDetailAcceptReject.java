/*
 * Promo detail extended with a member user record.
 */
package com.zaldemex.android.model;

public class ModelPromoDetailAcceptReject extends ModelPromoDetail {

    public ModelUser member;

}
