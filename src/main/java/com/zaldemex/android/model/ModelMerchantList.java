package com.zaldemex.android.model;

/**
 * Merchant row; biro and photo do not appear in the sample above.
 */
public class ModelMerchantList {


    /**
     * id : 1
     * name : Merchant
     * category : Activity
     * address : ...
     * network : Network
     */

    public int id;
    public String name;
    public String category;
    public String address;
    public String network;
    public String biro;
    public String photo;

}
