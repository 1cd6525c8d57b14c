/*
 * API response that adds one integer id_pending to the shared envelope.
 */
package com.zaldemex.android.model;

public class ModelAPIPromoTakeTap extends ModelAPIResponse {

    public int id_pending;

}
