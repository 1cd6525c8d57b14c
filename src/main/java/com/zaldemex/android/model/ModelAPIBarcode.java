/*
 * API response that adds one barcode string to the shared envelope.
 */
package com.zaldemex.android.model;

public class ModelAPIBarcode extends ModelAPIResponse {
    public String barcode;
}
