/*
 * Supplies only a toolbar title and a layout for a screen; this class has no other logic.
 */
package com.zaldemex.android.fragment;

import com.zaldemex.android.R;

public class FragmentMerchantProductMy extends FragmentBase{
    @Override
    protected String getTitleToolbar() {
        return "My Product";
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_merchant_myproduct;
    }
}
