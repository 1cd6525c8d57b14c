/*
 * Reads QR codes with a ZXingScannerView, sends each decoded text to the server and acts on the
 * reply. handleResult passes the text to takeQR; the reply's mode either triggers getPromoDetail
 * or getMerchantDetail, which open a page, or shows a message and closes the activity. onResume
 * registers this fragment as the result handler and starts the camera only when the camera
 * permission is granted, and onPause stops it. cameraPermissionCount is kept across resumes to
 * decide between asking for the permission and closing the screen.
 */
package com.zaldemex.android.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.android.volley.toolbox.StringRequest;
import com.google.zxing.Result;
import com.zaldemex.android.APIReq;
import com.zaldemex.android.Controller;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.Savings;
import com.zaldemex.android.model.ModelAPIMerchantDetail;
import com.zaldemex.android.model.ModelAPIPromoDetail;
import com.zaldemex.android.model.ModelAPITake;
import com.zaldemex.android.model.ModelUser;

import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class FragmentScanQR extends FragmentBase
        implements ZXingScannerView.ResultHandler {

    /**
     * Bound in inflated; onResume and onPause start and stop its camera, and the text-reply
     * callbacks resume its preview.
     */
    ZXingScannerView mScannerView;

    @Override
    protected int getLayout() {
        return R.layout.fragment_scanqr;
    }

    @Override
    protected void inflated(View view) {
        mScannerView = (ZXingScannerView) view.findViewById(R.id.scanner);
        // Autofocus is turned on once at inflation, before the camera is first started in
        // onResume.
        mScannerView.setAutoFocus(true);
        mScannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Sends the decoded text as the "data" parameter; the endpoint and the success message depend
     * on the saved user's member type.
     */
    private void takeQR(String data){
        if (showLoading(getAppCompatActivity(),true))return;
        HashMap<String,String> param=new HashMap<>();
        param.put("data",""+data);

        // These empty defaults are the url and the dialog message used for any other member type.
        String url="";
        String msg="";
        // Only members and merchants choose an endpoint and a success message.
        switch (Savings.getUser().member_type){
            case ModelUser.TYPE_MEMBER:
                msg="Promo claim request success. Please wait confirmation from Merchant";
                url="/promo/take/scan";
                break;
            case ModelUser.TYPE_MERCHANT:
                msg="Member scan success";
                url="/member/take/scan";
                break;
            default:
                break;
        }

        // msg is reassigned in the switch, so a final copy is needed for the anonymous listener to
        // read it.
        final String notifSuccess=msg;

        // Unlike the two detail fetches, this request is built with builderPOST and queued
        // separately below.
        StringRequest req=APIReq.builderPOST(getAppCompatActivity(), url, param, ModelAPITake.class, new APIReq.Listener<ModelAPITake>() {
            @Override
            public void onSuccess(ModelAPITake model) {
                // The loader is hidden before any follow-up, so getPromoDetail and
                // getMerchantDetail begin their own showLoading(…, true) call from a hidden state.
                showLoading(getAppCompatActivity(),false);
                // mode 1 fetches the promo by id_promo, 2 and 3 fetch the merchant by id_merchant
                // with showProduct true and false, and any other value shows notifSuccess.
                switch (model.mode){
                    case 1:
                        getPromoDetail(model.id_promo);
                        break;
                    case 2:
                        getMerchantDetail(model.id_merchant,true);
                        break;
                    case 3:
                        getMerchantDetail(model.id_merchant,false);
                        break;
                    default:
                        Helper.showStandardOK(getAppCompatActivity(), "Info", notifSuccess, "OK", new Helper.ListenerOK() {
                            @Override
                            public void onOK() {
                                // Pressing OK closes the hosting activity, ending the scan screen.
                                getAppCompatActivity().finish();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onSuccessText(String result) {
                showLoading(getAppCompatActivity(),false);
                // Nothing opens, so the scanner takes the next code.
                mScannerView.resumeCameraPreview(FragmentScanQR.this);
            }

            @Override
            public void onFail(String message) {
                showLoading(getAppCompatActivity(),false);
                // A failed claim closes the hosting activity instead of resuming the scanner.
                getAppCompatActivity().finish();
            }
        });
        addQueue(req);
    }

    /**
     * Fetches one promo by id and opens the promo detail page with the returned data.
     */
    private void getPromoDetail(long idPromo){
        if (showLoading(getAppCompatActivity(),true))return;
        HashMap<String,String> param=new HashMap<>();
        param.put("id_promo",""+idPromo);
        addQueue(APIReq.builder(getAppCompatActivity(), "/promo/detail", param, ModelAPIPromoDetail.class, new APIReq.Listener<ModelAPIPromoDetail>() {
            @Override
            public void onSuccess(ModelAPIPromoDetail model) {
                showLoading(getAppCompatActivity(),false);
                Controller.showPage(getAppCompatActivity(),Controller.MODE_BACK,Controller.FRAGMENT_PROMO_DETAIL,model.data,null);
            }

            @Override
            public void onSuccessText(String result) {
                showLoading(getAppCompatActivity(),false);
                // Nothing opens, so the scanner takes the next code.
                mScannerView.resumeCameraPreview(FragmentScanQR.this);
            }

            @Override
            public void onFail(String message) {
                showLoading(getAppCompatActivity(),false);
            }
        }));
    }

    /**
     * Fetches one merchant and opens the merchant detail container, carrying showProduct on the
     * returned data.
     */
    private void getMerchantDetail(final long id_merchant,final boolean showProduct){
        if (showLoading(getAppCompatActivity(),true))return;
        HashMap<String,String> param=new HashMap<>();
        param.put("id_merchant",""+id_merchant);
        addQueue(APIReq.builder(getAppCompatActivity(), "/merchant/detail", param, ModelAPIMerchantDetail.class, new APIReq.Listener<ModelAPIMerchantDetail>() {
            @Override
            public void onSuccess(ModelAPIMerchantDetail model) {
                showLoading(getAppCompatActivity(),false);
                // Set before showPage so the opened page receives the flag with the merchant data;
                // mode 2 passes true and mode 3 false.
                model.data.showProduct=showProduct;
                Controller.showPage(getAppCompatActivity(),Controller.MODE_BACK,Controller.FRAGMENT_MERCHANT_DETAIL_CONTAINER,model.data,null);
            }

            @Override
            public void onSuccessText(String result) {
                showLoading(getAppCompatActivity(),false);
                // Nothing opens, so the scanner takes the next code.
                mScannerView.resumeCameraPreview(FragmentScanQR.this);
            }

            @Override
            public void onFail(String message) {
                showLoading(getAppCompatActivity(),false);
            }
        }));
    }

    /**
     * Counts resumes without camera permission and is reset to 0 once the permission is granted.
     */
    int cameraPermissionCount=0;
    @Override
    public void onResume() {
        super.onResume();
        int permissionCamera= ContextCompat.checkSelfPermission(getAppCompatActivity(), Manifest.permission.CAMERA);
        if (permissionCamera!=PackageManager.PERMISSION_GRANTED){
            // Trace: the first resume without permission raises the count to 1 and requests it; if
            // a later resume still lacks it, the count reaches 2 and the notice is shown.
            cameraPermissionCount++;
            if (cameraPermissionCount>1) {
                // The notice's OK closes the activity, since scanning needs the camera.
                Helper.showStandardOK(getAppCompatActivity(), "Perhatian", "Ijinkan permission camera untuk dapat menggunakan aplikasi ini", "Ok", new Helper.ListenerOK() {
                    @Override
                    public void onOK() {
                        getAppCompatActivity().finish();
                    }
                });
            }else {
                // Request code PERMISSION_CAMERA. The next onResume checks the permission again.
                ActivityCompat.requestPermissions(getAppCompatActivity(),new String[]{Manifest.permission.CAMERA},Controller.PERMISSION_CAMERA);
            }

            Log.d("NP","COUNTCAMERA:"+cameraPermissionCount);
        }else {
            cameraPermissionCount=0;
            // The handler is registered before startCamera so the first decoded code reaches
            // handleResult.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();          // Start camera on resume
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    protected String getTitleToolbar() {
        return "Scan QR";
    }

    @Override
    public void handleResult(Result result) {
        // Each decoded result starts one takeQR request; the scanner delivers further codes only
        // after resumeCameraPreview, which the text-reply callbacks call.
        takeQR(result.getText());
    }
}
