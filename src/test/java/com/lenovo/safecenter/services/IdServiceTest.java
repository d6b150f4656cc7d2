/*
 * Binds IdService by calling its own onBind and wraps the returned binder as an IIdManager. It
 * then checks checkAccount twice: first with no account on the device, then after an account is
 * added to the shadow AccountManager with a password and an auth token. The same binder is used
 * before and after the account appears, so the service must read the account state on each call.
 */
package com.lenovo.safecenter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.lenovo.id.IIdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account binder other apps bind: checkAccount answers with the account SDK's result codes. */
@RunWith(RobolectricTestRunner.class)
public class IdServiceTest {

    @Test
    public void checkAccountAgainstTheSignedInAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent().setClassName(app, IdService.class.getName());
        // For a binder created in the same process, Stub.asInterface returns the local
        // implementation, so these calls run directly without parcelling.
        IIdManager id = IIdManager.Stub.asInterface(
                Robolectric.buildService(IdService.class, bind).create().get().onBind(bind));
        assertEquals("USS-0x0203", id.checkAccount("alice", "secret")); // nobody signed in

        Account account = new Account("alice", "com.lenovo.lsf.account");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setPassword(account, "secret");
        // All three steps come before the next assertions: the account, its password and its
        // token. With them in place, a matching password gives null and a wrong one gives the
        // error string.
        AccountManager.get(app).setAuthToken(account, "com.syteza.safecenter", "st-token");
        assertEquals("alice", id.getUserName());
        assertNull(id.checkAccount("alice", "secret"));
        assertEquals("USS-0101", id.checkAccount("alice", "wrong"));
    }
}
