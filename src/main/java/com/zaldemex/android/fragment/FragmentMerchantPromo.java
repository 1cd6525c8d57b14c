/*
 * Lists one merchant's promos using the list and adapter inherited from FragmentPromo. setExtras
 * parses the merchant from JSON, and getData requests /merchant/promo with that merchant's id as
 * id_merchant. setExtras must run before getData, which reads modelUser.id.
 */
package com.zaldemex.android.fragment;

import com.google.gson.Gson;
import com.zaldemex.android.APIReq;
import com.zaldemex.android.R;
import com.zaldemex.android.model.ModelAPIPromoList;
import com.zaldemex.android.model.ModelUser;

import java.util.HashMap;

public class FragmentMerchantPromo extends FragmentPromo {
    ModelUser modelUser;

    @Override
    public void setExtras(String extras) {
        // The extras string is parsed as a JSON ModelUser, and only its id is used here.
        modelUser = new Gson().fromJson(extras, ModelUser.class);
    }

    @Override
    protected void getData() {
        if(showLoading(getAppCompatActivity(), true))return ;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id_merchant", ""+modelUser.id);
        addQueue(APIReq.builder(getAppCompatActivity(), "/merchant/promo", map, ModelAPIPromoList.class, new APIReq.Listener<ModelAPIPromoList>() {
            @Override
            public void onSuccess(ModelAPIPromoList model) {
                // The list is replaced by each reply as a whole, with no paging cursor, unlike the
                // news feed.
                adapterRecyclerViewSimple.updateSet(model.data);
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onSuccessText(String text) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String text) {
                // On a text or failed reply the list keeps whatever it showed before.
                showLoading(getAppCompatActivity(), false);
            }
        }));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_merchant_promo;
    }


    @Override
    protected String getTitleToolbar() {
        return "Merchant Promo";
    }
}
