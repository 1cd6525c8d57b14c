/*
 * API response whose data is a list of promo summary records.
 */
package com.zaldemex.android.model;

import java.util.ArrayList;

public class ModelAPIPromoList extends ModelAPIResponse {

    public ArrayList<ModelPromoList> data;

}
