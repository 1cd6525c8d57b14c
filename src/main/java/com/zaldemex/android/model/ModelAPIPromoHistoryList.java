/*
 * API response whose data lists promo entries, each with a participant count.
 */
package com.zaldemex.android.model;

import java.util.ArrayList;

public class ModelAPIPromoHistoryList extends ModelAPIResponse {

    public ArrayList<ModelPromoHistoryList> data;

}
