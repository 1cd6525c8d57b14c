/*
 * Shows the My Promo screen, supplying only its layout and toolbar title to FragmentBase.
 */
package com.zaldemex.android.fragment;

import com.zaldemex.android.R;

public class FragmentMerchantPromoMy extends FragmentBase {
    @Override
    protected int getLayout() {
        return R.layout.fragment_merchant_mypromo;
    }

    @Override
    protected String getTitleToolbar() {
        return "My Promo";
    }
}
