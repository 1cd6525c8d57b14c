/*
 * API response whose data is a list of ModelUser records.
 */
package com.zaldemex.android.model;

import java.util.ArrayList;

public class ModelAPIUser extends ModelAPIResponse {

    public ArrayList<ModelUser> data;

}
