/*
 * API response whose data is one news article with its content and photo.
 */
package com.zaldemex.android.model;

public class ModelAPINewsDetail extends ModelAPIResponse {

    public ModelNewsDetail data;

}
