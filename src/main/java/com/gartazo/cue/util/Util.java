/*
 * Turns shared text containing a product link into a URL to open. checkPackage cuts out the first
 * http(s) link with filterStr. For JD links it builds an app deep link using the sku id from
 * jdFilter; for Taobao links it swaps the scheme. It returns a one-entry map keyed "appUrl" when
 * the package lookup succeeds, otherwise "webUrl".
 */
package com.gartazo.cue.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    // Returns "appUrl" if the target app's package is found, otherwise "webUrl"
    public static HashMap<String, String> checkPackage(Context context, String mediaUrl) {
        String appUrl = null, webUrl, packageName;

        webUrl = filterStr(mediaUrl);

        HashMap<String, String> map = new HashMap<String, String>();

        // Both shop branches build appUrl from the extracted link rather than the raw text; any
        // other text leaves appUrl null.
        if (mediaUrl.indexOf(".jd") != -1) {
            packageName = "";
            appUrl = "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22";
            appUrl += jdFilter(webUrl);
            appUrl += "%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D";
        } else if (mediaUrl.indexOf(".taobao") != -1 || mediaUrl.indexOf("淘宝") != -1) {
            packageName = "com.taobao.taobao";
            appUrl = "taobao://";
            appUrl += webUrl.substring(webUrl.indexOf("://") + 3);
        } else {
            packageName = "";
        }

        // getApplicationInfo throws NameNotFoundException when no such package is installed, so
        // exactly one of the two keys is put.
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            map.put("appUrl", appUrl);
        } catch (PackageManager.NameNotFoundException e) {
            map.put("webUrl", webUrl);
        }

        return map;
    }

    // Cuts the text from the first http(s) URL up to the next space
    public static String filterStr(String mediaUrl) {
        int i = 0, j;

        if (mediaUrl.indexOf("http://") != -1) {
            i = mediaUrl.indexOf("http://");
        } else if (mediaUrl.indexOf("https://") != -1) {
            i = mediaUrl.indexOf("https://");
        }

        String url = mediaUrl.substring(i);

        if (url.indexOf(" ") != -1) {
            j = url.indexOf(" ");
        } else {
            j = url.length();
        }

        String str = url.substring(0, j);

        System.out.println(str);
        return str;
    }

    // Takes the part from the first digit up to ".html" as the sku id
    public static String jdFilter(String url) {
        Pattern p1 = Pattern.compile("[0-9]");
        Pattern p2 = Pattern.compile(".html");
        Matcher m1 = p1.matcher(url);
        Matcher m2 = p2.matcher(url);
        if (m2.find() && m1.find()) {
            String skuId = url.substring(m1.start(), m2.start());
            return skuId;
        }
        return null;
    }
}
