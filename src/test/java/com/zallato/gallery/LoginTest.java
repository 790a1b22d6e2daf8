package com.zallato.gallery;

import com.zallato.gallery.app.GalleryApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: log in with a user name and password against the server. */
public class LoginTest extends ServerTestBase {

    @Test
    public void logInOpensHomeAndStoresTheAccount() throws Exception {
        String phone = logIn();
        assertEquals(phone, GalleryApplication.getUsername());
        assertTrue(GalleryApplication.getAuthorization().startsWith("Bearer "));
        assertTrue(GalleryApplication.getAccountId() != 0);
    }
}
