package com.zaldemex.android.model;

public class ModelPromoDetailAcceptReject extends ModelPromoDetail {

    public ModelUser member;
    /**
     * Hides ModelPromoDetail.id_pending; code typed as the parent reads the other field.
     */
    public int id_pending;

}
