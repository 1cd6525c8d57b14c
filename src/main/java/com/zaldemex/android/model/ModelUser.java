/*
 * User record shared by members and merchants, with identity and contact fields, profile ids each
 * paired with a _string field, and token, validity, balance, photo and postcode strings.
 */
package com.zaldemex.android.model;

public class ModelUser {

    /**
     * ActivityMain compares member_type with these two values to choose the account page; any
     * other value falls back to the login page.
     */
    public static final int TYPE_MEMBER = 2;
    public static final int TYPE_MERCHANT = 3;

    public int id;

    public String titlename;
    public String titlename_string;

    public String name;
    public String email;
    public String username;
    public String phone;

    public String genderid;
    public String genderid_string;

    public int member_type;

    public String birthplace;
    public String birthdate;

    public String incomeid;
    public String incomeid_string;

    public String maritalstatusid;
    public String maritalstatusid_string;

    public String religionid;
    public String religionid_string;

    public String token;

    public String validdateEnd;
    public String balance;

    public String photo;

    public String postcode;

}
