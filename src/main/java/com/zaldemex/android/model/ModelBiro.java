/*
 * Plain record pairing a biro name with its integer id.
 */
package com.zaldemex.android.model;

public class ModelBiro {
    public String name;
    public int id;
}
