/*
 * API response whose data is a list of id and name filter entries.
 */
package com.zaldemex.android.model;

import java.util.ArrayList;

public class ModelAPIFilter extends ModelAPIResponse {

    /**
     * id : 2
     * name : Sport
     */

    public ArrayList<ModelFilter> data;

}
