/*
 * Contract for a countdown display: set it up, show the seconds left, hide it, and signal a
 * timeout.
 */
package com.lordedex.hwas.widget;

public interface TimingIndicator {

    public void initTimingIndicator(boolean isAutoTiming);

    public void showTimingIndicator(int timingLeftSeconds);

    public void hideTimingIndicator();

    public void timingOut();

}
