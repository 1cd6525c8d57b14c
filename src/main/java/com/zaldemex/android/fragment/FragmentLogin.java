/*
 * Login form: the button calls doLogin, which POSTs the entered username, password and this
 * device's id to /login. On success it stores the returned user and refreshes the main pager.
 */
package com.zaldemex.android.fragment;

import android.view.View;
import android.widget.EditText;

import com.zaldemex.android.APIReq;
import com.zaldemex.android.R;
import com.zaldemex.android.Savings;
import com.zaldemex.android.model.ModelAPILogin;

import java.util.HashMap;

public class FragmentLogin extends FragmentBase implements View.OnClickListener {

	EditText inputUsername;
	EditText inputPassword;

	@Override
	protected void inflated(View rootview) {
		inputUsername = (EditText)rootview.findViewById(R.id.input_username);
		inputPassword = (EditText)rootview.findViewById(R.id.input_password);

		rootview.findViewById(R.id.btn_login).setOnClickListener(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_login;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btn_login:
				doLogin();
				break;
		}
	}

	/**
	 * Fields are sent as typed, with no empty check. A text response or a failure only hides the
	 * loader, and nothing else is shown here.
	 */
	private void doLogin() {
		if (showLoading(getAppCompatActivity(), true))
			return;
		HashMap hashMap = new HashMap();
		hashMap.put("username",inputUsername.getText().toString());
		hashMap.put("password",inputPassword.getText().toString());
		hashMap.put("deviceid", Savings.getDeviceID(this));

		addQueue(APIReq.builderPOST(getAppCompatActivity(), "/login", hashMap, ModelAPILogin.class, new APIReq.Listener<ModelAPILogin>() {
			@Override
			public void onSuccess(ModelAPILogin data) {
				showLoading(getAppCompatActivity(), false);

				// Saved before the pager refresh, so the refreshed pages read the new login.
				Savings.saveUser(data.data);
				getMainActivity().refreshPagerAdapter();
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

}
