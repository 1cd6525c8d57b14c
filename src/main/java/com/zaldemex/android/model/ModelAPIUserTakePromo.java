/*
 * API response listing user records, each with an added time_update string.
 */
package com.zaldemex.android.model;

import java.util.ArrayList;

public class ModelAPIUserTakePromo extends ModelAPIResponse {

    public ArrayList<ModelUserTakePromo> data;

}
