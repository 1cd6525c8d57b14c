package com.zaldemex.android.model;

/**
 * Merchant detail; map is one string with two numbers, e.g. "2.227 -4.5888".
 */
public class ModelAPIMerchantDetail extends ModelAPIResponse {


    /**
     * title : aaa
     * name : Aaaa
     * category : Activity
     * address : Aaaa, ...
     * biro : Bandung
     * network : Network
     * open : 00.30
     * registered : 01 Apr 2008
     * map : 2.227 -4.5888
     */

    public ModelMerchantDetail data;

}
