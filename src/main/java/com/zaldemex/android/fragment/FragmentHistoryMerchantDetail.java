/*
 * Shows the members who took one of the merchant's promos, split over three tabs by claim state.
 * The promo arrives as JSON extras; getTabItem and getTitleToolbar read the parsed promo, so
 * setExtras must run before either is called.
 */
package com.zaldemex.android.fragment;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.zaldemex.android.model.ModelPromoHistoryList;

/**
 * The members who took one of the merchant's promos, in Pending, Success and Fail tabs.
 */
public class FragmentHistoryMerchantDetail extends FragmentTabs {
    ModelPromoHistoryList modelPromoHistoryList;

    @Override
    public void setExtras(String extras) {
        modelPromoHistoryList = new Gson().fromJson(extras, ModelPromoHistoryList.class);
    }

    @Override
    protected String[] getTabs() {
        return new String[]{"Pending", "Success", "Fail"};
    }

    @Override
    protected Fragment getTabItem(int position) {
        FragmentMemberListPromo f = new FragmentMemberListPromo();
        // The tab position (0, 1 or 2) is passed as the list type, so the order of getTabs decides
        // which member list each page asks for.
        f.setType(this, position, modelPromoHistoryList.id);
        return f;
    }

    @Override
    protected String getTitleToolbar() {
        return modelPromoHistoryList.title;
    }
}
