// Stand-in for the io.dcloud host runtime (not in any registry): a web view that the host opened.
package io.dcloud.common.DHInterface;

public interface IWebview {

    /** The id of the web app shown in this view. */
    String obtainFrameId();

    void evalJS(String script);
}
