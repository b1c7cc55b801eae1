/*
 * Tests Util on text shared from shopping apps. checkPackage must give one entry: webUrl with the
 * https link until the Taobao package is installed, then appUrl with the scheme swapped to taobao.
 * filterStr must cut the link from its text, and jdFilter the product number.
 */
package com.gartazo.cue.util;

import com.gartazo.cue.CueCase;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UtilTest extends CueCase {

    private static final String TAOBAO = "【淘宝】好物 https://item.taobao.com/item.htm?id=42 点击链接";

    @Test
    public void aShopLinkOpensTheShopAppOnlyWhenItIsInstalled() {
        HashMap<String, String> web = Util.checkPackage(app, TAOBAO);
        assertEquals(1, web.size());
        assertEquals("https://item.taobao.com/item.htm?id=42", web.get("webUrl"));

        // Robolectric's package manager now lists the package, as if the Taobao app were
        // installed.
        shadowOf(app.getPackageManager()).addPackage("com.taobao.taobao");
        HashMap<String, String> shop = Util.checkPackage(app, TAOBAO);
        assertEquals(1, shop.size());
        assertEquals("taobao://item.taobao.com/item.htm?id=42", shop.get("appUrl"));
    }

    @Test
    public void theLinkAndTheSkuAreCutFromASharedText() {
        assertEquals("https://item.m.jd.com/product/100012043978.html",
                Util.filterStr("京东好物 https://item.m.jd.com/product/100012043978.html 快来"));
        assertEquals("http://a.cn/x", Util.filterStr("see http://a.cn/x"));
        assertEquals("100012043978", Util.jdFilter("https://item.m.jd.com/product/100012043978.html"));
        // With no digits in the product path, jdFilter gives null.
        assertEquals(null, Util.jdFilter("https://item.m.jd.com/product/sku"));
    }
}
