/*
 * Status page with two buttons, each opening a separate page through Controller.showPage in
 * MODE_BACK with no extra arguments.
 */
package com.zaldemex.android.fragment;

import android.view.View;

import com.zaldemex.android.Controller;
import com.zaldemex.android.R;

public class FragmentMemberStatus extends FragmentBase implements View.OnClickListener{
    @Override
    protected void inflated(View v) {
        v.findViewById(R.id.btn_promotion).setOnClickListener(this);
        v.findViewById(R.id.btn_product).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_member_status;
    }

    @Override
    protected String getTitleToolbar() {
        return "Status";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_promotion: Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_MEMBER_STATUS_PROMOTION, null, null);break;
            case R.id.btn_product: Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_MEMBER_STATUS_PRODUCT, null, null);break;
        }
    }
}
