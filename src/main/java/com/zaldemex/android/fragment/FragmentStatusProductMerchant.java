/*
 * Shows the members who claimed one of the merchant's products, split over three tabs by claim
 * state. The product arrives as JSON extras; getTabItem and getTitleToolbar read it, so setExtras
 * must run before either is called.
 */
package com.zaldemex.android.fragment;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.zaldemex.android.model.ModelProductList;

/**
 * The members who claimed one of the merchant's products, in Pending, Success and Fail tabs.
 */
public class FragmentStatusProductMerchant extends FragmentTabs {
    ModelProductList modelProductList;

    @Override
    public void setExtras(String extras) {
        modelProductList = new Gson().fromJson(extras, ModelProductList.class);
    }

    @Override
    protected String[] getTabs() {
        return new String[]{"Pending", "Success", "Fail"};
    }

    @Override
    protected Fragment getTabItem(int position) {
        FragmentMemberListProduct f = new FragmentMemberListProduct();
        // The tab position (0, 1 or 2) is passed as the list type, so the order of getTabs decides
        // which member list each page asks for.
        f.setType(this, position, modelProductList.id);
        return f;
    }

    @Override
    protected String getTitleToolbar() {
        return modelProductList.product_name;
    }
}
