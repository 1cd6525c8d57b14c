/*
 * Declares callbacks named after an activity's lifecycle, options-menu, back-press and
 * activity-result events, for an object that has them forwarded. FragmentBase implements every one
 * with a do-nothing default.
 */
package com.zaldemex.android.event;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public interface ActivityEvents {

    public boolean onActBackPressedOverride();

    public void onActBackPressed();

    public void onActCreate(AppCompatActivity materialActivity, Bundle savedInstanceState);

    public boolean onActCreateOptionsMenu(Menu menu);

    public boolean onActOptionsItemSelected(MenuItem item);

    public void onActStart();

    public void onActResume();

    public void onActPause();

    public void onActStop();

    public void onActActivityResult(int requestCode, int resultCode, Intent data);

}
