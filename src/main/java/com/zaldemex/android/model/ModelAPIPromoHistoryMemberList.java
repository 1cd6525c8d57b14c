/*
 * API response listing promo entries that each carry a process id and status.
 */
package com.zaldemex.android.model;

import java.util.ArrayList;

public class ModelAPIPromoHistoryMemberList extends ModelAPIResponse {
    public ArrayList<ModelPromoHistoryMemberList> data;
}
