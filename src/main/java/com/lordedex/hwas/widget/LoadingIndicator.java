/*
 * Contract for setting up, showing with a tip text, and hiding a loading indicator.
 */
package com.lordedex.hwas.widget;

public interface LoadingIndicator {

    public void initLoadingIndicator();

    public void showLoadingIndicator(String tips);

    public void hideLoadingIndicator();

}
