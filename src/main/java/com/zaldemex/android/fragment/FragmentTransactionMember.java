/*
 * Supplies only the member transaction layout; everything else comes from FragmentBase.
 */
package com.zaldemex.android.fragment;

import com.zaldemex.android.R;

public class FragmentTransactionMember extends FragmentBase {


    @Override
    protected int getLayout() {
        return R.layout.fragment_transaction_member;
    }
}
