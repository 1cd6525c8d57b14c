/*
 * Builds Volley string requests against one API base URL: builderPOST sends the fields as a POST
 * form body, and builder URL-encodes them into a GET query string. Neither method enqueues
 * anything, so the caller adds the returned request to a queue. Both attach token and x-timezone
 * headers and parse a success body with Gson into the caller's type. A body that fails to parse
 * goes to the Listener as raw text. On failure, an AppCompatActivity context gets an error dialog,
 * taken from a 422 error body or else from the error's cause, and the Listener's onFail is then
 * called.
 */
package com.zaldemex.android;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zaldemex.android.model.ModelAPIResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class APIReq {

    /**
     * Read once, when the class loads, from the system property api.url, with the literal as
     * fallback. Each path is appended with no separator, so a path such as /login must carry its
     * own leading slash.
     */
    public static final String URLAPIPREFIX = System.getProperty("api.url", "http://api.cardservice.example:3000");

    /**
     * On success, onSuccess gets the parsed model. onSuccessText gets the raw body instead when
     * Gson throws or when onSuccess itself throws, since both run in the same try. On error,
     * onFail gets a message, which may be empty.
     */
    public static interface Listener<MODEL> {
        void onSuccess(MODEL response);
        void onFail(String message);
        void onSuccessText(String text);
    }

    /**
     * A null keyValue is allowed and sends an empty form body. The request uses no retries and a
     * 30 second timeout. On a 422 with an Activity context, onFail waits until the user presses OK
     * on the dialog.
     */
    public static <MODEL extends ModelAPIResponse> StringRequest builderPOST(final Context context, String path, Map<String, String> keyValue, final Type typeOfT, final Listener<MODEL> listener) {


        // The fields go in the body, so the URL is just prefix plus path.
        final String finalURL = URLAPIPREFIX + path;

        StringRequest stringreq = new StringRequest(Request.Method.POST, finalURL,
                new Response.Listener<String>() {
                    public void onResponse(String response) {

                        Log.d("NP", "NPREQ:URL:" + finalURL);
                        Log.d("NP", "NPREQ:RESP:" + response);

                        try {
                            MODEL modelres = new Gson().fromJson(response, typeOfT);
                            listener.onSuccess(modelres);
                        }catch (Exception ex){
                            Log.d("NP","ERROR BRO:"+ex.getLocalizedMessage());
                            listener.onSuccessText(response);
                        }

                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(final VolleyError error) {

                        // Gson serialises the whole VolleyError for the debug log, including any
                        // network response it holds.
                        Log.d("NP", "onErrorResponse:"+new Gson().toJson(error));
                        // 422 carries an API error body that is shown to the user
                        if( error != null && error.networkResponse != null && error.networkResponse.statusCode == 422){
                            try {
                                // The raw response bytes are decoded as UTF-8 before Gson reads
                                // err_msg and err_code from them.
                                String errorResponseBody = new String(error.networkResponse.data, "UTF-8");
                                final ModelAPIResponse.Error errorobj = new Gson().fromJson(errorResponseBody, ModelAPIResponse.Error.class);

                                // Only an AppCompatActivity can host the dialog. Any other context
                                // skips it and falls through to the plain onFail below with the
                                // Volley message.
                                if(context instanceof AppCompatActivity){
                                    Helper.showStandardOK((AppCompatActivity)context, "Error", errorobj.err_msg+" ("+errorobj.err_code+")", "OK", new Helper.ListenerOK() {
                                        @Override
                                        public void onOK() {
                                            listener.onFail(errorobj.err_msg);
                                        }
                                    });
                                    // Returning here stops the generic onFail below, so on this
                                    // path the listener hears only the API's err_msg, once, after
                                    // OK.
                                    return;
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }else if(error!=null && error.getCause()!=null && error.getCause().getMessage()!=null ){
                            if(context instanceof AppCompatActivity){
                                Helper.showStandardOK((AppCompatActivity)context, "Error", error.getCause().getMessage(), "OK", null);
                            }
                        }
                        // If error is null, getLocalizedMessage throws and the catch reports an
                        // empty message, so onFail is still called.
                        try {
                            listener.onFail(error.getLocalizedMessage());
                        }catch (Exception ex2){
                            listener.onFail("");
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                 // Volley form-encodes this map into the POST body, so null becomes an empty body
                 // rather than an exception.
                 if(keyValue==null){
                     return new HashMap<String, String>();
                 }
                return keyValue;
            }

            /* Passing some request headers **/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request, so the token is read then, not when
                // the request is built. With a raw offset of UTC+7 the zone name is GMT+07:00, and
                // stripping its letters sends +07:00. The raw offset leaves daylight saving out.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", Savings.getToken());
                // A zone without a name of its own shows its offset as GMT+hh:mm; a named zone's
                // abbreviation, such as WIB, holds no offset.
                headers.put("x-timezone", new SimpleTimeZone(Calendar.getInstance().getTimeZone().getRawOffset(), "").getDisplayName(false, TimeZone.SHORT).replaceAll("[a-zA-Z]",""));
                return headers;
            }
        };

        // In milliseconds; DefaultRetryPolicy uses it as the timeout of the first attempt.
        int socketTimeout = 30000;
        // No retry: a POST that timed out may still have been carried out by the server.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);

        stringreq.setRetryPolicy(policy);

        return stringreq;
    }

    /**
     * The GET counterpart of builderPOST, with the same success handling and headers. It differs
     * on errors: a 422 dialog has no OK callback, and onFail fires at once with Volley's message
     * rather than err_msg. It allows one retry.
     */
    public static <MODEL extends ModelAPIResponse> StringRequest builder(final Context context, String path, Map<String, String> parameter, final Type typeOfT, final Listener<MODEL> listener) {
            // Request a string response from the provided URL.
            Map<String, String> param = parameter;
            if (param == null) {
                param = new HashMap<String, String>();
            }

            // Builds key=value pairs joined by '&', each side URL-encoded as UTF-8. For example,
            // {page=2, q=a b} gives page=2&q=a+b, in the map's iteration order. An empty map still
            // leaves the '?' on the URL.
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String,String> entry : param.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                try {
                    postData.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    postData.append('=');
                    postData.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
            final String finalURL = URLAPIPREFIX + path+"?"+postData.toString();

            StringRequest stringreq = new StringRequest(Request.Method.GET, finalURL,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {

                            Log.d("NP", "NPREQ:URL:" + finalURL);
                            Log.d("NP", "NPREQ:RESP:" + response);

                            try {
                                MODEL modelres = new Gson().fromJson(response, typeOfT);
                                listener.onSuccess(modelres);
                            }catch (Exception ex){
                                Log.d("NP","ERROR BRO:"+ex.getLocalizedMessage());
                                listener.onSuccessText(response);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {

                            Log.d("NP", "onErrorResponse:"+new Gson().toJson(error));
                            // 422 carries an API error body that is shown to the user
                            if( error != null && error.networkResponse != null && error.networkResponse.statusCode == 422){
                                try {
                                    String errorResponseBody = new String(error.networkResponse.data, "UTF-8");
                                    final ModelAPIResponse.Error errorobj = new Gson().fromJson(errorResponseBody, ModelAPIResponse.Error.class);

                                    // Unlike the POST path there is no return, so onFail runs
                                    // below immediately while the dialog is still open.
                                    if(context instanceof AppCompatActivity){
                                        Helper.showStandardOK((AppCompatActivity)context, "Error", errorobj.err_msg+" ("+errorobj.err_code+")", "OK", null);
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }else if(error!=null && error.getCause()!=null && error.getCause().getMessage()!=null ){
                                if(context instanceof AppCompatActivity){
                                    Helper.showStandardOK((AppCompatActivity)context, "Error", error.getCause().getMessage(), "OK", null);
                                }
                            }
                            try {
                                listener.onFail(error.getLocalizedMessage());
                            }catch (Exception ex2){
                                listener.onFail("");
                            }
                        }
                    }
            ) {
                /* Passing some request headers **/
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("token", Savings.getToken());
                    // A zone without a name of its own shows its offset as GMT+hh:mm; a named zone's
                    // abbreviation, such as WIB, holds no offset.
                    headers.put("x-timezone", new SimpleTimeZone(Calendar.getInstance().getTimeZone().getRawOffset(), "").getDisplayName(false, TimeZone.SHORT).replaceAll("[a-zA-Z]",""));
                    return headers;
                }
            };

        int socketTimeout = 30000;
            // One retry with backoff multiplier 1.0 makes the second attempt's timeout 30000 +
            // 30000 × 1.0 = 60000 ms. A GET can be repeated because it carries no body.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);

            stringreq.setRetryPolicy(policy);

        return stringreq;
    }

}
