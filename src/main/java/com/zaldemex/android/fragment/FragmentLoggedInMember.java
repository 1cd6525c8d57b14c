/*
 * Member home screen: inflated wires six buttons to onClick, and most of them open their page
 * through Controller.showPage with MODE_BACK. The card button first fetches /member/card and opens
 * the card page only on success. Logout clears the stored user and then refreshes the main
 * activity's pager.
 */
package com.zaldemex.android.fragment;

import android.view.View;
import android.widget.TextView;

import com.zaldemex.android.APIReq;
import com.zaldemex.android.Controller;
import com.zaldemex.android.R;
import com.zaldemex.android.Savings;
import com.zaldemex.android.model.ModelAPICard;

import java.util.HashMap;

public class FragmentLoggedInMember extends FragmentBase implements View.OnClickListener {

	TextView txtVersion;
	@Override
	protected void inflated(View rootview) {
		txtVersion = (TextView)rootview.findViewById(R.id.txt_version);
		// The version label is fixed text, not read from the installed package.
		txtVersion.setText("Version: 1.2.5");

		rootview.findViewById(R.id.btn_scanqr).setOnClickListener(this);
		rootview.findViewById(R.id.btn_profile).setOnClickListener(this);
		rootview.findViewById(R.id.btn_card).setOnClickListener(this);
		rootview.findViewById(R.id.btn_history).setOnClickListener(this);
		rootview.findViewById(R.id.btn_status).setOnClickListener(this);
		rootview.findViewById(R.id.btn_logout).setOnClickListener(this);
	}

	/**
	 * Sends no parameters. The whole ModelAPICard response is passed on, because
	 * FragmentMemberCard parses its extras as ModelAPICard. Text and failure responses only hide
	 * the loader, so the screen stays as it is.
	 */
	private void getCard() {
		if (showLoading(getAppCompatActivity(), true))
			return;
		HashMap hashMap = new HashMap();
		addQueue(APIReq.builder(getAppCompatActivity(), "/member/card", hashMap, ModelAPICard.class, new APIReq.Listener<ModelAPICard>() {
			@Override
			public void onSuccess(ModelAPICard data) {
				showLoading(getAppCompatActivity(), false);

				Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_MEMBER_CARD, data, null);
			}

			@Override
			public void onSuccessText(String data) {
				showLoading(getAppCompatActivity(), false);
			}

			@Override
			public void onFail(String message) {
				showLoading(getAppCompatActivity(), false);
			}
		}));
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_loggedin_member;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btn_card:
				getCard();
				break;
			case R.id.btn_history:
				Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_HISTORY_MEMBER, null, null);
				break;
			case R.id.btn_status:
				Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_MEMBER_STATUS, null, null);
				break;
			case R.id.btn_profile:
				Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_PROFILE_MEMBER, null, null);
				break;
			case R.id.btn_scanqr:
				Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_SCANQR, null, null);
				break;
			case R.id.btn_logout:
				// Revoked before the pager refresh, so the refresh runs with no stored user.
				Savings.revokeUser();
				getMainActivity().refreshPagerAdapter();
				break;
		}
	}
}
