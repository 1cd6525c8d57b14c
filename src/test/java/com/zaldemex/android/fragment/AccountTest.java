/*
 * Logs in through the account tab's form as a member and as a merchant, checks which logged-in
 * menu the tab shows, then logs out and checks the login form returns with no user stored. A wrong
 * password shows the server's error and leaves the form as typed.
 */
package com.zaldemex.android.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldemex.android.AppTestBase;
import com.zaldemex.android.R;
import com.zaldemex.android.Savings;
import com.zaldemex.android.page.ActivityMain;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Login from the account tab, its menus, and logout. */
public class AccountTest extends AppTestBase {

    @Test
    public void memberLogsInAndOut() {
        ActivityMain main = loginAs("budi", "budi123");
        View menu = fragment(main, FragmentLoggedInMember.class).getView();
        // txt_profile is read through the activity's content view because it sits outside the menu
        // fragment.
        assertEquals("My Account", text(main.findViewById(android.R.id.content), R.id.txt_profile));
        assertEquals("Version: 1.2.5", text(menu, R.id.txt_version));
        // The user stored after login is of member type 2.
        assertEquals(2, Savings.getUser().member_type);

        menu.findViewById(R.id.btn_logout).performClick();
        settle();
        assertNull(Savings.getUser());
        // After logout the tab holds the login form again, with its login button.
        assertNotNull(fragment(main, FragmentLogin.class).getView().findViewById(R.id.btn_login));
        // The label drops back from "My Account" to "Account".
        assertEquals("Account", ((TextView) main.findViewById(R.id.txt_profile)).getText().toString());
    }

    @Test
    public void merchantLogsInAndOut() {
        ActivityMain main = loginAs("kopisore", "kopi123");
        // A merchant account gets FragmentLoggedInMerchant; fragment() fails the test if that menu
        // is not shown.
        View menu = fragment(main, FragmentLoggedInMerchant.class).getView();
        menu.findViewById(R.id.btn_logout).performClick();
        settle();
        assertNull(Savings.getUser());
        fragment(main, FragmentLogin.class);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndKeepsTheForm() {
        ActivityMain main = startMain();
        main.findViewById(R.id.btn_4).performClick();
        settle();
        View form = fragment(main, FragmentLogin.class).getView();
        ((EditText) form.findViewById(R.id.input_username)).setText("budi");
        ((EditText) form.findViewById(R.id.input_password)).setText("nope");
        form.findViewById(R.id.btn_login).performClick();
        // The dialog shows the server's message with the code in parentheses, as for every API
        // error.
        assertEquals("Wrong username or password (40)", text(waitForDialog(null, R.id.txt_desc), R.id.txt_desc));
        assertNull(Savings.getUser());
        // The typed username is kept, so a failed login does not rebuild the form.
        assertEquals("budi", text(fragment(main, FragmentLogin.class).getView(), R.id.input_username));
    }
}
