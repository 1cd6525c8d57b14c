/*
 * API response listing id and name pairs held in its nested Data type.
 */
package com.zaldemex.android.model;

import java.util.ArrayList;

public class ModelAPIOption extends ModelAPIResponse {

    public ArrayList<Data> data;

    public static class Data {
        public int id;
        public String name;
    }
}
