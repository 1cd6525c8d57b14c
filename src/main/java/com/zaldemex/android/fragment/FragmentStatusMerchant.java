/*
 * Wires both buttons to this fragment, whose onClick switches on the clicked view's id and opens
 * the matching page with MODE_BACK and no page data.
 */
package com.zaldemex.android.fragment;

import android.view.View;

import com.zaldemex.android.Controller;
import com.zaldemex.android.R;

/**
 * Two-button menu opening the promotion status page and the product status page.
 */
public class FragmentStatusMerchant extends FragmentBase
        implements View.OnClickListener {
    @Override
    protected int getLayout() {
        return R.layout.fragment_status_merchant;
    }

    @Override
    protected void inflated(View view) {
        view.findViewById(R.id.btn_promotion).setOnClickListener(this);
        view.findViewById(R.id.btn_product).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both listeners are set in inflated; an id matching neither case falls through the switch
        // and nothing opens.
        switch (view.getId()){
            case R.id.btn_promotion:
                Controller.showPage(getAppCompatActivity(),Controller.MODE_BACK,Controller.FRAGMENT_PROMOTION_STATUS_MERCHANT,null,null);
                break;
            case R.id.btn_product:
                Controller.showPage(getAppCompatActivity(),Controller.MODE_BACK,Controller.FRAGMENT_PRODUCT_STATUS_MERCHANT,null,null);
                break;
        }
    }

    @Override
    protected String getTitleToolbar() {
        return "Status";
    }
}
