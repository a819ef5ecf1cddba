/*
 * Callbacks for one web load: the finished URL, or the error description.
 */
package com.lordedex.hwas.widget;

public interface WebViewListener {
    public void onFinish(String webUrl);

    public void onError(String errorText);
}
