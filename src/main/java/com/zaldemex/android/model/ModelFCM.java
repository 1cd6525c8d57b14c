/*
 * Plain record of an integer type with data, title, desc and time strings.
 */
package com.zaldemex.android.model;

public class ModelFCM {
    public int type;
    public String data;
    public String title;
    public String desc;
    public String time;
}
