/*
 * Static helpers for activities: they format long amounts in German style, build MaterialDialog
 * popups from custom layouts (list chooser, loading, OK, text input, yes/no), render QR codes to
 * bitmaps with ZXing, load images with Glide and a fallback, and register an FCM token with the
 * server. Each dialog helper shows its dialog before wiring the click listeners. The OK, input and
 * yes/no buttons dismiss before calling back, while a list pick calls back first. sendFCMToken
 * works with Savings: it stores the token before the request and clears it only in onSuccess.
 */
package com.zaldemex.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.zaldemex.android.model.ModelAPIOption;
import com.zaldemex.android.model.ModelAPIResponse;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every member is static and the class keeps no fields; persisted state lives in Savings.
 */
public class Helper {
    /* Number */
    public static String longToNumber(long value) {
        // The German currency format uses dot grouping and a comma as the decimal mark; the symbol
        // is blanked below, so only the number and its spacing remain.
        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.GERMAN);
        formatter.setMinimumFractionDigits(2);

        // The cast relies on getCurrencyInstance returning a DecimalFormat, whose symbols can be
        // replaced.
        DecimalFormat kursFormatter = (DecimalFormat)formatter;
        DecimalFormatSymbols symbols = kursFormatter.getDecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        kursFormatter.setDecimalFormatSymbols(symbols);
        String tmpString = formatter.format(value).trim();
        // trim removes ordinary whitespace, and the substring then drops one more trailing
        // character, which the code takes as the spacing left where the blank symbol sat.
        String finalString = tmpString.substring(0, tmpString.length() - 1);
        String[] afterString = finalString.split(",");
        // Splitting on the decimal comma gives the integer and fraction parts. For a long the
        // fraction is 00, so 1234 formats as 1.234,00 and the method returns 1.234.
        return afterString[1].equals("00") ? afterString[0] : finalString;
    }
    /* List */
    public static MaterialDialog showList(AppCompatActivity activity, String strTitle, List<ModelAPIOption.Data> list, final ListenerListObj listenerList) {
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_list, null);

        TextView txtTitle = (TextView) content.findViewById(R.id.txt_title);
        LinearLayout container = (LinearLayout) content.findViewById(R.id.container);

        txtTitle.setText(strTitle);

        // The dialog is shown before the rows are added, but the rows go into its own content
        // view, so they appear in the open dialog.
        final MaterialDialog materialDialog = new MaterialDialog.Builder(activity)
                .customView(content, false)
                .show();

        // One listener serves every row: it reads the row's Data back from the tag set in the
        // loop, hands it to the caller, then closes the dialog.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ModelAPIOption.Data data = (ModelAPIOption.Data) v.getTag();
                listenerList.onSelected(data);
                materialDialog.dismiss();
            }
        };

        // Rows follow list order; an empty list leaves a dialog with only the title.
        for(ModelAPIOption.Data data : list) {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_list_item, null);
            View itemContainer = view.findViewById(R.id.container);

            // The tag and listener go on the inner container view, which is the view the shared
            // listener receives as v.
            itemContainer.setTag(data);
            itemContainer.setOnClickListener(onClickListener);

            TextView txtLeft = (TextView) view.findViewById(R.id.txt_left);
            TextView txtRight = (TextView) view.findViewById(R.id.txt_right);

            // Only the left text is used; the right one is hidden so it takes no space.
            txtRight.setVisibility(View.GONE);
            txtLeft.setText(data.name);

            // A view inflated with a null parent has no layout params, so full width and wrapped
            // height are set before adding.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(view);
        }

        return materialDialog;
    }
    public interface ListenerListObj {
        void onSelected(ModelAPIOption.Data data);
    }
    /* GUI */
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        // Fills a new DisplayMetrics from the activity window's default display on each call.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
    /* QR */
    public static Bitmap generateQRBitmap(Activity activity, String strQR) throws WriterException {
        DisplayMetrics displayMetrics = Helper.getDisplayMetrics(activity);
        // The screen width is used for both sides, giving a square code as wide as the screen.
        int smallerDimension = displayMetrics.widthPixels;

        Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // A margin of 1 keeps the quiet zone to one module around the code.
        hintMap.put(EncodeHintType.MARGIN, 1);

        BitMatrix bitMatrix = null;
        // An IllegalArgumentException from the encoder makes the method return null, so callers
        // must check the result; a WriterException propagates to the caller.
        try {
            bitMatrix = new MultiFormatWriter().encode(strQR, BarcodeFormat.QR_CODE, smallerDimension, smallerDimension, hintMap);
        }
        catch (IllegalArgumentException illegalArgumentException) {
            return null;
        }

        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();
        // Pixels are stored row by row at y * width + x; with width 3, the module at x 1, y 2
        // lands at index 7.
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK:Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, smallerDimension, 0, 0, matrixWidth, matrixHeight);

        return bitmap;
    }
    /* Glide load */
    public static void putImage(final Activity activity, final ImageView imageView, final RequestOptions requestOptions, String url, final int resourceFail) {
        // Returns at once; Glide fetches the url asynchronously and places the result into
        // imageView.
        Glide.with(activity).load(url).apply(requestOptions).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // A resourceFail of 0 means no fallback; otherwise the fallback resource is loaded
                // with the same options into the same view.
                if(resourceFail != 0) {
                    // Glide's into() must run on the main thread and this callback may not, so one
                    // message is queued to a main-looper Handler whose handleMessage starts the
                    // fallback load.
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Glide.with(activity).load(resourceFail).apply(requestOptions).into(imageView);
                        }
                    }.obtainMessage().sendToTarget();
                }
                // Returning false lets Glide go on with its usual failure handling on the target,
                // such as an error drawable set in requestOptions.
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false leaves it to Glide to set the drawable on the target.
                return false;
            }
        }).into(imageView);
    }
    /* Tag to parent */
    public static void setTagToParent(View view, Object tag) {
        ((View) view.getParent()).setTag(tag);
    }
    /**
     * Reads what setTagToParent stored. Both require the view to have a parent that is a View, or
     * the cast fails.
     */
    public static Object getTagFromParent(View view) {
        return ((View) view.getParent()).getTag();
    }
    /* Dialog Loading */
    public static final MaterialDialog showLoading(Activity activity) {
        // Neither the back key nor a touch outside can close it, so the caller must keep the
        // returned dialog and dismiss it.
        return new MaterialDialog.Builder(activity).customView(R.layout.dialog_loading, false).cancelable(false).theme(Theme.LIGHT).canceledOnTouchOutside(false).show();
    }
    /* Dialog Standard OK */
    public interface ListenerOK {
        void onOK();
    }
    /**
     * A null title or desc hides that text view, while okText is set as given. Cancelling is
     * disabled, so the OK button is the only way to close the dialog.
     */
    public static MaterialDialog showStandardOK(AppCompatActivity activity, String title, String desc, String okText, final ListenerOK listenerOK) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_ok, null);

        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        TextView txtDesc = (TextView) view.findViewById(R.id.txt_desc);
        TextView btnOK = (TextView) view.findViewById(R.id.btn_ok);

        if(title != null)
            txtTitle.setText(title);
        else
            txtTitle.setVisibility(View.GONE);
        if(desc != null)
            txtDesc.setText(desc);
        else
            txtDesc.setVisibility(View.GONE);
        btnOK.setText(okText);

        final MaterialDialog dialogStandardOK = new MaterialDialog.Builder(activity)
                .customView(view, false)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and then the optional listener is called, which
                // may be null.
                dialogStandardOK.dismiss();
                if(listenerOK != null)
                    listenerOK.onOK();
            }
        });

        return dialogStandardOK;
    }
    /* Dialog Standard input */
    public interface ListenerStandardInput {
        void onYes(String value);
        void onNo();
        void onCancel();
    }
    /**
     * Returns the EditText so the caller can configure or read the field after the dialog is
     * shown. The listener is called without null checks, so it must not be null.
     */
    public static final EditText showStandardInput(
            final Activity activity,
            String title,
            String content,
            String hint,
            String yesText,
            String noText,
            final ListenerStandardInput listenerStandardInput) {

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_standard_input, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        final TextView txtContent = (TextView) view.findViewById(R.id.txt_content);
        TextView btnYes = (TextView) view.findViewById(R.id.btn_yes);
        TextView btnNo = (TextView) view.findViewById(R.id.btn_no);
        final EditText edtInput = (EditText) view.findViewById(R.id.input);

        edtInput.setHint(hint);

        // Null button texts keep the labels defined in the layout.
        if(yesText != null)
            btnYes.setText(yesText);
        if(noText != null)
            btnNo.setText(noText);

        txtTitle.setText(title);
        txtContent.setText(content);

        /* Color */
        txtTitle.setTextColor(ContextCompat.getColor(activity, R.color.white));
        btnYes.setTextColor(ContextCompat.getColor(activity, R.color.white));
        btnNo.setTextColor(ContextCompat.getColor(activity, R.color.text33));

        /* Show dialog */
        final MaterialDialog materialDialog = new MaterialDialog.Builder(activity)
                .customView(view, false).theme(Theme.LIGHT)
                .canceledOnTouchOutside(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    // Touch-outside is disabled, but back-key cancelling is not turned off, and
                    // that path reaches onCancel; dismiss() from the buttons does not call it.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listenerStandardInput.onCancel();
                    }
                })
                .show();

        /* OnClickListener */
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                // The text is read after dismiss; the EditText still holds what the user typed.
                listenerStandardInput.onYes(edtInput.getText().toString());
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                listenerStandardInput.onNo();
            }
        });

        return edtInput;
    }
    /* Dialog Standard YES NO */
    public interface ListenerStandardYESNO {
        void onYes();
        void onNo();
        void onCancel();
    }
    /**
     * Passes null texts so the layout's default button labels stay.
     */
    public static final void showStandardYESNO(Activity activity, String title, String content, final ListenerStandardYESNO listenerYESNO) {
        showStandardYESNO(activity, title, content, null, null, listenerYESNO);
    }
    /**
     * Same flow as showStandardInput without the input field. It returns nothing, so only the
     * buttons or a cancel close it.
     */
    public static final void showStandardYESNO(Activity activity, String title, String content, String yesText, String noText, final ListenerStandardYESNO listenerYESNO) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_standard_yesno, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        TextView txtContent = (TextView) view.findViewById(R.id.txt_content);
        TextView btnYes = (TextView) view.findViewById(R.id.btn_yes);
        TextView btnNo = (TextView) view.findViewById(R.id.btn_no);

        if(yesText != null)
            btnYes.setText(yesText);
        if(noText != null)
            btnNo.setText(noText);

        txtTitle.setText(title);
        txtContent.setText(content);
        /* Color */
        txtTitle.setTextColor(ContextCompat.getColor(activity, R.color.white));
        btnYes.setTextColor(ContextCompat.getColor(activity, R.color.white));
        btnNo.setTextColor(ContextCompat.getColor(activity, R.color.text33));

        /* Show dialog */
        final MaterialDialog materialDialog = new MaterialDialog.Builder(activity)
                .customView(view, false).theme(Theme.LIGHT)
                .canceledOnTouchOutside(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listenerYESNO.onCancel();
                    }
                })
                .show();

        /* OnClickListener */
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                listenerYESNO.onYes();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                listenerYESNO.onNo();
            }
        });
    }
    public static void sendFCMToken(Context context, String token) {
        Log.d("NP", "sendFCMToken()");
        // A null token skips both storing and sending.
        if(token == null)
            return;

        // Saved before sending, so the token stays stored, readable through Savings.getFCMToken,
        // if the request fails or returns text; only onSuccess clears it.
        Savings.saveFCMToken(token);

        // A new request queue is created on every call, and stopped once its one request ends.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        // The device ID comes from Settings.Secure ANDROID_ID via Savings.
        params.put("deviceid", Savings.getDeviceID(context));

        requestQueue.add(APIReq.builderPOST(context, "/notification/register", params, ModelAPIResponse.class, new APIReq.Listener<ModelAPIResponse>() {
            @Override
            public void onSuccess(ModelAPIResponse modelAPIResponse) {
                Log.d("NP", "sendFCMToken():Success");
                Savings.saveFCMToken(null);
                requestQueue.stop();
            }
            // A text reply also ends the queue, but it leaves the stored token in place.
            @Override
            public void onSuccessText(String str) { requestQueue.stop(); }
            @Override
            public void onFail(String msg) {
                Log.d("NP", "sendFCMToken():error");
                requestQueue.stop();
            }
        }));
    }
}
