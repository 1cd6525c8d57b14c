/*
 * Hosts one fragment under a toolbar with an up arrow: the launching intent picks the first
 * fragment and its extras, and pushFragment swaps in later ones on the back stack. onCreate sets
 * the layout before adding the fragment, because the transaction targets the container view that
 * the layout supplies.
 */
package com.zaldemex.android.page;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.zaldemex.android.Controller;
import com.zaldemex.android.R;
import com.zaldemex.android.fragment.FragmentBase;

public class ActivityBackCustomToolbar extends ActivityBase {

    FrameLayout insideToolbar;

    /**
     * The frame is cleared on every call, so each caller starts from an empty slot and loses any
     * views put there before.
     */
    public FrameLayout getInsideToolbar() {
        insideToolbar.removeAllViews();

        return insideToolbar;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ritualSetContentView();
        ritualGetFragment(savedInstanceState);
    }

    private void ritualGetFragment(Bundle savedInstanceState) {

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // The intent's main extra picks the fragment through Controller, with 0 used when the
        // extra is absent.
        mainFragment = Controller.getFragment(getIntent().getIntExtra("main", 0));

        if (getIntent() != null) {
            mainFragment.setExtras(getIntent().getStringExtra("extras"));
        }

        trans.replace(R.id.container, mainFragment, "ZERO");
        trans.commit();

        if (mainFragment != null) {
            mainFragment.onActCreate(this, savedInstanceState);
        }
    }

    protected void ritualSetContentView() {

        setContentView(R.layout.activity_back_toolbar);
        insideToolbar = (FrameLayout) findViewById(R.id.toolbar_inside);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title is left empty, so only the up arrow and any views placed in the inside frame
        // show.
        getSupportActionBar().setTitle("");

    }

    FragmentBase mainFragment;

    /**
     * The toolbar's up arrow takes the same path as the system back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void pushFragment(FragmentBase fragment) {
        mainFragment = fragment;
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.container, fragment);
        trans.addToBackStack("" + mainFragment.getTag());
        trans.commit();
    }
}
