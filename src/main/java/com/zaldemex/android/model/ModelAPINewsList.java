/*
 * API response whose data is a list of news summary records.
 */
package com.zaldemex.android.model;

import java.util.ArrayList;

public class ModelAPINewsList extends ModelAPIResponse {


    public ArrayList<ModelNewsList> data;

}
