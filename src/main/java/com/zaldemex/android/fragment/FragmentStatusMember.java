/*
 * Fetches the current member's promo claims from "/member/promo" and lists them with a coloured
 * status line per claim. inflated builds the list and adapter and calls getData, whose success
 * callback replaces the rows. A tap reads the row's model from its container tag and calls getURL,
 * which fetches the full promo by id, copies the row's status and id_process onto it and opens the
 * member detail page. The list, the loader and the click path meet only through the adapter and
 * the view tags.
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
import com.zaldemex.android.custom.AdapterRecyclerViewSimple;
import com.zaldemex.android.model.ModelAPIPromoDetailStatus;
import com.zaldemex.android.model.ModelAPIPromoHistoryMemberList;
import com.zaldemex.android.model.ModelPromoHistoryMemberList;
import com.zaldemex.android.model.ModelPromoHistoryMerchantList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the member's promo claims with a coloured status. Tapping one fetches the promo detail and
 * opens the member's claim page.
 */
public class FragmentStatusMember extends FragmentBase
        implements View.OnClickListener {
    /**
     * List view bound in inflated from the shared fragment_history_merchant layout.
     */
    RecyclerView list;
    /**
     * Starts over an empty ArrayList; getData's success callback fills it through updateSet.
     */
    AdapterRecyclerViewSimple<ModelPromoHistoryMemberList> adapterRecyclerViewSimple;

    @Override
    public void onClick(View view) {
        // Only container clicks act, since that is the one view each holder registers this
        // fragment on.
        if (view.getId() == R.id.container) {
            ModelPromoHistoryMemberList model= (ModelPromoHistoryMemberList) Helper.getTagFromParent(view);
            // Passes the row's own status and id_process so the detail page shows the list's
            // values.
            getURL(model.id,model.status,model.id_process);
        }
    }

    /**
     * Parameters are final so the anonymous listener can read them when the reply arrives; a true
     * result from showLoading(…, true) returns before the request is built.
     */
    private void getURL(final int idpromo,final int status,final int id_process){
        if (showLoading(getAppCompatActivity(),true))return;
        HashMap<String,String> param=new HashMap<>();
        param.put("id_promo",""+idpromo);
        addQueue(APIReq.builder(getAppCompatActivity(), "/promo/detail", param, ModelAPIPromoDetailStatus.class, new APIReq.Listener<ModelAPIPromoDetailStatus>() {
            @Override
            public void onSuccess(ModelAPIPromoDetailStatus model) {
                // Both fields are overwritten with the values captured from the tapped row before
                // the page opens, so the detail page sees the row's status and id_process whatever
                // the reply held.
                model.data.status=status;
                model.data.id_process=id_process;
                showLoading(getAppCompatActivity(),false);
                Controller.showPage(getAppCompatActivity(),Controller.MODE_BACK,Controller.FRAGMENT_HISTORY_MEMBER_DETAIL,model.data,null);
            }

            @Override
            public void onSuccessText(String result) {
                // A text reply or a failure only hides the loader, and no page opens.
                showLoading(getAppCompatActivity(),false);
            }

            @Override
            public void onFail(String message) {
                showLoading(getAppCompatActivity(),false);
            }
        }));
    }

    @Override
    protected int getLayout() {
        // Reuses the merchant history layout; only the row layout, item_history_member, differs
        // from the merchant list.
        return R.layout.fragment_history_merchant;
    }

    @Override
    protected void inflated(View view) {
        list= (RecyclerView) view.findViewById(R.id.list);
        list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getAppCompatActivity());
        list.setLayoutManager(linearLayoutManager);

        //init adapter
        adapterRecyclerViewSimple=new AdapterRecyclerViewSimple<ModelPromoHistoryMemberList>(R.layout.item_history_member,new ArrayList<ModelPromoHistoryMemberList>()) {
            @Override
            protected AdapterRecyclerViewSimple.ViewHolder createViewHolder(View itemView) {
                ViewHolderHistoryMember holder=new ViewHolderHistoryMember(itemView);
                // Attached once per created holder, because the row is found through the tag at
                // click time.
                holder.container.setOnClickListener(FragmentStatusMember.this);
                return holder;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                ViewHolderHistoryMember holderHistoryMember= (ViewHolderHistoryMember) holder;
                ModelPromoHistoryMemberList model= getData(position);
                // Runs on every bind, so a recycled holder always carries the model of the row it
                // now shows.
                Helper.setTagToParent(holderHistoryMember.container,model);
                // Concatenating with "" turns each field into text, so a null field shows as
                // "null".
                holderHistoryMember.txtBiro.setText(""+model.biro);
                holderHistoryMember.txtCategory.setText(""+model.category);
                holderHistoryMember.txtTitle.setText(""+model.title);
                holderHistoryMember.txtDesc.setText(""+model.description);
                holderHistoryMember.txtTime.setText(""+model.timestring_expired);
                holderHistoryMember.txtTag.setText(""+model.tag);
                // Each known status sets colour and text together; a status matching none of the
                // three cases sets neither, so the holder keeps whatever it showed before.
                switch (model.status){
                    case ModelPromoHistoryMemberList.STATUS_PENDING:
                        holderHistoryMember.txtParticipant.setTextColor(getResources().getColor(R.color.text33));
                        holderHistoryMember.txtParticipant.setText("Status : Pending");
                        break;
                    case ModelPromoHistoryMemberList.STATUS_ACCEPT:
                        holderHistoryMember.txtParticipant.setTextColor(getResources().getColor(R.color.gplus_color_1));
                        holderHistoryMember.txtParticipant.setText("Status : Diterima");
                        break;
                    case ModelPromoHistoryMemberList.STATUS_REJECT:
                        holderHistoryMember.txtParticipant.setTextColor(getResources().getColor(R.color.gplus_color_4));
                        holderHistoryMember.txtParticipant.setText("Status : Ditolak");
                        break;
                }

                // Loads the photo centre-cropped, with thumb_img_default passed to Helper as the
                // default image.
                Helper.putImage(getAppCompatActivity(),holderHistoryMember.imageView,new RequestOptions().centerCrop(),model.photo,R.drawable.thumb_img_default);
            }
        };
        list.setAdapter(adapterRecyclerViewSimple);
        // Called after the adapter is assigned, since the success callback writes into it.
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

    private void getData(){
        if (showLoading(getAppCompatActivity(),true))return;
        // No parameters are sent, so unlike the merchant list, which sends id_merchant, this
        // request carries no id.
        addQueue(APIReq.builder(getAppCompatActivity(), "/member/promo", null, ModelAPIPromoHistoryMemberList.class, new APIReq.Listener<ModelAPIPromoHistoryMemberList>() {
            @Override
            public void onSuccess(ModelAPIPromoHistoryMemberList model) {
                // Replaces all rows with the response list, then hides the loader.
                adapterRecyclerViewSimple.updateSet(model.data);
                showLoading(getAppCompatActivity(),false);
            }

            @Override
            public void onSuccessText(String result) {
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
        return "Status Promo";
    }




    /**
     * Looks up each row view once at creation; the views match the merchant row holder, but
     * txtParticipant here holds the status line.
     */
    class ViewHolderHistoryMember extends AdapterRecyclerViewSimple.ViewHolder{

        public View container;
        public TextView txtBiro;
        public TextView txtCategory;
        public TextView txtTitle;
        public TextView txtDesc;
        public TextView txtTime;
        public TextView txtTag;
        /**
         * Shows the coloured status text set in onBindViewHolder rather than a participant count.
         */
        public TextView txtParticipant;
        public ImageView imageView;

        public ViewHolderHistoryMember(View itemView) {
            super(itemView);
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
