/*
 * Lets callers work with list indexes: the adapter's calcPosition converts in both directions, so
 * in reverse layout index 0 of 5 items is page 4, and page 4 reads back as index 0.
 */
package com.lordedex.hwas.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.lordedex.hwas.activity.BaseActivity;

public class ContentPager extends ViewPager {
    private BaseActivity activity = null;
    private ContentPagerAdapter adapter = null;

    public ContentPager(Context context) {
        super(context);
    }

    public ContentPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter must be given here rather than through plain setAdapter, or the index conversion
     * is skipped.
     */
    public void setAdapter(BaseActivity _activity, ContentPagerAdapter _adapter) {
        activity = _activity;
        adapter = _adapter;
        super.setAdapter(_adapter);
    }

    public void setPagerCurrentItem(int value) {
        int fixPosition = value;
        if (null != adapter) fixPosition = adapter.calcPosition(value);
        super.setCurrentItem(fixPosition);
    }

    public int getPagerCurrentItem() {
        int originPosition = super.getCurrentItem();
        if (null != adapter)
            return adapter.calcPosition(originPosition);
        return originPosition;
    }
}
