/*
 * Merchant home screen: inflated wires eight buttons to onClick. Most of them open status,
 * profile, QR scan, product, promo or history pages through Controller.showPage with MODE_BACK.
 * The merchant-detail button instead calls getDetail with the stored user's id and opens the
 * detail container only after /merchant/detail succeeds. Logout revokes the stored user, then
 * refreshes the main activity's pager.
 */
package com.zaldemex.android.fragment;

import android.view.View;
import android.widget.TextView;

import com.zaldemex.android.APIReq;
import com.zaldemex.android.Controller;
import com.zaldemex.android.R;
import com.zaldemex.android.Savings;
import com.zaldemex.android.model.ModelAPIMerchantDetail;

import java.util.HashMap;

public class FragmentLoggedInMerchant extends FragmentBase implements View.OnClickListener {

	TextView txtVersion;
	@Override
	protected void inflated(View rootview) {
		txtVersion = (TextView)rootview.findViewById(R.id.txt_version);
		// Fixed version text rather than one read from the package.
		txtVersion.setText("Version: 1.2.5");

		rootview.findViewById(R.id.btn_scanqr).setOnClickListener(this);
		rootview.findViewById(R.id.btn_profile).setOnClickListener(this);
		rootview.findViewById(R.id.btn_status).setOnClickListener(this);
		rootview.findViewById(R.id.btn_logout).setOnClickListener(this);
		rootview.findViewById(R.id.btn_history).setOnClickListener(this);
		rootview.findViewById(R.id.btn_myproduct).setOnClickListener(this);
		rootview.findViewById(R.id.btn_mypromo).setOnClickListener(this);

		rootview.findViewById(R.id.btn_merchantdetail).setOnClickListener(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_loggedin_merchant;
	}

	/**
	 * Sends the id as a string under id_merchant and on success opens the container page with
	 * data.data. Text or failure responses only hide the loader. When showLoading(..., true)
	 * yields true, the tap is dropped.
	 */
	private void getDetail(int id) {
		if (showLoading(getAppCompatActivity(), true))
			return;
		HashMap hashMap = new HashMap();
		hashMap.put("id_merchant", id+"");

		addQueue(APIReq.builder(getAppCompatActivity(), "/merchant/detail", hashMap, ModelAPIMerchantDetail.class, new APIReq.Listener<ModelAPIMerchantDetail>() {
			@Override
			public void onSuccess(ModelAPIMerchantDetail data) {
				showLoading(getAppCompatActivity(), false);

				Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_MERCHANT_DETAIL_CONTAINER, data.data, null);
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
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btn_status:
				Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_STATUS_MERCHANT, null, null);
				break;
			case R.id.btn_profile:
				Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_PROFILE_MERCHANT, null, null);
				break;
			case R.id.btn_scanqr:
				Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_SCANQR, null, null);
				break;
			case R.id.btn_logout:
				Savings.revokeUser();
				getMainActivity().refreshPagerAdapter();
				break;
			case R.id.btn_merchantdetail:

				// Savings.getUser() is dereferenced directly, so a stored user must exist when
				// this button is tapped.
				getDetail(Savings.getUser().id);
				break;
			case R.id.btn_myproduct:
				Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_MERCHANT_MYPRODUCT, null, null);
				break;
			case R.id.btn_mypromo:
				Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_MERCHANT_MYPROMO, null, null);
				break;
			case R.id.btn_history:
				Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_HISTORY_MERCHANT, null, null);
				break;
		}
	}
}
