/*
 * Promo list entry with a process id and a status; the constants name status values 0, 1 and 2.
 */
package com.zaldemex.android.model;

public class ModelPromoHistoryMemberList extends ModelPromoList {
    public int id_process;
    public int status;

    public static final int STATUS_PENDING = 0;
    public static final int STATUS_ACCEPT = 1;
    public static final int STATUS_REJECT = 2;
}
