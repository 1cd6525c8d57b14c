/*
 * Fills a merchant's detail screen from the model handed in through setMerchantDetail, and lets
 * the user dial the phone number or open the map link. setMerchantDetail has to run before
 * inflated, which reads the model directly, while setExtras only logs what it receives.
 */
package com.zaldemex.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.model.ModelMerchantDetail;

public class FragmentMerchantDetail extends FragmentBase implements View.OnClickListener{
    /**
     * Set by the detail container's pager before this fragment's view is built.
     */
    ModelMerchantDetail modelMerchantDetail;
    WebView webView;
    String loadedURL;
    @Override
    protected int getLayout() {
        return R.layout.fragment_merchant_detail;
    }

    @Override
    protected String getTitleToolbar() {
        return "Merchant Detail";
    }

    public void setMerchantDetail(ModelMerchantDetail modelMerchantDetail) {
        this.modelMerchantDetail = modelMerchantDetail;
    }

    @Override
    public void setExtras(String extras) {
        Log.d("NP","setExtras:"+extras);
    }

    @Override
    protected void inflated(View view) {
        ImageView img = (ImageView) view.findViewById(R.id.img);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        TextView txtAddress = (TextView) view.findViewById(R.id.txt_address);
        TextView txtPhone = (TextView) view.findViewById(R.id.txt_phone);
        TextView txtOpen = (TextView) view.findViewById(R.id.txt_open);
        TextView txtCategory = (TextView) view.findViewById(R.id.txt_category);
        TextView txtNetwork = (TextView) view.findViewById(R.id.txt_network);
        TextView txtRegistered= (TextView) view.findViewById(R.id.txt_registered);
        TextView txtMapNo = (TextView) view.findViewById(R.id.txt_map_no);
        TextView txtMap = (TextView) view.findViewById(R.id.txt_map);
        txtMap.setOnClickListener(this);
        // Without a map value only the no-map label is shown. With one, the map text's parent row
        // is made visible and a click on the text opens the link.
        if(modelMerchantDetail.map==null) {
            txtMapNo.setVisibility(View.VISIBLE);
        } else
        {
            ((View)txtMap.getParent()).setVisibility(View.VISIBLE);
        }
        txtNetwork.setText(modelMerchantDetail.network);
        txtRegistered.setText(modelMerchantDetail.registered);
        txtTitle.setText(modelMerchantDetail.name);
        txtAddress.setText(modelMerchantDetail.address);
        txtPhone.setText(modelMerchantDetail.phone);
        txtOpen.setText(modelMerchantDetail.open);
        txtCategory.setText(modelMerchantDetail.category);

        txtPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+modelMerchantDetail.phone));

                getAppCompatActivity().startActivity(callIntent);
            }
        });
        Helper.putImage(getAppCompatActivity(), img, new RequestOptions().fitCenter(), modelMerchantDetail.photo, R.drawable.thumb_img_default);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_map:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The map string is parsed as a URI and handed to whichever app can view it.
                intent.setData(Uri.parse(modelMerchantDetail.map));
                getAppCompatActivity().startActivity(intent);
                break;
        }
    }
}
