/*
 * API response holding a long sum and a list of transaction rows, where each row gives date, type,
 * product name, two integer credit amounts and a card number.
 */
package com.zaldemex.android.model;

import java.util.ArrayList;

public class ModelAPITransaction extends ModelAPIResponse {

    /**
     * sum : 0
     * data : []
     */

    public long sum;
    public ArrayList<Data> data;


    /**
     * Extended by ModelAPITransactionDetail.Data, so any field added here also appears on detail
     * records.
     */
    public static class Data {

        /**
         * id : 1
         * transaction_date : 21 Mei 2017
         * type : Promo
         * product_name : Kopi Coffe
         * member_credit : 0
         * product_credit : 0
         */

        public int id;
        public String transaction_date;
        public String type;
        public String product_name;
        public int member_credit;
        public int product_credit;
        public String card_number;

    }
}
