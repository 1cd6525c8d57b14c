package com.zaldemex.android.model;

import java.util.ArrayList;

/**
 * A product_credit such as 1167000 is held as a String in ModelProductList.
 */
public class ModelAPIProductList extends ModelAPIResponse {

    /**
     * id : 1
     * participant : 2
     * remaining : 18
     * product_name : Gamis Cantik CA102
     * product_type : Gamis
     * product_periode : Book
     * product_term : One Year
     * product_credit : 1167000
     * product_value_periode : 12500
     */

    public ArrayList<ModelProductList> data;

}
