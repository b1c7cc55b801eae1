/*
 * Checks that the signature covers the values in string order and then the token, whether passed
 * in or read through getToken from "cue_storages" under "token".
 */
package com.gartazo.cue.http.service;

import android.content.Context;

import com.gartazo.cue.CueCase;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class SignatureUtilsTest extends CueCase {

    // SHA-1 of "1005b北t0k", computed outside the code
    private static final String SIGN = "4E9D267D7FE060DF2CCFAB0B26B90654B8081EF2";

    @Test
    public void signsTheSortedValuesAndTheStoredToken() {
        assertEquals(SIGN, SignatureUtils.getSign(Arrays.asList("b北", "100", "5"), "t0k"));

        app.getSharedPreferences("cue_storages", Context.MODE_PRIVATE).edit().putString("token", "t0k").commit();
        assertEquals("t0k", SignatureUtils.getToken(app));
        // A shuffled list gives the same digest because "100" sorts before "5" as text.
        assertEquals(SIGN, SignatureUtils.getSign(Arrays.asList("5", "b北", "100"), app));
    }
}
