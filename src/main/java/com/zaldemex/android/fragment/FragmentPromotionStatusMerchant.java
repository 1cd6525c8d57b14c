/*
 * Fetches the current merchant's promotions from "/merchant/promo" and shows them in a vertical
 * RecyclerView. inflated builds the list and its adapter, then calls getData, whose success
 * callback replaces the adapter's rows with the response data. Each bind stores the row's model on
 * its container view, and onClick reads that model back to open the detail page, so binding and
 * clicking share state only through that tag. Every callback path hides the loading indicator, and
 * only onSuccess changes the list.
 */
package com.zaldemex.android.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.zaldemex.android.APIReq;
import com.zaldemex.android.Controller;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.Savings;
import com.zaldemex.android.custom.AdapterRecyclerViewSimple;
import com.zaldemex.android.model.ModelAPIPromoHistoryList;
import com.zaldemex.android.model.ModelPromoHistoryList;
import com.zaldemex.android.model.ModelPromoHistoryMerchantList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the logged-in merchant's promotions with participant counts. Tapping a row opens the
 * promotion's member lists with that row's model.
 */
public class FragmentPromotionStatusMerchant extends FragmentBase
        implements View.OnClickListener {
    /**
     * Bound in inflated, so it is null until the layout has been inflated.
     */
    RecyclerView list;
    /**
     * Created in inflated over an empty ArrayList, so the screen shows no rows until getData's
     * success callback calls updateSet.
     */
    AdapterRecyclerViewSimple<ModelPromoHistoryList> adapterRecyclerViewSimple;

    @Override
    public void onClick(View view) {
        // Only clicks from a row's container act, since that is the one view each holder registers
        // this fragment on.
        if (view.getId() == R.id.container) {
            // The cast holds because onBindViewHolder tags every container with a
            // ModelPromoHistoryList.
            ModelPromoHistoryList model= (ModelPromoHistoryList) Helper.getTagFromParent(view);
            // Opens the detail page with the tapped row's model as its page data.
            Controller.showPage(getAppCompatActivity(),Controller.MODE_BACK,Controller.FRAGMENT_HISTORY_MERCHANT_DETAIL,model,null);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_history_merchant;
    }

    @Override
    protected void inflated(View view) {
        list= (RecyclerView) view.findViewById(R.id.list);
        // Lets RecyclerView skip measuring itself again when updateSet changes the rows, since the
        // list's own size does not depend on its content.
        list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getAppCompatActivity());
        list.setLayoutManager(linearLayoutManager);

        //init adapter
        adapterRecyclerViewSimple=new AdapterRecyclerViewSimple<ModelPromoHistoryList>(R.layout.item_history_merchant,new ArrayList<ModelPromoHistoryList>()) {
            @Override
            protected AdapterRecyclerViewSimple.ViewHolder createViewHolder(View itemView) {
                ViewHolderHistoryMerchant holder=new ViewHolderHistoryMerchant(itemView);
                // The listener is attached once per created holder rather than on each bind,
                // because the row is found through the tag at click time.
                holder.container.setOnClickListener(FragmentPromotionStatusMerchant.this);
                return holder;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                ViewHolderHistoryMerchant holderHistoryMerchant= (ViewHolderHistoryMerchant) holder;
                ModelPromoHistoryList model= getData(position);
                // Runs on every bind, so a recycled holder's tag is overwritten with the model of
                // the row it now shows and a click opens that row.
                Helper.setTagToParent(holderHistoryMerchant.container,model);
                // Concatenating with "" turns each field into text, so a null field shows as the
                // word "null" instead of throwing.
                holderHistoryMerchant.txtBiro.setText(""+model.biro);
                holderHistoryMerchant.txtCategory.setText(""+model.category);
                holderHistoryMerchant.txtTitle.setText(""+model.title);
                holderHistoryMerchant.txtDesc.setText(""+model.description);
                holderHistoryMerchant.txtTime.setText(""+model.timestring_expired);
                holderHistoryMerchant.txtTag.setText(""+model.tag);
                // For example a participant count of 12 gives "12 participants".
                holderHistoryMerchant.txtParticipant.setText(model.participant+" participants");

                // Loads the photo centre-cropped, with thumb_img_default passed to Helper as the
                // default image.
                Helper.putImage(getAppCompatActivity(),holderHistoryMerchant.imageView,new RequestOptions().centerCrop(),model.photo,R.drawable.thumb_img_default);
            }
        };
        list.setAdapter(adapterRecyclerViewSimple);
        // Called only after the adapter is assigned, because the success callback writes into
        // adapterRecyclerViewSimple.
        getData();
    }


    private ArrayList<ModelPromoHistoryMerchantList> test(){
        ArrayList<ModelPromoHistoryMerchantList> data=new ArrayList<>();
        for (int i=0;i<100;i++){
            ModelPromoHistoryMerchantList item=new ModelPromoHistoryMerchantList();
            data.add(item);
        }
        return data;
    }

    /**
     * Queues one request per call; a true result from showLoading(…, true) returns before any
     * request is built.
     */
    private void getData(){
        if (showLoading(getAppCompatActivity(),true))return;
        HashMap<String,String> param=new HashMap<>();
        // The merchant id is the saved user's id as text, for example 42 becomes "42".
        param.put("id_merchant",""+ Savings.getUser().id);
        addQueue(APIReq.builder(getAppCompatActivity(), "/merchant/promo", param, ModelAPIPromoHistoryList.class, new APIReq.Listener<ModelAPIPromoHistoryList>() {
            @Override
            public void onSuccess(ModelAPIPromoHistoryList model) {
                // Replaces all rows with the response list before hiding the loader.
                adapterRecyclerViewSimple.updateSet(model.data);
                showLoading(getAppCompatActivity(),false);
            }

            @Override
            public void onSuccessText(String result) {
                // A text reply or a failure only hides the loader, so the list keeps its previous
                // rows, which are empty on the first load.
                showLoading(getAppCompatActivity(),false);
            }

            @Override
            public void onFail(String message) {
                showLoading(getAppCompatActivity(),false);
            }
        }));
    }

    @Override
    protected String getTitleToolbar() {
        return "Promotion Status";
    }




    /**
     * Looks up every row view once when the holder is created, so binding only sets values.
     */
    class ViewHolderHistoryMerchant extends AdapterRecyclerViewSimple.ViewHolder{

        public View container;
        public TextView txtBiro;
        public TextView txtCategory;
        public TextView txtTitle;
        public TextView txtDesc;
        public TextView txtTime;
        public TextView txtTag;
        public TextView txtParticipant;
        public ImageView imageView;

        public ViewHolderHistoryMerchant(View itemView) {
            super(itemView);
            // Click target and tag holder for the row; its id must be R.id.container for onClick
            // to react.
            container=itemView.findViewById(R.id.container);
            txtBiro= (TextView) itemView.findViewById(R.id.txt_biro);
            txtCategory= (TextView) itemView.findViewById(R.id.txt_category);
            txtTitle= (TextView) itemView.findViewById(R.id.txt_title);
            txtDesc= (TextView) itemView.findViewById(R.id.txt_desc);
            txtTime= (TextView) itemView.findViewById(R.id.txt_time);
            txtTag= (TextView) itemView.findViewById(R.id.txt_tag);
            txtParticipant= (TextView) itemView.findViewById(R.id.txt_participant);
            imageView= (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
