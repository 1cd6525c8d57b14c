/*
 * Lists one merchant's promos in pages and opens a promo's detail page when a row is tapped.
 * setMerchantDetail must run before the view is inflated, because inflated shows the merchant name
 * and getData sends the merchant id. Paging works through the reference token: an empty token
 * loads the first page and replaces the list, later tokens append, and the scroll listener asks
 * for the next page when scrolling stops on the last row. A tap reads the promo from the row's
 * tag, fetches its detail and passes the result to Controller.showPage.
 */
package com.zaldemex.android.fragment;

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
import com.zaldemex.android.model.ModelMerchantDetail;
import com.zaldemex.android.model.ModelPromoList;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentMerchantDetailPromo extends FragmentBase implements View.OnClickListener {
    ModelMerchantDetail modelMerchantDetail;
    RecyclerView list;
    AdapterRecyclerViewSimple<ModelPromoList> adapterRecyclerViewSimple;
    /**
     * Paging token: empty means the first page. It is replaced from each response and checked for
     * null before more pages load.
     */
    String reference = "";

    public void setMerchantDetail(ModelMerchantDetail modelMerchantDetail) {
        this.modelMerchantDetail = modelMerchantDetail;
    }

    @Override
    protected void inflated(View view) {
        ((TextView)view.findViewById(R.id.txt_merchant)).setText(modelMerchantDetail.name);
        list = (RecyclerView) view.findViewById(R.id.list);
        list.addOnScrollListener(onScrollListener);
        list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAppCompatActivity());
        list.setLayoutManager(linearLayoutManager);
        // A new adapter with an empty list replaces any earlier one each time the view is built.
        adapterRecyclerViewSimple = new AdapterRecyclerViewSimple<ModelPromoList>(R.layout.item_promo,new ArrayList<ModelPromoList>()) {
            @Override
            protected ViewHolder createViewHolder(View view) {
                ViewHolderPromo viewHolderPromo = new ViewHolderPromo(view);
                // One listener per holder; the tapped promo is read from the tag at click time.
                viewHolderPromo.container.setOnClickListener(FragmentMerchantDetailPromo.this);
                return viewHolderPromo;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                ViewHolderPromo viewHolderPromo = (ViewHolderPromo) holder;
                ModelPromoList modelPromoList = getData(position);
                // Refreshed at every bind, so a tap on a recycled row reports the promo the row
                // now shows.
                Helper.setTagToParent(viewHolderPromo.container,modelPromoList);
                // Prefixing an empty string turns any field into text, and a null field shows as
                // the word null.
                viewHolderPromo.txtBiro.setText(""+modelPromoList.biro);
                viewHolderPromo.txtCategory.setText(""+modelPromoList.category);
                viewHolderPromo.txtTitle.setText(""+modelPromoList.title);
                viewHolderPromo.txtDesc.setText(""+modelPromoList.description);
                viewHolderPromo.txtTime.setText(""+modelPromoList.timestring_expired);
                viewHolderPromo.txtTag.setText(""+modelPromoList.tag);
                // Loads the photo center-cropped, passing thumb_img_default as the default
                // drawable.
                Helper.putImage(getAppCompatActivity(),viewHolderPromo.imageView, new RequestOptions().centerCrop(), modelPromoList.photo, R.drawable.thumb_img_default);
            }
        };
        list.setAdapter(adapterRecyclerViewSimple);
        // A view built again on the same fragment starts from the first page.
        reference = "";
        getData();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_merchant_detail_promo;
    }

    /**
     * Loads the next page when scrolling stops with the last row visible. For example, 10 rows
     * give lastItemPosition 9, so the load fires once the last visible position is 9. An empty
     * list gives -1 for both values, which also matches.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE){
                LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
                int lastItemPosition = adapterRecyclerViewSimple.getItemCount() - 1;
                int position = layoutManager.findLastVisibleItemPosition();
                Log.d("NP", lastItemPosition + ":" + position);
                // The null check stops paging once a response has set reference to null.
                if(reference != null && position == lastItemPosition){
                    getData();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

    };

    /**
     * Looks up each row view once, so binding only fills in values.
     */
    class ViewHolderPromo extends AdapterRecyclerViewSimple.ViewHolder{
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
            txtBiro = (TextView) itemView.findViewById(R.id.txt_biro);
            txtCategory = (TextView) itemView.findViewById(R.id.txt_category);
            txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
            txtDesc = (TextView) itemView.findViewById(R.id.txt_desc);
            txtTime = (TextView) itemView.findViewById(R.id.txt_time);
            txtTag = (TextView) itemView.findViewById(R.id.txt_tag);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the row container is handled, and no login check comes before the detail request.
        if(v.getId() == R.id.container){
            ModelPromoList modelPromoList = (ModelPromoList) Helper.getTagFromParent(v);
            getURL(modelPromoList.id);
        }
    }

    /**
     * Fetches the detail for one promo id, then opens the promo detail page in MODE_BACK with
     * response.data.
     */
    private void getURL(int id) {
        if(showLoading(getAppCompatActivity(),true)) return;
        HashMap<String,String> params = new HashMap<>();
        params.put("id_promo",""+id);

        addQueue(APIReq.builder(getAppCompatActivity(),
                "/promo/detail",
                params,
                ModelAPIPromoDetail.class,
                new APIReq.Listener<ModelAPIPromoDetail>() {
                    @Override
                    public void onSuccess(ModelAPIPromoDetail response) {
                        showLoading(getAppCompatActivity(),false);
                        Controller.showPage(getAppCompatActivity(),
                                Controller.MODE_BACK,
                                Controller.FRAGMENT_PROMO_DETAIL,
                                response.data,
                                null);

                    }

                    // A plain-text reply or a failure only clears the loading state, so no page
                    // opens.
                    @Override
                    public void onSuccessText(String response) {

                        showLoading(getAppCompatActivity(),false);
                    }

                    @Override
                    public void onFail(String message) {
                        showLoading(getAppCompatActivity(),false);
                    }
                }
        ));

    }

    /**
     * Requests one page of this merchant's promos, sending the current reference and the merchant
     * id.
     */
    protected void getData(){
        if(showLoading(getAppCompatActivity(),true)) return;
        HashMap<String,String> params = new HashMap<>();
        params.put("reference",reference);
        params.put("id_merchant",""+modelMerchantDetail.id);

        addQueue(APIReq.builder(getAppCompatActivity(),
                "/merchant/promo",
                params,
                ModelAPIPromoList.class,
                new APIReq.Listener<ModelAPIPromoList>() {
                    @Override
                    public void onSuccess(ModelAPIPromoList response) {
                        // Reads reference before it is overwritten: an empty value replaces the
                        // list with the first page, and anything else appends.
                        if(reference.equals("")){
                            adapterRecyclerViewSimple.updateSet(response.data);
                        }else {
                            adapterRecyclerViewSimple.addSet(response.data);
                        }
                        reference = response.pagination.reference;
                        showLoading(getAppCompatActivity(),false);
                    }

                    @Override
                    public void onSuccessText(String response) {
                        showLoading(getAppCompatActivity(),false);
                    }

                    // reference keeps its value on failure, so the next scroll to the end asks for
                    // the same page again.
                    @Override
                    public void onFail(String message) {
                        showLoading(getAppCompatActivity(),false);
                    }
                }
        ));

    }
}
