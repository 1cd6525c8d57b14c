/*
 * Shows and edits a member profile. inflated binds the fields and click handlers, then getProfile
 * fills them from /member/profile. Choice fields (salutation, gender, religion, income, marital
 * status) show a readable label as text and keep the server id in the view tag. getOptions
 * replaces both label and id, and saveProfile posts the typed text plus those tags back to the
 * same path. Every request first calls showLoading with true and stops when it returns true, and
 * each of its callbacks calls showLoading with false again.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FragmentMemberProfile extends FragmentBase implements View.OnClickListener {

    /**
     * For choice fields the text is only a label; the tag holds the id that saveProfile sends.
     */
    EditText inputSalutation, inputUsername, inputGender, inputBalance, inputValiddate, inputEmail, inputName, inputPhone, inputBirthDate, inputBirthPlace, inputReligion, inputIncome, inputMaritalStatus, inputPostcode;
    /**
     * Looks up every field and wires the clickable pickers to onClick, then starts the profile
     * load last, so all fields exist before onSuccess writes to them.
     */
    @Override
    protected void inflated(View v) {
        inputSalutation = v.findViewById(R.id.input_salutation);
        inputSalutation.setOnClickListener(this);
        inputUsername = v.findViewById(R.id.input_username);
        inputGender = v.findViewById(R.id.input_gender);
        inputGender.setOnClickListener(this);
        inputBalance = v.findViewById(R.id.input_balance);
        inputEmail = v.findViewById(R.id.input_email);
        inputName = v.findViewById(R.id.input_name);
        inputPhone = v.findViewById(R.id.input_phone);
        inputGender = v.findViewById(R.id.input_gender);
        inputGender.setOnClickListener(this);
        inputBirthDate = v.findViewById(R.id.input_birthdate);
        inputBirthDate.setOnClickListener(this);
        inputBirthPlace = v.findViewById(R.id.input_birthplace);
        inputReligion = v.findViewById(R.id.input_religion);
        inputReligion.setOnClickListener(this);
        inputIncome = v.findViewById(R.id.input_income);
        inputIncome.setOnClickListener(this);
        inputMaritalStatus = v.findViewById(R.id.input_maritalstatus);
        inputMaritalStatus.setOnClickListener(this);
        inputPostcode = v.findViewById(R.id.input_postcode);
        inputValiddate = v.findViewById(R.id.input_date);

        // The password field opens a separate dialog in onClick and is never part of the profile
        // save.
        v.findViewById(R.id.input_password).setOnClickListener(this);
        v.findViewById(R.id.btn_save).setOnClickListener(this);

        getProfile();
    }

    /**
     * Set only after a successful load, so saveProfile cannot post empty fields and unset tags
     * over the stored profile.
     */
    private boolean isProfileLoaded = false;
    private void getProfile(){
        // A true result from showLoading ends the call here and queues no request.
        if(showLoading(getAppCompatActivity(), true)) return;
        final HashMap<String, String> params = new HashMap<>();

        // Uses builder with no parameters, unlike the builderPOST call that saveProfile makes to
        // the same path.
        addQueue(APIReq.builder(getAppCompatActivity(), "/member/profile", params, ModelAPILogin.class, new APIReq.Listener<ModelAPILogin>() {
            @Override
            public void onSuccess(ModelAPILogin data) {
                // Each choice field gets its label string as text and its raw id as tag, the same
                // pair that getOptions later sets.
                inputSalutation.setText(data.data.titlename_string);
                inputSalutation.setTag(data.data.titlename);
                inputUsername.setText(data.data.username);
                inputGender.setText(data.data.genderid_string);
                inputGender.setTag(data.data.genderid);
                inputBalance.setText(data.data.balance);
                inputEmail.setText(data.data.email);
                inputName.setText(data.data.name);
                inputPhone.setText(data.data.phone);
                inputBirthDate.setText(data.data.birthdate);
                inputBirthPlace.setText(data.data.birthplace);
                inputReligion.setText(data.data.religionid_string);
                inputReligion.setTag(data.data.religionid);
                inputIncome.setText(data.data.incomeid_string);
                inputIncome.setTag(data.data.incomeid);
                inputMaritalStatus.setText(data.data.maritalstatusid_string);
                inputMaritalStatus.setTag(data.data.maritalstatusid);
                inputPostcode.setText(data.data.postcode);

                // The end of validity arrives as "yyyy-MM-dd hh:mm:ss" and is shown as
                // "dd/MM/yyyy", keeping only the day part.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                Date date = null;
                try {
                    // On a parse failure the stack trace is printed, date stays null and the
                    // valid-date field keeps its old text.
                    date = formatter.parse(data.data.validdateEnd);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    SimpleDateFormat fmtOut = new SimpleDateFormat("dd/MM/yyyy");
                    inputValiddate.setText(fmtOut.format(date));
                }


                // Only this path enables saving; onSuccessText and onFail just hide the loading
                // state.
                isProfileLoaded = true;
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onSuccessText(String data) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String data) {
                showLoading(getAppCompatActivity(), false);
            }
        }));
    }

    private void saveProfile(){
        // Saving is ignored until a profile load has succeeded.
        if(!isProfileLoaded) return;
        if(showLoading(getAppCompatActivity(), true)) return;
        final HashMap<String, String> params = new HashMap<>();
        // The "" prefix makes every value a String for the map.
        params.put("email", "" + inputEmail.getText().toString());
        params.put("fullname", "" + inputName.getText().toString());
        params.put("phone", "" + inputPhone.getText().toString());
        params.put("birthdate", "" + inputBirthDate.getText().toString());
        params.put("birthplace", "" + inputBirthPlace.getText().toString());
        // Choice fields send their tag, not their text; a tag that was never set becomes the text
        // "null" through string concatenation.
        params.put("religionid", "" + inputReligion.getTag());
        params.put("incomeid", "" + inputIncome.getTag());
        params.put("maritalstatusid", "" + inputMaritalStatus.getTag());
        params.put("postcode", "" + inputPostcode.getText().toString());
        params.put("titlename", "" + inputSalutation.getTag());
        params.put("genderid", "" + inputGender.getTag());

        // Posts to the same path the profile was read from and expects the same response model.
        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/member/profile", params, ModelAPILogin.class, new APIReq.Listener<ModelAPILogin>() {
            @Override
            public void onSuccess(ModelAPILogin data) {
                showLoading(getAppCompatActivity(), false);
                // After a successful save the confirmation's OK button finishes the whole
                // activity, closing this page.
                Helper.showStandardOK(getAppCompatActivity(), "Success", "Update Profile Success", "OK", new Helper.ListenerOK() {
                    @Override
                    public void onOK() {
                        getAppCompatActivity().finish();
                    }
                });
            }

            @Override
            public void onSuccessText(String data) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String data) {
                showLoading(getAppCompatActivity(), false);
            }
        }));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_member_profile;
    }

    @Override
    protected String getTitleToolbar() {
        return "Profile";
    }


    /**
     * Shared by the birth date picker opened in onClick. DatePicker months are zero-based like
     * Calendar.MONTH, so month passes straight through: month 0 prints as "-01". The result is
     * written as "yyyy-MM-dd", the form the birthdate parameter is sent in.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            inputBirthDate.setText(format.format(cal.getTime()));
        }
    };

    @Override
    public void onClick(final View view) {
        switch (view.getId()){
            case R.id.btn_save:
                saveProfile();
                break;
            case R.id.input_password:
                // The dialog has its own btn_save, which this listener handles and which is
                // separate from the page's save button.
                View customView = LayoutInflater.from(getAppCompatActivity()).inflate(R.layout.dialog_password, null);

                final MaterialDialog dialog = new MaterialDialog.Builder(getAppCompatActivity())
                                            .customView(customView, false)
                        .cancelable(true)
                        .canceledOnTouchOutside(true)
                        .show();

                final EditText inputPasswordOld, inputPasswordNew, inputPasswordNewConfirm;
                inputPasswordOld = customView.findViewById(R.id.input_password_old);
                inputPasswordNew = customView.findViewById(R.id.input_password_new);
                inputPasswordNewConfirm = customView.findViewById(R.id.input_password_new_confirm);

                customView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String passwordOld = inputPasswordOld.getText().toString();
                        String passwordNew = inputPasswordNew.getText().toString();
                        String passwordNewConfirm = inputPasswordNewConfirm.getText().toString();
                        // The dialog closes before validation, so an empty field or a new password
                        // that differs from its confirmation just closes it and sends nothing.
                        dialog.dismiss();
                        if(passwordOld.equals("") || passwordNew.equals("") || passwordNewConfirm.equals("")) return;
                        if(!passwordNew.equals(passwordNewConfirm)) return;

                        savePassword(passwordOld, passwordNew);
                    }
                });
                break;
            case R.id.input_birthdate:
                // The picker starts on today's date and not on the birth date already in the
                // field.
                Calendar mCurrentDate = Calendar.getInstance();
                DatePickerDialog mDatePicker = new DatePickerDialog(getAppCompatActivity(), android.R.style.Theme_Material_Light_Dialog, onDateSetListener,
                        mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH),
                        mCurrentDate.get(Calendar.DAY_OF_MONTH));
                mDatePicker.show();
                break;
            // Each option code here matches the parameter name saveProfile uses for that field.
            case R.id.input_salutation:
                getOptions("titlename", view);
                break;
            case R.id.input_gender:
                getOptions("genderid", view);
                break;
            case R.id.input_religion:
                getOptions("religionid", view);
                break;
            case R.id.input_maritalstatus:
                getOptions("maritalstatusid", view);
                break;
            case R.id.input_income:
                getOptions("incomeid", view);
                break;
        }
    }

    /**
     * Sends the old and new password to /member/profile/password. Success shows a dialog with no
     * OK listener, so unlike a profile save the page stays open.
     */
    private void savePassword(String passwordold, String passwordnew){
        if(showLoading(getAppCompatActivity(), true)) return;
        final HashMap<String, String> params = new HashMap<>();
        params.put("password_old", passwordold);
        params.put("password_new", passwordnew);

        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/member/profile/password", params, ModelAPIOption.class, new APIReq.Listener<ModelAPIOption>() {
            @Override
            public void onSuccess(ModelAPIOption data) {
                showLoading(getAppCompatActivity(), false);
                Helper.showStandardOK(getAppCompatActivity(), "Success", "Update Password Success", "OK", null);
            }

            @Override
            public void onSuccessText(String data) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String data) {
                showLoading(getAppCompatActivity(), false);
            }
        }));
    }

    /**
     * Fetches the choices for one field from /member/option/ plus the code. The clicked view
     * decides which title the list shows and which field the picked item fills.
     */
    private void getOptions(String code, final View view){
        if(showLoading(getAppCompatActivity(), true)) return;
        final HashMap<String, String> params = new HashMap<>();

        addQueue(APIReq.builder(getAppCompatActivity(), "/member/option/"+code, params, ModelAPIOption.class, new APIReq.Listener<ModelAPIOption>() {
            @Override
            public void onSuccess(ModelAPIOption data) {
                showLoading(getAppCompatActivity(), false);
                // A view id not listed here only hides the loading state and shows no list.
                switch (view.getId()){
                    case R.id.input_gender:
                        Helper.showList(getAppCompatActivity(), "Gender", data.data, new Helper.ListenerListObj() {
                            @Override
                            public void onSelected(ModelAPIOption.Data data) {
                                inputGender.setText(data.name);
                                inputGender.setTag(data.id);
                            }
                        });
                        break;
                    case R.id.input_salutation:
                        Helper.showList(getAppCompatActivity(), "Salutation", data.data, new Helper.ListenerListObj() {
                            @Override
                            public void onSelected(ModelAPIOption.Data data) {
                                inputSalutation.setText(data.name);
                                inputSalutation.setTag(data.id);
                            }
                        });
                        break;
                    case R.id.input_religion:
                        Helper.showList(getAppCompatActivity(), "Religion", data.data, new Helper.ListenerListObj() {
                            @Override
                            public void onSelected(ModelAPIOption.Data data) {
                                inputReligion.setText(data.name);
                                inputReligion.setTag(data.id);
                            }
                        });
                        break;
                    case R.id.input_maritalstatus:
                        Helper.showList(getAppCompatActivity(), "Marital Status", data.data, new Helper.ListenerListObj() {
                            @Override
                            public void onSelected(ModelAPIOption.Data data) {
                                inputMaritalStatus.setText(data.name);
                                inputMaritalStatus.setTag(data.id);
                            }
                        });
                        break;
                    case R.id.input_income:
                        Helper.showList(getAppCompatActivity(), "Income", data.data, new Helper.ListenerListObj() {
                            @Override
                            public void onSelected(ModelAPIOption.Data data) {
                                inputIncome.setText(data.name);
                                inputIncome.setTag(data.id);
                            }
                        });
                        break;
                }
            }

            @Override
            public void onSuccessText(String data) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String data) {
                showLoading(getAppCompatActivity(), false);
            }
        }));
    }
}
