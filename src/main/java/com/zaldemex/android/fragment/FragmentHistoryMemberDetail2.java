/*
 * Fills five text fields with one transaction's detail, parsed from JSON extras in setExtras.
 * setExtras must therefore run before inflated, because inflated reads every field of the parsed
 * Data.
 */
package com.zaldemex.android.fragment;

import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zaldemex.android.R;
import com.zaldemex.android.model.ModelAPITransactionDetail;

public class FragmentHistoryMemberDetail2 extends FragmentBase {

    ModelAPITransactionDetail.Data extras;


    @Override
    protected void inflated(View view) {

        EditText input_transactionid = (EditText)view.findViewById(R.id.input_transactionid);
        EditText input_merchant = (EditText)view.findViewById(R.id.input_merchant);
        EditText input_service = (EditText)view.findViewById(R.id.input_service);
        EditText input_datetime = (EditText)view.findViewById(R.id.input_datetime);
        EditText input_membercredit = (EditText)view.findViewById(R.id.input_membercredit);


        input_transactionid.setText(extras.transaction_id);
        // Combines name and merchant id; for example, name "Shop" with merchantid 12 shows "Shop
        // (MID: 12)".
        input_merchant.setText(extras.merchant_name + " (MID: " + extras.merchantid + ")");
        input_service.setText(extras.type + ": " + extras.product_name);
        input_datetime.setText(extras.transaction_date);
        input_membercredit.setText(extras.member_credit + " point(s)");

    }


    @Override
    public void setExtras(String extras) {
        // Gson parses the extras string into a Data object; inflated later reads every field from
        // it.
        this.extras = new Gson().fromJson(extras, ModelAPITransactionDetail.Data.class);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_history_member_detail;
    }

    @Override
    protected String getTitleToolbar() {
        return "Transaction Detail";
    }
}
