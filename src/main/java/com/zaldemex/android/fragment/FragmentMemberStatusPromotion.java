/*
 * Shows the member's promo claims in three tabs, each page a FragmentMemberStatusPromotionDetail
 * fixed to one claim mode.
 */
package com.zaldemex.android.fragment;

import android.support.v4.app.Fragment;

/**
 * The member's promo claims in Pending, Success and Reject tabs.
 */
public class FragmentMemberStatusPromotion extends FragmentTabs {
    /**
     * Indexed by tab position, so this order must match getTabs: position 2 gives MODE_REJECT
     * under the "Reject" tab.
     */
    private static final int[] MODES = {FragmentMemberStatusPromotionDetail.MODE_PENDING,
            FragmentMemberStatusPromotionDetail.MODE_SUCCESS, FragmentMemberStatusPromotionDetail.MODE_REJECT};

    @Override
    protected String[] getTabs() {
        return new String[]{"Pending", "Success", "Reject"};
    }

    @Override
    protected Fragment getTabItem(int position) {
        FragmentMemberStatusPromotionDetail f = new FragmentMemberStatusPromotionDetail();
        f.setMode(MODES[position]);
        return f;
    }

    @Override
    protected String getTitleToolbar() {
        return "Promotion Status";
    }
}
