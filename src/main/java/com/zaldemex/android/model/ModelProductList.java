package com.zaldemex.android.model;

public class ModelProductList {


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

    public long id;
    public int participant;
    public int remaining;
    public String product_type;
    public String product_name;
    /**
     * Held as a String even though the sample value 1167000 is numeric.
     */
    public String product_credit;
    public String product_term;
    public String product_periode;
    /**
     * A long, e.g. 12500, unlike the String product_credit.
     */
    public long product_value_periode;
    public String merchant_name;
    public long id_pending;

}
