/*
 * API response whose data is a list of merchant summary records.
 */
package com.zaldemex.android.model;

import java.util.ArrayList;

public class ModelAPIMerchantList extends ModelAPIResponse {

    public ArrayList<ModelMerchantList> data;

}
