/*
 * Base for the app's fragments. It wraps the subclass layout inside a shared frame, owns a Volley
 * request queue and a loading flag with its dialog, and implements ActivityEvents with do-nothing
 * defaults. The queue is created in onCreate, so addQueue works only after that. onCreateView
 * inflates the frame, places getLayout() in it, resets the loading flag and calls inflated().
 * onResume shows getTitleToolbar() in a custom toolbar, onPause cancels this fragment's tagged
 * requests and hides loading, and onDestroy stops the queue.
 */
package com.zaldemex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.event.ActivityEvents;
import com.zaldemex.android.page.ActivityBackCustomToolbar;
import com.zaldemex.android.page.ActivityBase;
import com.zaldemex.android.page.ActivityMain;

public abstract class FragmentBase extends Fragment implements ActivityEvents {

    //region ACTIVITY

    public void setExtras(String data) {

    }

    @Override
    public boolean onActBackPressedOverride() {
        // Default false for every boolean callback in this region.
        return false;
    }

    @Override
    public void onActBackPressed() {

    }

    @Override
    public void onActCreate(AppCompatActivity materialActivity, Bundle savedInstanceState) {

    }

    @Override
    public boolean onActCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onActOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onActStart() {

    }

    @Override
    public void onActResume() {

    }

    @Override
    public void onActPause() {

    }

    @Override
    public void onActStop() {

    }

    @Override
    public void onActActivityResult(int requestCode, int resultCode, Intent data) {

    }

    //endregion

    //region DECLARATION

    View loadingBase;
    /**
     * Dialog returned by Helper.showLoading, kept so it can be dismissed when loading ends.
     */
    MaterialDialog loadingDialog;
    protected boolean isLoading = false;

    /**
     * Every request is tagged with the class's simple name, which onPause uses to cancel them.
     */
    private String getVolleyTag() {
        return getClass().getSimpleName();
    }

    /**
     * Switches the loading state and returns what it was before, so callers can refuse a second
     * request. When idle, a show sets the flag, opens the dialog and returns false. A second show
     * returns true and does nothing. A hide while idle returns false and does nothing.
     */
    protected boolean showLoading(Activity from, boolean isShow) {
        boolean redundant = isLoading;

        if (isLoading) {
            if (!isShow) {
                isLoading = false;
                if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
            }
        } else {
            if (isShow) {
                isLoading = true;
                loadingDialog = Helper.showLoading(from);
            }
        }

        return redundant;
    }
    //endregion

    //region ACTIVITY LIFECYCLY
    @Override
    public void onPause() {
        super.onPause();
        // Cancelled Volley requests deliver no callback, so no response lands on a paused
        // fragment, and none would clear the loading state: it is cleared here.
        if (requestQueue != null) requestQueue.cancelAll(getVolleyTag());
        showLoading(getAppCompatActivity(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue's threads end with the fragment that made it.
        if (requestQueue != null) requestQueue.stop();
    }

    protected void addQueue(StringRequest stringRequest) {
        stringRequest.setTag(getVolleyTag());
        requestQueue.add(stringRequest);
    }
    //endregion

    //REGION VIEW INIT
    RequestQueue requestQueue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One queue per fragment, built on the host activity's context.
        requestQueue = Volley.newRequestQueue(getAppCompatActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a host of type ActivityBackCustomToolbar gets a title, and a null title adds
        // nothing.
        if (getAppCompatActivity() instanceof ActivityBackCustomToolbar) {
            String title = getTitleToolbar();
            if (title != null) {
                // Inflated straight into the toolbar's inner view group, then its text is set.
                View v = LayoutInflater.from(getAppCompatActivity()).inflate(R.layout.toolbar_plaintext, getBackCustomToolbarActivity().getInsideToolbar());
                TextView txtTitle = v.findViewById(R.id.txt_title);
                txtTitle.setText(title);
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base, container, false);

        RelativeLayout container_base = view.findViewById(R.id.fragment_base_container);

        loadingBase = view.findViewById(R.id.fragment_base_loading);

        // With attachToRoot true, inflate returns the frame container rather than the subclass
        // layout, so inflated() receives the container. findViewById on it still reaches the new
        // views.
        View v = inflater.inflate(getLayout(), container_base, true);

        // Each new view starts idle, so its first request is not refused.
        isLoading = false;

        inflated(v);

        return view;
    }

    protected void inflated(View inflatedView) {

    }

    /**
     * Casts the host activity; a host of another type throws ClassCastException, as do the two
     * casts below.
     */
    protected ActivityBase getAppCompatActivity() {
        return (ActivityBase) getActivity();
    }

    protected ActivityMain getMainActivity() {
        return (ActivityMain) getActivity();
    }

    protected ActivityBackCustomToolbar getBackCustomToolbarActivity() {
        return (ActivityBackCustomToolbar) getActivity();
    }

    /**
     * Layout used when a subclass doesn't override this.
     */
    protected int getLayout() {
        return R.layout.fragment_blank;
    }

    /**
     * Null means no toolbar title is added.
     */
    protected String getTitleToolbar() {
        return null;
    }
    //endregion
}
