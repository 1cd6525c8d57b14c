/*
 * Shows a paged, filterable list of merchants and opens a merchant's detail when a row is tapped.
 * getData sends the cursor in reference and the three filter ids to /merchant. The reply replaces
 * the rows when the cursor was empty and is appended otherwise, and its pagination cursor is kept
 * for the next call. Scrolling to the last row, pull-to-refresh and the filter dialog's OK button
 * all call getData; the last two clear the cursor first. Each filter is picked on its own page and
 * comes back through onActActivityResult, and a row tap calls getURL to fetch and show the detail.
 */
package com.zaldemex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zaldemex.android.APIReq;
import com.zaldemex.android.Controller;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.custom.AdapterRecyclerViewSimple;
import com.zaldemex.android.model.ModelAPIMerchantDetail;
import com.zaldemex.android.model.ModelAPIMerchantList;
import com.zaldemex.android.model.ModelFilter;
import com.zaldemex.android.model.ModelMerchantList;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentMerchant extends FragmentBase implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    AdapterRecyclerViewSimple<ModelMerchantList> adapterRecyclerViewSimple;
    /**
     * Paging cursor: empty asks for the first page, a server value asks for the next one, and null
     * makes the scroll listener stop loading more.
     */
    String reference = "";
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Current filter choices: their ids go into every list request and their names label the
     * filter dialog.
     */
    ModelFilter filterCategory, filterGroup, filterService;
    /**
     * Set only when the filter dialog is built in onClick, and rebound to the new dialog's views
     * each time it opens.
     */
    TextView txtFilterCategory, txtFilterGroup, txtFilterService;

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView source, int newState) {
            // Only the idle scroll state loads, so at most one load fires per scroll gesture, after
            // the list stops moving.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager l = (LinearLayoutManager) source.getLayoutManager();
                // With 20 rows the last index is 19, so a load starts only when row 19 is the last
                // one visible. With no rows both values are -1, since findLastVisibleItemPosition
                // returns NO_POSITION, so an empty list also starts a load.
                int lastItemPosition = adapterRecyclerViewSimple.getItemCount() - 1;
                int lastvisibleposition = l.findLastVisibleItemPosition();
                Log.d("NP", "CMIN:" + lastItemPosition + ":" + lastvisibleposition);
                if ((reference != null) && (lastvisibleposition == lastItemPosition)) {
                    getData();
                }
            }


        }
    };

    @Override
    protected int getLayout() {
        return R.layout.fragment_merchant;
    }

    @Override
    protected void inflated(View v) {
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Default filters get only a display name; their id fields keep whatever a new ModelFilter
        // holds, and that is what the first request sends.
        filterCategory = new ModelFilter();
        filterCategory.name = "ALL CATEGORIES";

        filterGroup = new ModelFilter();
        filterGroup.name = "ALL GROUPS";

        filterService = new ModelFilter();
        filterService.name = "ALL SERVICES";


        v.findViewById(R.id.btn_filter).setOnClickListener(this);
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        // Cleared so the first getData below replaces the adapter's empty set rather than
        // appending to it.
        reference = "";
        recyclerView.addOnScrollListener(onScrollListener);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager l = new LinearLayoutManager(getAppCompatActivity());
        recyclerView.setLayoutManager(l);
        adapterRecyclerViewSimple = new AdapterRecyclerViewSimple<ModelMerchantList>(R.layout.item_merchant, new ArrayList<ModelMerchantList>()) {
            @Override
            protected ViewHolder createViewHolder(View v) {
                ViewHolderMerchant viewHolderMerchant = new ViewHolderMerchant(v);
                // Every row's container shares this fragment as listener, and onClick tells the
                // rows apart by the model tagged onto them in onBindViewHolder.
                viewHolderMerchant.container.setOnClickListener(FragmentMerchant.this);
                return viewHolderMerchant;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                ViewHolderMerchant holderMerchant = (ViewHolderMerchant) holder;
                ModelMerchantList model = getData(position);
                // Stores this row's model on the container so a tap can read it back with
                // Helper.getTagFromParent.
                Helper.setTagToParent(holderMerchant.container, model);
                holderMerchant.txtCategory.setText("" + model.category);
                holderMerchant.txtTitle.setText("" + model.network);
                holderMerchant.txtAddress.setText("" + model.address);
                holderMerchant.txtDesc.setText("" + model.name);
                Helper.putImage(getAppCompatActivity(), holderMerchant.img, new RequestOptions().fitCenter(), model.photo, R.drawable.thumb_img_default);
            }
        };
        recyclerView.setAdapter(adapterRecyclerViewSimple);

        // Loads the first page as soon as the view exists.
        getData();
    }

    class ViewHolderMerchant extends AdapterRecyclerViewSimple.ViewHolder {
        public View container;
        public ImageView img;
        public TextView txtAddress, txtDesc, txtTitle, txtCategory;

        public ViewHolderMerchant(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            img = (ImageView) v.findViewById(R.id.img);
            txtAddress = (TextView) v.findViewById(R.id.txt_address);
            txtDesc = (TextView) v.findViewById(R.id.txt_desc);
            txtTitle = (TextView) v.findViewById(R.id.txt_title);
            txtCategory = (TextView) v.findViewById(R.id.txt_category);
        }
    }

    @Override
    public void onActActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActActivityResult(requestCode, resultCode, data);
        Log.d("NP", "onActActivityResult:" + resultCode + ":" + requestCode);
        // The request codes are the filter pages passed to Controller.showPage. The chosen filter arrives as JSON in the "filter" extra. The
        // text views are set only once the filter dialog has been opened.
        switch (requestCode) {
            case Controller.FRAGMENT_FILTER_GROUP:
                String filterGroupString = data.getStringExtra("filter");
                // The parsed object replaces the whole filter, both id and name. The list is not
                // reloaded here, only when OK is pressed in the dialog.
                filterGroup = new Gson().fromJson(filterGroupString, ModelFilter.class);
                txtFilterGroup.setText(filterGroup.name.toUpperCase());
                break;
            case Controller.FRAGMENT_FILTER_CATEGORY:
                String filterCategoryString = data.getStringExtra("filter");
                filterCategory = new Gson().fromJson(filterCategoryString, ModelFilter.class);
                txtFilterCategory.setText(filterCategory.name.toUpperCase());
                break;
            case Controller.FRAGMENT_FILTER_SERVICE:
                String filterServiceString = data.getStringExtra("filter");
                filterService = new Gson().fromJson(filterServiceString, ModelFilter.class);
                txtFilterService.setText(filterService.name.toUpperCase());
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_filter:
                // The dialog is built anew on each press, and its group, category and service
                // buttons route back into this same onClick.
                View filterView = LayoutInflater.from(getAppCompatActivity()).inflate(R.layout.dialog_filter, null);
                txtFilterGroup = (TextView) filterView.findViewById(R.id.txt_group);
                filterView.findViewById(R.id.btn_group).setOnClickListener(this);
                txtFilterCategory = (TextView) filterView.findViewById(R.id.txt_category);
                filterView.findViewById(R.id.btn_category).setOnClickListener(this);
                txtFilterService = (TextView) filterView.findViewById(R.id.txt_service);
                filterView.findViewById(R.id.btn_service).setOnClickListener(this);
                txtFilterCategory.setText(filterCategory.name.toUpperCase());
                txtFilterGroup.setText(filterGroup.name.toUpperCase());
                txtFilterService.setText(filterService.name.toUpperCase());
                // Neither back nor a touch outside closes the dialog, so the only dismiss call
                // here is the OK handler, which always reloads from the first page.
                final MaterialDialog materialDialog = new MaterialDialog.Builder(getAppCompatActivity())
                        .customView(filterView, false)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .show();
                filterView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While a page loads the dialog stays open, as that page would take the
                        // cleared cursor below for a first page.
                        if (isLoading) return;
                        materialDialog.dismiss();
                        reference = "";
                        getData();
                    }
                });

                break;
            case R.id.btn_category:
                // The page must match the category case in onActActivityResult.
                Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_FILTER_CATEGORY, null, null);
                break;
            case R.id.btn_group:
                Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_FILTER_GROUP, null, null);
                break;
            case R.id.btn_service:
                Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_FILTER_SERVICE, null, null);
                break;
            case R.id.container:
                // Reads back the model stored by onBindViewHolder and fetches that merchant's
                // detail.
                ModelMerchantList data = (ModelMerchantList) Helper.getTagFromParent(v);
                getURL(data.id);
                break;
        }

    }

    /**
     * Pull-to-refresh restarts from the first page, once no page is loading.
     */
    @Override
    public void onRefresh() {
        // A page still loading would take the cleared cursor for a first page.
        if (isLoading) return;
        reference = "";
        getData();
    }

    /**
     * Hiding also stops the swipe spinner; showing leaves it alone, since a pull gesture starts
     * it. The base class result is passed through, and a true result makes getData and getURL
     * return without sending anything.
     */
    @Override
    protected boolean showLoading(Activity activity, boolean show) {
        if (!show) {
            swipeRefreshLayout.setRefreshing(show);
        }
        return super.showLoading(activity, show);
    }


    private ArrayList<ModelMerchantList> test() {
        ArrayList<ModelMerchantList> s = new ArrayList<>();
        for (int x = 0; x < 100; x++) {
            s.add(new ModelMerchantList());
        }
        return s;
    }

    public void getData() {
        if (showLoading(getAppCompatActivity(), true)) return;
        HashMap<String, String> param = new HashMap<>();
        // Each request carries the cursor and all three filter ids as text, whichever of them were
        // changed.
        param.put("reference", reference);
        param.put("id_filter_group", "" + filterGroup.id);
        param.put("id_filter_category", "" + filterCategory.id);
        param.put("id_filter_service", "" + filterService.id);
        addQueue(APIReq.builder(getAppCompatActivity(), "/merchant", param, ModelAPIMerchantList.class, new APIReq.Listener<ModelAPIMerchantList>() {
            @Override
            public void onSuccess(ModelAPIMerchantList response) {
                // An empty cursor means this reply is a first page, so it replaces the rows. After
                // a refresh, for example, 40 old rows give way to the new first page instead of
                // growing to 60.
                if (reference.equals("")) {
                    adapterRecyclerViewSimple.updateSet(response.data);
                } else {
                    adapterRecyclerViewSimple.addSet(response.data);
                }
                // Kept for the next scroll-triggered call; a null here ends paging.
                reference = response.pagination.reference;
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onSuccessText(String response) {
                // Text and failure replies only hide the loader. The rows and cursor stay as they
                // were, so the next load asks for the same page again.
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String error) {
                showLoading(getAppCompatActivity(), false);
            }
        }));
    }

    /**
     * Fetches one merchant's detail from /merchant/detail and, on success, hides the loader and
     * then opens the detail container page with the reply's data.
     */
    private void getURL(int id_merchant) {
        if (showLoading(getAppCompatActivity(), true)) return;
        HashMap<String, String> param = new HashMap<>();
        param.put("id_merchant", "" + id_merchant);
        addQueue(APIReq.builder(getAppCompatActivity(), "/merchant/detail", param, ModelAPIMerchantDetail.class, new APIReq.Listener<ModelAPIMerchantDetail>() {
            @Override
            public void onSuccess(ModelAPIMerchantDetail response) {
                showLoading(getAppCompatActivity(), false);
                Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_MERCHANT_DETAIL_CONTAINER, response.data, null);
            }

            @Override
            public void onSuccessText(String response) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String error) {
                showLoading(getAppCompatActivity(), false);
            }
        }));
    }
}
