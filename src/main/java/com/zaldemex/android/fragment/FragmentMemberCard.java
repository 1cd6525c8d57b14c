/*
 * Shows the member's card in landscape from a ModelAPICard passed as JSON extras. setExtras parses
 * the card, and onCreate retains the instance and forces landscape. inflated fills the name, card
 * number, nopol and the reformatted end date, or finishes the activity when no card was set.
 */
package com.zaldemex.android.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldemex.android.R;
import com.zaldemex.android.model.ModelAPICard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentMemberCard extends FragmentBase {

	ModelAPICard modelAPICard;

	@Override
	public void setExtras(String json) {
		modelAPICard = new Gson().fromJson(json, ModelAPICard.class);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps modelAPICard across the activity recreation the orientation
		// change can cause.
		setRetainInstance(true);
		getAppCompatActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void inflated(View rootview) {
		Log.d("NP","inflated:"+new Gson().toJson(modelAPICard));
		TextView txtName = (TextView)rootview.findViewById(R.id.txt_name);
		TextView txtNumber = (TextView)rootview.findViewById(R.id.txt_number);
		TextView txtNopol = (TextView)rootview.findViewById(R.id.txt_nopol);
		TextView txtValidDate = (TextView)rootview.findViewById(R.id.txt_validdate);

		// With no card, nothing is filled and the whole activity is finished.
		if(modelAPICard == null) {
			getAppCompatActivity().finish();
			return;
		}
		txtName.setText(modelAPICard.data.name);
		txtNumber.setText(modelAPICard.data.cardNumber);
		txtNopol.setText(modelAPICard.data.nopol);

		// If parsing fails, date stays null and the field keeps its layout text.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date date=null;
		try {
			date=sdf.parse(modelAPICard.data.validdateEnd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat fmtOut = new SimpleDateFormat("dd/MM/yyyy");
		if (date != null) {
			txtValidDate.setText(fmtOut.format(date));
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_member_card;
	}

	@Override
	protected String getTitleToolbar() {
		return "";
	}
}
