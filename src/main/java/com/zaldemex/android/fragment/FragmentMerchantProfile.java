/*
 * Shows and edits the merchant's profile: inflated binds the form and starts getProfile, which
 * fills it from /merchant/profile, and the save button posts it back to the same path. Choice
 * fields (salutation, gender, religion, income, marital status) display a label as text and keep
 * the server id in the view tag. getOptions loads the choices and rewrites both the label and the
 * tag, and saveProfile sends the tags rather than the text. The birth date comes from a date
 * picker, and the password row opens a dialog whose input goes to savePassword. Every request
 * starts with showLoading(..., true) and is skipped when that returns true, and every callback
 * hides the loader again.
 */
package com.zaldemex.android.fragment;

import android.app.DatePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zaldemex.android.APIReq;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.model.ModelAPILogin;
import com.zaldemex.android.model.ModelAPIOption;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class FragmentMerchantProfile extends FragmentBase implements View.OnClickListener {
    /**
     * Form fields. Those that open a chooser hold the chosen server id in their tag, and
     * saveProfile sends that id instead of the visible text.
     */
    EditText inputSalutation, inputUsername, inputGender, inputEmail, inputName, inputPhone,
            inputBirthDate, inputBirthPlace, inputReligion, inputIncome,
            inputMaritalStatus, inputPostcode;
    /**
     * Set only when getProfile succeeds. saveProfile returns at once until then, so a save always
     * sends the values loaded from the server plus the user's edits, never the empty layout.
     */
    private boolean isProfileLoaded = false;

    @Override
    protected int getLayout() {
        return R.layout.fragment_merchant_profile;
    }

    @Override
    protected String getTitleToolbar() {
        return "Profile";
    }

    /**
     * Looks up each field and routes the chooser fields, birth date, password row and save button
     * to onClick. Email, name, phone, birthplace and postcode get no listener and are edited as
     * plain text. Username is filled but saveProfile never sends it.
     */
    @Override
    protected void inflated(View view) {
        inputSalutation = view.findViewById(R.id.input_salutation);
        inputSalutation.setOnClickListener(this);

        inputUsername = view.findViewById(R.id.input_username);

        inputGender = view.findViewById(R.id.input_gender);
        inputGender.setOnClickListener(this);

        inputEmail = view.findViewById(R.id.input_email);
        inputName = view.findViewById(R.id.input_name);
        inputPhone = view.findViewById(R.id.input_phone);
        inputGender = view.findViewById(R.id.input_gender);
        inputGender.setOnClickListener(this);
        inputBirthDate = view.findViewById(R.id.input_birthdate);
        inputBirthDate.setOnClickListener(this);
        inputBirthPlace = view.findViewById(R.id.input_birthplace);
        inputReligion = view.findViewById(R.id.input_religion);
        inputReligion.setOnClickListener(this);
        inputIncome = view.findViewById(R.id.input_income);
        inputIncome.setOnClickListener(this);
        inputMaritalStatus = view.findViewById(R.id.input_maritalstatus);
        inputMaritalStatus.setOnClickListener(this);
        inputPostcode = view.findViewById(R.id.input_postcode);
        view.findViewById(R.id.input_password).setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        // Loading starts as soon as the views exist. Until it succeeds, the save button does
        // nothing.
        getProfile();
    }

    /**
     * Requests /merchant/profile with no parameters through APIReq.builder, while saveProfile uses
     * builderPOST on the same path. The response is copied into the form: plain fields get text,
     * and chooser fields get the label string as text and the matching id as tag, for example
     * genderid_string as text and genderid as tag.
     */
    private void getProfile() {
        // When showLoading returns true on being asked to show, no request is made and the form
        // stays empty.
        if (showLoading(getAppCompatActivity(), true)) return;
        HashMap<String, String> postData = new HashMap<String, String>();


        addQueue(APIReq.builder(getAppCompatActivity(), "/merchant/profile", postData, ModelAPILogin.class, new APIReq.Listener<ModelAPILogin>() {
            @Override
            public void onSuccess(ModelAPILogin model) {
                inputSalutation.setText(model.data.titlename_string);
                inputSalutation.setTag(model.data.titlename);

                inputUsername.setText(model.data.username);

                inputGender.setText(model.data.genderid_string);
                inputGender.setTag(model.data.genderid);

                inputEmail.setText(model.data.email);
                inputName.setText(model.data.name);
                inputPhone.setText(model.data.phone);

                inputBirthDate.setText(model.data.birthdate);
                inputBirthPlace.setText(model.data.birthplace);

                inputReligion.setText(model.data.religionid_string);
                inputReligion.setTag(model.data.religionid);

                inputIncome.setText(model.data.incomeid_string);
                inputIncome.setTag(model.data.incomeid);

                inputMaritalStatus.setText(model.data.maritalstatusid_string);
                inputMaritalStatus.setTag(model.data.maritalstatusid);

                inputPostcode.setText(model.data.postcode);

                // The flag is set before the loader is hidden, and it is what lets saveProfile
                // run.
                isProfileLoaded = true;
                showLoading(getAppCompatActivity(), false);
            }

            // A text-only or failed reply hides the loader but leaves isProfileLoaded false, so
            // the save button stays inert until the view is inflated again.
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

    /**
     * Posts the form to /merchant/profile. Text fields are sent as their text, and choice fields
     * as their tag, so the server receives whatever getProfile or the last list choice stored
     * there. The "" prefix turns each value into a String, and a null tag is sent as the text
     * null.
     */
    private void saveProfile() {
        if (!isProfileLoaded) return;
        if (showLoading(getAppCompatActivity(), true)) return;
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("email", ""+inputEmail.getText().toString());
        // The name field goes under the key fullname, although getProfile filled it from
        // data.name.
        postData.put("fullname", ""+inputName.getText().toString());
        postData.put("phone", ""+inputPhone.getText().toString());
        postData.put("birthdate", ""+inputBirthDate.getText().toString());
        postData.put("birthplace", ""+inputBirthPlace.getText().toString());
        postData.put("religionid", ""+inputReligion.getTag());
        postData.put("incomeid", ""+inputIncome.getTag());
        postData.put("maritalstatusid", ""+inputMaritalStatus.getTag());
        postData.put("postcode", ""+inputPostcode.getText().toString());
        postData.put("titlename", ""+inputSalutation.getTag());
        postData.put("genderid", ""+inputGender.getTag());

        // On success the loader is hidden and an OK dialog appears. Pressing OK finishes the whole
        // hosting activity, not only this fragment.
        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/merchant/profile", postData, ModelAPILogin.class, new APIReq.Listener<ModelAPILogin>() {
            @Override
            public void onSuccess(ModelAPILogin model) {
                showLoading(getAppCompatActivity(), false);
                Helper.showStandardOK(getAppCompatActivity(), "Success", "Update Profile Success", "OK", new Helper.ListenerOK() {
                    @Override
                    public void onOK() {
                        getAppCompatActivity().finish();
                    }
                });
            }

            // Text and failure replies show no message, and the form keeps its edits, so the user
            // can press save again.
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
    /**
     * Dispatches by view id. Each chooser field fetches its option list under the same key that
     * saveProfile posts for it, for example the salutation field uses titlename.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.input_password:
                // The layout is inflated without a parent because MaterialDialog hosts it as a
                // custom view.
                final View dialogView = LayoutInflater.from(getAppCompatActivity()).inflate(R.layout.dialog_password, null);
                final MaterialDialog dialog = new MaterialDialog.Builder(getAppCompatActivity()).customView(dialogView, false).
                        cancelable(true).canceledOnTouchOutside(true).show();
                final EditText inputPasswordOld = dialogView.findViewById(R.id.input_password_old);
                final EditText inputPasswordNew = dialogView.findViewById(R.id.input_password_new);
                final EditText inputPasswordNewConfirm = dialogView.findViewById(R.id.input_password_new_confirm);
                dialogView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String passwordOld = inputPasswordOld.getText().toString();
                        String passwordNew = inputPasswordNew.getText().toString();
                        String passwordNewConfirm = inputPasswordNewConfirm.getText().toString();
                        // The dialog closes before the checks run, so empty fields or a mismatched
                        // confirmation end with no request and no message.
                        dialog.dismiss();

                        if (passwordOld.equals("") || passwordNew.equals("") || passwordNewConfirm.equals(""))
                            return;
                        // Only the new password and its confirmation are compared. The old
                        // password is only checked for being non-empty.
                        if (!passwordNew.equals(passwordNewConfirm))
                            return;

                        savePassword(passwordOld, passwordNew);
                    }
                });
                break;
            case R.id.btn_save:
                saveProfile();
                break;
            case R.id.input_birthdate:
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // The picker opens on today's date, not on the birth date already in the field.
                // The chosen date arrives in onDateSetListener.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getAppCompatActivity(), android.R.style.Theme_Material_Light_Dialog, onDateSetListener, year, month, day);
                datePickerDialog.show();
                break;
            case R.id.input_income:
                // The clicked view is passed along so the response knows which field to update.
                // The key becomes part of the path, for example /merchant/option/incomeid.
                getOptions("incomeid", view);
                break;
            case R.id.input_gender:
                getOptions("genderid", view);
                break;
            case R.id.input_salutation:
                getOptions("titlename", view);
                break;
            case R.id.input_religion:
                getOptions("religionid", view);
                break;
            case R.id.input_maritalstatus:
                getOptions("maritalstatusid", view);
                break;
        }
    }

    /**
     * Posts the old and new password to /merchant/profile/password. Only onSuccess shows a
     * message, and its OK dialog has no listener, so the screen stays open, unlike after a profile
     * save.
     */
    private void savePassword(String passwordOld, String passwordNew) {
        if (showLoading(getAppCompatActivity(), true)) return;
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("password_old", passwordOld);
        postData.put("password_new", passwordNew);

        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/merchant/profile/password", postData, ModelAPIOption.class, new APIReq.Listener<ModelAPIOption>() {
            @Override
            public void onSuccess(ModelAPIOption model) {

                showLoading(getAppCompatActivity(), false);
                Helper.showStandardOK(getAppCompatActivity(), "Success", "Update Password Success", "OK", null);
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


    /**
     * Fetches the choices for one field from /merchant/option/ plus key and shows them with
     * Helper.showList. The picked item's name becomes the field text and its id becomes the tag.
     * The branch is chosen by the id of the view passed in, not by key, so callers must pass the
     * matching pairs that onClick uses.
     */
    private void getOptions(String key, final View view) {
        if (showLoading(getAppCompatActivity(), true)) return;
        HashMap<String, String> postData = new HashMap<String, String>();


        addQueue(APIReq.builder(getAppCompatActivity(), "/merchant/option/"+key, postData, ModelAPIOption.class, new APIReq.Listener<ModelAPIOption>() {
            @Override
            public void onSuccess(ModelAPIOption model) {
                // A view id outside these five cases only hides the loader and shows no list.
                showLoading(getAppCompatActivity(), false);
                switch (view.getId()) {
                    case R.id.input_salutation:
                        Helper.showList(getAppCompatActivity(), "Salutation", model.data, new Helper.ListenerListObj() {
                            @Override
                            public void onSelected(ModelAPIOption.Data data) {
                                inputSalutation.setText(data.name);
                                inputSalutation.setTag(data.id);
                            }
                        });
                        break;
                    case R.id.input_income:
                        Helper.showList(getAppCompatActivity(), "Income", model.data, new Helper.ListenerListObj() {
                            @Override
                            public void onSelected(ModelAPIOption.Data data) {
                                inputIncome.setText(data.name);
                                inputIncome.setTag(data.id);
                            }
                        });
                        break;
                    case R.id.input_gender:
                        Helper.showList(getAppCompatActivity(), "Gender", model.data, new Helper.ListenerListObj() {
                            @Override
                            public void onSelected(ModelAPIOption.Data data) {
                                inputGender.setText(data.name);
                                inputGender.setTag(data.id);
                            }
                        });
                        break;
                    case R.id.input_religion:
                        Helper.showList(getAppCompatActivity(), "Religion", model.data, new Helper.ListenerListObj() {
                            @Override
                            public void onSelected(ModelAPIOption.Data data) {
                                inputReligion.setText(data.name);
                                inputReligion.setTag(data.id);
                            }
                        });
                        break;
                    case R.id.input_maritalstatus:
                        Helper.showList(getAppCompatActivity(), "Marital Status", model.data, new Helper.ListenerListObj() {
                            @Override
                            public void onSelected(ModelAPIOption.Data data) {
                                inputMaritalStatus.setText(data.name);
                                inputMaritalStatus.setTag(data.id);
                            }
                        });
                        break;
                }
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

    /**
     * Writes the picked date into the birth date field as yyyy-MM-dd. The picker's month is
     * zero-based like Calendar.MONTH, so it passes straight through: year 1990, month 4, day 7
     * gives 1990-05-07. The time of day from getInstance is kept but not formatted.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            inputBirthDate.setText(simpleDateFormat.format(calendar.getTime()));
        }
    };
}
