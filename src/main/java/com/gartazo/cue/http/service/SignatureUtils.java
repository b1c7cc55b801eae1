/*
 * Computes a request signature. The parameter strings are sorted in natural string order, joined
 * without separators, followed by the token, then hashed with SHA1.encode and upper-cased. The
 * token is read from the private cue_storages preferences and is empty when absent. For example,
 * params [b=2, a=1] with token T sign the string a=1b=2T.
 */
package com.gartazo.cue.http.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

public class SignatureUtils {
    public static String getToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cue_storages", Context.MODE_PRIVATE);
        return sharedPreferences.getString("token", "");
    }

    public static String getSign(List<String> paramList, Context context) {
        return getSign(paramList, getToken(context));
    }

    public static String getSign(List<String> paramList, String token) {
        String[] strings = new String[paramList.size()];
        strings = paramList.toArray(strings);

        Arrays.sort(strings);

        StringBuilder stringBuilder = new StringBuilder();

        for (String string : strings) {
            stringBuilder.append(string);
        }
        stringBuilder.append(token);

        String data = stringBuilder.toString();

        return SHA1.encode(data).toUpperCase();
    }
}
