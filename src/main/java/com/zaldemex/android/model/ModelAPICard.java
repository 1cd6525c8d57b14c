/*
 * API response whose data holds a card's name, cardNumber, nopol and validdateEnd strings.
 */
package com.zaldemex.android.model;

public class ModelAPICard extends ModelAPIResponse {

    public Data data;

    public static class Data {

        public String name;
        public String cardNumber;
        public String nopol;
        public String validdateEnd;

    }

}
