// Stand-in for the io.dcloud host runtime (not in any registry): the web views the host has open.
package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.IWebview;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDK {

    private static final List<IWebview> webviews = new CopyOnWriteArrayList<>();

    /** The live list: the host adds a view when it opens one (none by default). */
    public static List<IWebview> obtainAllIWebview() {
        return webviews;
    }
}
