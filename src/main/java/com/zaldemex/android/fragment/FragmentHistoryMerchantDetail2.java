/*
 * Displays one merchant transaction's detail. setExtras parses the page's JSON extras into
 * ModelAPITransactionDetail.Data, and inflated copies those fields into the layout's text inputs,
 * so setExtras has to run before inflation.
 */
package com.zaldemex.android.fragment;

import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.model.ModelAPITransactionDetail;

public class FragmentHistoryMerchantDetail2 extends FragmentBase {

	ModelAPITransactionDetail.Data extras;

	@Override
	public void setExtras(String json) {
		extras = new Gson().fromJson(json, ModelAPITransactionDetail.Data.class);
	}

	@Override
	protected void inflated(View rootview) {
		EditText input_transactionid = (EditText)rootview.findViewById(R.id.input_transactionid);
		EditText input_member = (EditText)rootview.findViewById(R.id.input_member);
		EditText input_service = (EditText)rootview.findViewById(R.id.input_service);
		EditText input_datetime = (EditText)rootview.findViewById(R.id.input_datetime);
		EditText input_productcredit = (EditText)rootview.findViewById(R.id.input_productcredit);

		// extras is read without a null check, so inflating without extras throws at this first
		// call.
		input_transactionid.setText(extras.transaction_id);
		input_member.setText("Card Number: "+extras.card_number);
		input_service.setText(extras.type+": "+extras.product_name);
		input_datetime.setText(extras.transaction_date);
		input_productcredit.setText("Rp. "+ Helper.longToNumber(extras.product_credit));
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_history_merchant_detail2;
	}

	@Override
	protected String getTitleToolbar() {
		return "Transaction Detail";
	}
}
