/*
 * Shows a paged, pull-to-refresh list of the member's promotions for the pending, success or
 * reject status chosen by setMode. Pages are fetched with a reference cursor that starts empty.
 * The first reply replaces the rows, later replies append, and a null cursor from the server stops
 * scroll paging. Tapping any row, in any mode, loads that promo's detail from /promo/detail and
 * opens the promo detail page. showLoading gates every request and also stops the swipe spinner
 * when one ends.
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

import com.android.volley.toolbox.StringRequest;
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
import java.util.Map;

public class FragmentMemberStatusPromotionDetail extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    @Override
    protected int getLayout() {
        return R.layout.fragment_list;
    }

    RecyclerView list;
    SwipeRefreshLayout swipeRefreshLayout;
    AdapterRecyclerViewSimple<ModelPromoList> adapterRecyclerViewSimple;
    /**
     * Chooses the endpoint in getData and must be set before inflated, which loads the first page.
     * An unset value of 0 matches no case and falls back to the pending endpoint.
     */
    int mode;
    public static final int MODE_PENDING = 1;
    public static final int MODE_SUCCESS = 2;
    public static final int MODE_REJECT = 3;
    /**
     * Paging cursor: empty requests a first page whose reply replaces the rows, non-empty appends,
     * and null blocks further scroll loads.
     */
    String reference = "";
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // When scrolling settles and the last row is visible, the next page is requested. For
            // example, 20 rows give lastItemPosition 19, which must equal the last visible
            // position.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = ((LinearLayoutManager) list.getLayoutManager());
                int lastItemPosition = adapterRecyclerViewSimple.getItemCount() -1 ;
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                Log.d("NP",lastItemPosition+":"+lastVisible);
                if(reference == null){return;}
                if(lastVisible == lastItemPosition){
                    getData();
                }

            }
        }
    };


    /**
     * Holds the text views, image and clickable container of item_promo.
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

        public ViewHolderPromo(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            txtBiro = itemView.findViewById(R.id.txt_biro);
            txtCategory = itemView.findViewById(R.id.txt_category);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtDesc = itemView.findViewById(R.id.txt_desc);
            txtTime = itemView.findViewById(R.id.txt_time);
            txtTag = itemView.findViewById(R.id.txt_tag);
            imageView = itemView.findViewById(R.id.img);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void inflated(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        // An empty cursor makes the first reply replace the rows, also when the view is inflated
        // again.
        reference = "";
        list = view.findViewById(R.id.list);
        list.addOnScrollListener(onScrollListener);
        list.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getAppCompatActivity());
        list.setLayoutManager(manager);

        adapterRecyclerViewSimple = new AdapterRecyclerViewSimple<ModelPromoList>(R.layout.item_promo, new ArrayList<ModelPromoList>()) {
            @Override
            protected ViewHolder createViewHolder(View view) {
                ViewHolderPromo holder = new ViewHolderPromo(view);
                // All rows share this fragment as click listener; the model is found through the
                // tag stored in onBindViewHolder.
                holder.container.setOnClickListener(FragmentMemberStatusPromotionDetail.this);
                return holder;
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, int position) {
                ViewHolderPromo holder = (ViewHolderPromo) viewHolder;
                ModelPromoList modelPromoList = getData(position);

                Helper.setTagToParent(holder.container,modelPromoList);

                // Each field is joined to an empty string, so a null value shows as the text null
                // instead of failing.
                holder.txtBiro.setText(""+modelPromoList.biro);
                holder.txtCategory.setText(""+modelPromoList.category);
                holder.txtTitle.setText(""+modelPromoList.title);
                holder.txtDesc.setText(""+modelPromoList.description);
                holder.txtTime.setText(""+modelPromoList.timestring_expired);
                holder.txtTag.setText(""+modelPromoList.tag);
                // Loads the photo center-cropped, with thumb_img_default passed as the default
                // image.
                Helper.putImage(getAppCompatActivity(),holder.imageView,new RequestOptions().centerCrop(),modelPromoList.photo,R.drawable.thumb_img_default);
            }
        };

        list.setAdapter(adapterRecyclerViewSimple);


        getData();
    }

    /**
     * Fetches /promo/detail for id_promo and, on success, opens the promo detail page in back mode
     * with data.data; other replies only end loading.
     */
    private void getURL(int id_promo) {
        if (showLoading(getAppCompatActivity(), true)) return;
        Map<String,String> parameters = new HashMap<>();
        parameters.put("id_promo",""+id_promo);
        StringRequest req = APIReq.builder(getAppCompatActivity(), "/promo/detail",parameters,ModelAPIPromoDetail.class,new APIReq.Listener<ModelAPIPromoDetail>() {
            @Override
            public void onSuccess(ModelAPIPromoDetail data) {
                showLoading(getAppCompatActivity(),false);
                Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK,Controller.FRAGMENT_PROMO_DETAIL,data.data,null);
            }

            @Override
            public void onSuccessText(String json) {
                showLoading(getAppCompatActivity(),false);
            }

            @Override
            public void onFail(String error) {
                showLoading(getAppCompatActivity(),false);
            }
        });
        addQueue(req);
    }

    @Override
    public void onClick(View view) {
        // Unlike the product list, every mode opens the detail; the row's model comes from the tag
        // stored at bind time.
        if(view.getId() == R.id.container){
            ModelPromoList entity = (ModelPromoList) Helper.getTagFromParent(view);
            getURL(entity.id);
        }
    }

    @Override
    public void onRefresh() {
        // A page still loading would take the cleared cursor for a first page.
        if (isLoading) return;
        // Clearing the cursor makes the next reply replace the rows rather than append.
        reference = "";
        getData();
    }

    @Override
    protected boolean showLoading(Activity activity, boolean status) {
        // Only the false case stops the swipe spinner, so the end of a page load or detail request
        // also ends a pull-to-refresh.
        if (!status) {
            swipeRefreshLayout.setRefreshing(status);
        }
        return super.showLoading(activity, status);
    }


    protected void getData() {
        if (showLoading(getAppCompatActivity(), true)) return;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("reference", reference);

        String url = "/member/mypromo/pending";
        switch (mode){
            case MODE_PENDING:url = "/member/mypromo/pending";break;
            case MODE_SUCCESS:url = "/member/mypromo/success";break;
            case MODE_REJECT:url = "/member/mypromo/reject";break;
        }

        StringRequest req = APIReq.builder(getAppCompatActivity(), url, parameters, ModelAPIPromoList.class, new APIReq.Listener<ModelAPIPromoList>() {
            @Override
            public void onSuccess(ModelAPIPromoList data) {
                // The cursor still holds the value this page was requested with, so empty means
                // first page. After onRefresh the rows are replaced; a page requested with cursor
                // abc is appended.
                if(reference.equals("")){
                    adapterRecyclerViewSimple.updateSet(data.data);
                }else{
                    adapterRecyclerViewSimple.addSet(data.data);
                }
                // Saved only after the rows are placed, since the check above needs the cursor
                // that was sent.
                reference = data.pagination.reference;
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onSuccessText(String json) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String error) {
                showLoading(getAppCompatActivity(), false);

            }
        });
        addQueue(req);
    }



}
