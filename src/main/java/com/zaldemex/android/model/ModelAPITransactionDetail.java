/*
 * API response with one transaction row extended by merchant name, merchant id and transaction id.
 */
package com.zaldemex.android.model;

public class ModelAPITransactionDetail extends ModelAPIResponse {


    public Data data;

    public static class Data extends ModelAPITransaction.Data {
        public String merchant_name;
        public String merchantid;
        public String transaction_id;
    }


}
