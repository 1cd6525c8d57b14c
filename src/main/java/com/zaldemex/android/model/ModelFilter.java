package com.zaldemex.android.model;

/**
 * Filter entry; id is a long, e.g. 2 for Sport in the sample.
 */
public class ModelFilter {

    /**
     * id : 2
     * name : Sport
     */

    public long id;
    public String name;

}
