package com.zaldemex.android.fragment;

import android.view.View;

import com.zaldemex.android.Controller;
import com.zaldemex.android.R;

/**
 * Status screen with two buttons that each open a page through Controller.showPage.
 */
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
        // Only the promotion and product buttons have listeners, so other ids never reach this
        // switch.
        switch (v.getId()){
            case R.id.btn_promotion: Controller.showPage(getAppCompatActivity(), 1, 25, null, null);break;
            case R.id.btn_product: Controller.showPage(getAppCompatActivity(), 1, 24, null, null);break;
        }
    }
}
