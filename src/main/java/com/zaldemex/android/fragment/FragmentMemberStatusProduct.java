/*
 * Shows the member's product claims in three tabs, each page a FragmentMemberStatusProductDetail
 * fixed to one claim mode.
 */
package com.zaldemex.android.fragment;

import android.support.v4.app.Fragment;

/**
 * The member's product claims in Pending, Success and Reject tabs.
 */
public class FragmentMemberStatusProduct extends FragmentTabs {
    /**
     * Indexed by tab position, so this order must match getTabs: position 1 gives MODE_SUCCESS
     * under the "Success" tab.
     */
    private static final int[] MODES = {FragmentMemberStatusProductDetail.MODE_PENDING,
            FragmentMemberStatusProductDetail.MODE_SUCCESS, FragmentMemberStatusProductDetail.MODE_REJECT};

    @Override
    protected String[] getTabs() {
        return new String[]{"Pending", "Success", "Reject"};
    }

    @Override
    protected Fragment getTabItem(int position) {
        FragmentMemberStatusProductDetail f = new FragmentMemberStatusProductDetail();
        f.setMode(MODES[position]);
        return f;
    }

    @Override
    protected String getTitleToolbar() {
        return "Product Status";
    }
}
