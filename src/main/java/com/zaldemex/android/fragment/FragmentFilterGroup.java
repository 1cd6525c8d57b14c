/*
 * Lists group filters fetched from the server, narrows them by a typed keyword, and hands the
 * tapped one back to the calling activity. inflated() wires the search field, builds the list and
 * adapter, and loads with an empty keyword. Each search action reloads with the field's text.
 * getData posts the keyword through APIReq on the fragment's Volley queue and, on success,
 * replaces the adapter's items. A tap on a row's name puts that row's model in the result Intent
 * and closes the activity.
 */
package com.zaldemex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldemex.android.APIReq;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.custom.AdapterRecyclerViewSimple;
import com.zaldemex.android.model.ModelAPIFilter;
import com.zaldemex.android.model.ModelFilter;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentFilterGroup extends FragmentBase implements View.OnClickListener {

    RecyclerView list;
    /**
     * Created empty, so the list shows nothing until the server answers.
     */
    AdapterRecyclerViewSimple<ModelFilter> adapterRecyclerViewSimple;

    @Override
    protected void inflated(View inflatedView) {

        EditText etxtFilter = inflatedView.findViewById(R.id.input_filter);
        etxtFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search, Done, or an Enter key-down triggers a search. Because && binds tighter
                // than ||, event is read only when actionId matches neither action, and other
                // editor actions come with no event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    onSearchAction(v.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        list = inflatedView.findViewById(R.id.list);
        // The RecyclerView's own size is taken as unaffected by item changes, so data updates
        // don't re-measure it.
        list.setHasFixedSize(true);
        RecyclerView.LayoutManager llm = new LinearLayoutManager(getAppCompatActivity());
        list.setLayoutManager(llm);

        adapterRecyclerViewSimple = new AdapterRecyclerViewSimple<ModelFilter>(R.layout.item_filter, new ArrayList<ModelFilter>()) {
            @Override
            protected ViewHolder createViewHolder(View v) {
                ViewHolderFilter viewHolderFilter = new ViewHolderFilter(v);
                // One listener per holder is enough: the clicked row's model is read at click
                // time, so a recycled holder still reports its current row.
                viewHolderFilter.txtName.setOnClickListener(FragmentFilterGroup.this);
                return viewHolderFilter;
            }

            @Override
            public void onBindViewHolder(ViewHolder baseHolder, int position) {
                ViewHolderFilter holder = (ViewHolderFilter) baseHolder;
                ModelFilter modelFilter = getData(position);
                // Stores the model through Helper so onClick can recover it from the clicked view.
                Helper.setTagToParent(holder.txtName, modelFilter);
                // Upper-cased for display only; the stored name keeps its case.
                holder.txtName.setText(modelFilter.name.toUpperCase());
            }
        };
        list.setAdapter(adapterRecyclerViewSimple);
        // Initial load with an empty keyword.
        getData("");
    }

    private void onSearchAction(String txt) {
        getData(txt);
    }

    @Override
    public void onClick(View view) {
        // Only taps on the txt_name view are handled.
        switch (view.getId()) {
            case R.id.txt_name:
                ModelFilter data = (ModelFilter) Helper.getTagFromParent(view);

                Intent i = new Intent();
                // The model is returned as Gson JSON under the "filter" extra.
                i.putExtra("filter", new Gson().toJson(data));

                // setResult must come before finish() for the caller to receive the result.
                getAppCompatActivity().setResult(Activity.RESULT_OK, i);
                getAppCompatActivity().finish();
                break;
        }
    }

    private void getData(String key) {
        // Returns when a request is still running, so a search made meanwhile is dropped, not
        // queued.
        if (showLoading(getAppCompatActivity(), true)) return;

        HashMap<String, String> post = new HashMap<>();
        post.put("keyword", key);

        addQueue(APIReq.builder(getAppCompatActivity(), "/filterlist/group", post, ModelAPIFilter.class, new APIReq.Listener<ModelAPIFilter>() {
            @Override
            public void onSuccess(ModelAPIFilter response) {
                // The response replaces the whole list before loading is cleared.
                adapterRecyclerViewSimple.updateSet(response.data);
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onSuccessText(String response) {
                // A plain-text reply only clears loading; the list stays as it was, as it does on
                // failure below.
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
        // Same layout as the category and service filter screens.
        return R.layout.fragment_filter_group;
    }

    @Override
    protected String getTitleToolbar() {
        // Put into the toolbar by FragmentBase.onResume when the host is
        // ActivityBackCustomToolbar.
        return "Filter Group";
    }

    /**
     * Looks up txt_name once per holder so each bind reuses it.
     */
    class ViewHolderFilter extends AdapterRecyclerViewSimple.ViewHolder {

        public TextView txtName;

        public ViewHolderFilter(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txt_name);
        }
    }
}
