/*
 * User record extended with a time_update string.
 */
package com.zaldemex.android.model;

public class ModelUserTakePromo extends ModelUser {

    public String time_update;

}
