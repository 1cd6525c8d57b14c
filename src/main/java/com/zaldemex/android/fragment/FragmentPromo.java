/*
 * Lists promos in pages with pull-to-refresh, and on a tap fetches the promo's detail before
 * opening the detail page with it. getData sends the reference cursor to the promo endpoint,
 * replaces the rows when the cursor is empty and appends otherwise, then stores the reply's
 * cursor. The scroll listener asks for the next page when scrolling stops on the last row, and
 * onRefresh clears the cursor to start over. getURL and getData both return early when
 * showLoading(…, true) reports true. The showLoading override also stops the swipe spinner
 * whenever loading is hidden.
 */
package com.zaldemex.android.fragment;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.zaldemex.android.APIReq;
import com.zaldemex.android.Controller;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.custom.AdapterRecyclerViewSimple;
import com.zaldemex.android.model.ModelAPIPromoDetail;
import com.zaldemex.android.model.ModelAPIPromoList;
import com.zaldemex.android.model.ModelPromoList;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentPromo extends FragmentBase implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    AdapterRecyclerViewSimple<ModelPromoList> adapterRecyclerViewSimple;
    RecyclerView list;
    SwipeRefreshLayout swipeRefreshLayout;
    String reference = "";

    @Override
    protected void inflated(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        // A rebuilt view starts with an empty cursor, so its first reply fills the new adapter by
        // replacement.
        reference = "";
        list = (RecyclerView) view.findViewById(R.id.list);
        list.addOnScrollListener(onScrollListener);
        list.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getAppCompatActivity());
        list.setLayoutManager(llm);
        adapterRecyclerViewSimple = new AdapterRecyclerViewSimple<ModelPromoList>(R.layout.item_promo, new ArrayList<ModelPromoList>()) {
            @Override
            protected ViewHolder createViewHolder(View view) {
                ViewHolderPromo viewHolder = new ViewHolderPromo(view);
                viewHolder.container.setOnClickListener(FragmentPromo.this);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                final ViewHolderPromo viewHolder = (ViewHolderPromo) holder;
                ModelPromoList modelPromoList = getData(position);

                Helper.setTagToParent(viewHolder.container, modelPromoList);
                // Each + "" turns the field into text, so a null field shows as the word null.
                viewHolder.txtBiro.setText(modelPromoList.biro + "");
                viewHolder.txtCategory.setText(modelPromoList.category + "");
                viewHolder.txtTitle.setText(modelPromoList.title + "");
                viewHolder.txtDesc.setText(modelPromoList.description + "");
                viewHolder.txtTime.setText(modelPromoList.timestring_expired + "");
                viewHolder.txtTag.setText(modelPromoList.tag + "");

                // The RequestOptions use centerCrop, so the photo fills the view and any overflow
                // is cut off.
                Helper.putImage(getAppCompatActivity(), viewHolder.imageView, new RequestOptions().centerCrop(), modelPromoList.photo, R.drawable.thumb_img_default);
            }
        };
        list.setAdapter(adapterRecyclerViewSimple);
        getData();
    }

    private void getURL(int promoID) {
        // The detail request shares the loading guard with the list, so a tap is ignored while
        // showLoading reports true.
        if (showLoading(getAppCompatActivity(), true)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("id_promo", promoID + "");

        addQueue(APIReq.builder(getAppCompatActivity(), "/promo/detail", params, ModelAPIPromoDetail.class, new APIReq.Listener<ModelAPIPromoDetail>() {
            @Override
            public void onSuccess(ModelAPIPromoDetail models) {
                // The indicator is hidden before navigating, and the promo detail page receives
                // the fetched detail model rather than the list row.
                showLoading(getAppCompatActivity(), false);
                Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_PROMO_DETAIL, models.data, null);
            }

            @Override
            public void onSuccessText(String raw) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String message) {
                showLoading(getAppCompatActivity(), false);
            }
        }));

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.container) {
            ModelPromoList modelPromoList = (ModelPromoList) Helper.getTagFromParent(v);
            // Only the row's id is used here; the full promo comes from the detail request.
            getURL(modelPromoList.id);
        }
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
                int itemCount =adapterRecyclerViewSimple.getItemCount();
                int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
                Log.d("NP", (itemCount - 1) + ":" + lastVisibleItemPosition);
                // Example: with 10 rows the fetch runs when index 9 is the last visible one. A
                // null cursor from the server stops further pages.
                if(reference != null && lastVisibleItemPosition == itemCount - 1)
                {
                    getData();
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        // A page still loading would take the cleared cursor for a first page.
        if (isLoading) return;
        // With the cursor empty, the reply goes through updateSet, so the refreshed first page
        // replaces the rows instead of being appended.
        reference = "";
        getData();
    }

    private ArrayList<ModelPromoList> test() {
        ArrayList<ModelPromoList> arrayList = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            ModelPromoList modelPromoList = new ModelPromoList();
            arrayList.add(modelPromoList);
        }
        return arrayList;
    }
    @Override
    protected boolean showLoading(Activity act, boolean show) {
        // Only hiding touches the swipe spinner: a pull shows it on its own, and a
        // scroll-triggered load never turns it on.
        if(!show) {
            swipeRefreshLayout.setRefreshing(show);
        }
        // The base result is passed through, so callers keep their early-return guard.
        return super.showLoading(act, show);
    }

    protected void getData() {
        if (showLoading(getAppCompatActivity(), true)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("reference", reference);

        addQueue(APIReq.builder(getAppCompatActivity(), "/promo", params, ModelAPIPromoList.class, new APIReq.Listener<ModelAPIPromoList>() {
            @Override
            public void onSuccess(ModelAPIPromoList models) {
                // if there is no reference or reload
                if(reference.equals("")) {
                    adapterRecyclerViewSimple.updateSet(models.data);
                }else{
                    adapterRecyclerViewSimple.addSet(models.data);
                }
                // The returned cursor lets the next end-of-list scroll continue from here, and a
                // null cursor ends paging.
                reference = models.pagination.reference;
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onSuccessText(String raw) {
                // Raw-text replies and failures keep the old cursor and rows, and only clear the
                // indicator and the swipe spinner.
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String message) {
                showLoading(getAppCompatActivity(), false);
            }
        }));
    }

    /**
     * Holds each promo row's views, looked up once when the holder is created.
     */
    class ViewHolderPromo extends AdapterRecyclerViewSimple.ViewHolder {
        public View container;
        public TextView txtBiro;
        public TextView txtCategory;
        public TextView txtTitle;
        public TextView txtDesc;
        public TextView txtTime;
        public TextView txtTag;
        public ImageView imageView;

        public ViewHolderPromo(View view) {
            super(view);
            container = view.findViewById(R.id.container);
            txtBiro = (TextView) view.findViewById(R.id.txt_biro);
            txtCategory = (TextView) view.findViewById(R.id.txt_category);
            txtTitle = (TextView) view.findViewById(R.id.txt_title);
            txtDesc = (TextView) view.findViewById(R.id.txt_desc);
            txtTime = (TextView) view.findViewById(R.id.txt_time);
            txtTag = (TextView) view.findViewById(R.id.txt_tag);

            imageView = (ImageView) view.findViewById(R.id.img);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_promo;
    }
}
