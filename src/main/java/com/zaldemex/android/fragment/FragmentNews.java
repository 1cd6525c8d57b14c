/*
 * Shows a paged news feed with pull-to-refresh and opens an item's detail when it is tapped.
 * getData asks /news for the page after the cursor held in reference. An empty cursor replaces the
 * list and any other cursor appends to it, and each success stores the server's next cursor.
 * Scrolling to rest on the last row loads the next page, and a pull clears the cursor and reloads
 * from the start. A tap fetches /news/detail by id before opening the detail page, and the
 * overridden showLoading stops the swipe spinner whenever the loader is hidden.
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
import com.zaldemex.android.model.ModelAPINewsDetail;
import com.zaldemex.android.model.ModelAPINewsList;
import com.zaldemex.android.model.ModelNewsList;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentNews extends FragmentBase implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    AdapterRecyclerViewSimple<ModelNewsList> adapterRecyclerViewSimple;
    /**
     * Paging cursor. An empty value means the first page, otherwise it holds the value the server
     * last returned. A null from the server stops scroll loading.
     */
    String reference = "";

    @Override
    protected int getLayout() {
        return R.layout.fragment_news;
    }


    @Override
    protected void inflated(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Reset on each inflation so a recreated view starts from the first page.
        this.reference = "";
        recyclerView = view.findViewById(R.id.list);
        recyclerView.addOnScrollListener(onScrollListener);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAppCompatActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapterRecyclerViewSimple = new AdapterRecyclerViewSimple<ModelNewsList>(R.layout.item_news, new ArrayList<ModelNewsList>()) {

            @Override
            protected ViewHolder createViewHolder(View view) {
                ViewHolderNews viewHolderNews = new ViewHolderNews(view);
                // Every row's container shares the fragment as its click listener. The row's item
                // is found later through the tag set in onBindViewHolder.
                viewHolderNews.container.setOnClickListener(FragmentNews.this);
                return viewHolderNews;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                ViewHolderNews viewHolderNews = (ViewHolderNews) holder;
                ModelNewsList modelNewsList = getData(position);
                // Attaches the item to the row so onClick can read it back with
                // Helper.getTagFromParent. Rebinding a recycled row overwrites the tag with the
                // new item.
                Helper.setTagToParent(viewHolderNews.container, modelNewsList);
                // The "" prefix turns each field into text, so a null field shows as the word
                // null.
                viewHolderNews.txtTitle.setText("" + modelNewsList.title);
                viewHolderNews.txtBiro.setText("" + modelNewsList.biro);
                viewHolderNews.txtTime.setText("" + modelNewsList.timestring);

                Helper.putImage(getAppCompatActivity(), viewHolderNews.imgPhoto, new RequestOptions().centerCrop(), modelNewsList.image, R.drawable.thumb_img_default);
            }

        };
        recyclerView.setAdapter(adapterRecyclerViewSimple);
        getData();
    }

    /**
     * Fetches the full article for one list id, then opens the news detail page in back mode with
     * the response data. The list itself is left unchanged.
     */
    private void getURL(int id) {
        if(showLoading(getAppCompatActivity(), true))return;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id_news", ""+id);
        addQueue(APIReq.builder(getAppCompatActivity(), "/news/detail", map, ModelAPINewsDetail.class, new APIReq.Listener<ModelAPINewsDetail>() {
            @Override
            public void onSuccess(ModelAPINewsDetail model) {
                showLoading(getAppCompatActivity(), false);
                Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_NEWS_DETAIL, model.data, null);
            }

            @Override
            public void onSuccessText(String text) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String text) {
                showLoading(getAppCompatActivity(), false);
            }
        }));
    }

    private void getData() {
        if(showLoading(getAppCompatActivity(), true))return;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("reference", this.reference);
        addQueue(APIReq.builder(getAppCompatActivity(), "/news", map, ModelAPINewsList.class, new APIReq.Listener<ModelAPINewsList>() {
            @Override
            public void onSuccess(ModelAPINewsList model) {
                // An empty reference means the first page, so the list is replaced instead of extended
                if(reference.equals("")){
                    adapterRecyclerViewSimple.updateSet(model.data);
                }else{
                    adapterRecyclerViewSimple.addSet(model.data);
                }
                // The cursor is stored after the list update because the check above needs the
                // cursor this page was requested with. A null here stops the scroll listener from
                // loading further pages.
                reference = model.pagination.reference;
                showLoading(getAppCompatActivity(), false);
            }

            // On text or failed replies the cursor is kept, so the next scroll to the end requests
            // the same page again.
            @Override
            public void onSuccessText(String text) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String text) {
                showLoading(getAppCompatActivity(), false);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.container:
                // The tag was set on this container in onBindViewHolder, so the item matches the
                // tapped row.
                ModelNewsList modelNewsList = (ModelNewsList) Helper.getTagFromParent(v);
                getURL(modelNewsList.id);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A page still loading would take the cleared cursor for a first page.
        if (isLoading) return;
        this.reference = "";
        getData();
    }

    @Override
    protected boolean showLoading(Activity activity, boolean show) {
        if(!show){
            swipeRefreshLayout.setRefreshing(show);
        }
            return super.showLoading(activity, show);
    }

    private ArrayList<ModelNewsList> test(){
        ArrayList<ModelNewsList> list = new ArrayList<>();
        for(int index = 0; index < 100; index++){
            ModelNewsList modelNewsList = new ModelNewsList();
            list.add(modelNewsList);
        }
        return list;
    }

    /**
     * Holds a row's text views, photo and clickable container, looked up once for each created
     * row.
     */
    class ViewHolderNews extends AdapterRecyclerViewSimple.ViewHolder {
        public TextView txtBiro, txtTime, txtTitle;
        public ImageView imgPhoto;
        public View container;
        public ViewHolderNews(View view) {
            super(view);
            txtBiro = view.findViewById(R.id.txt_biro);
            txtTime = view.findViewById(R.id.txt_time);
            txtTitle = view.findViewById(R.id.txt_title);
            imgPhoto = view.findViewById(R.id.img_photo);
            container = view.findViewById(R.id.container);
        }
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Load the next page once scrolling stops on the last item
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // With 20 items lastIndex is 19, so a load starts only once row 19 is at least
                // partly visible. With an empty list lastIndex is -1, which equals the NO_POSITION
                // value returned when no row is visible, so an idle scroll then also loads.
                int lastIndex = adapterRecyclerViewSimple.getItemCount() - 1;
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                Log.d("NP", "CMIN:" + lastIndex + ":" + lastVisiblePosition);
                // A null cursor blocks further loads. An empty cursor reloads and replaces the
                // first page.
                if(reference!=null && lastVisiblePosition == lastIndex){
                        getData();
                }
            }
        }
    };
}
