/*
 * Carries a response body as a string, as passed in by HtmlHandler.
 */
package com.prirovo.leprogres.api;

public class HtmlResponse implements APIResponse {
    public String html;

    public HtmlResponse(String html) {
        this.html = html;
    }
}
