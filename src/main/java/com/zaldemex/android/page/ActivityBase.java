/*
 * Common activity base whose getActivity returns the activity itself to subclasses.
 */
package com.zaldemex.android.page;

import android.support.v7.app.AppCompatActivity;

public class ActivityBase extends AppCompatActivity {

    protected ActivityBase getActivity() {
        return this;
    }
}
