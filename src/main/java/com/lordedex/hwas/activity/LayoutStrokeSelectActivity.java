package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lordedex.hwas.entity.CalligraphyStroke;
import com.lordedex.hwas.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the calligraphy strokes and returns the tapped one as the Serializable extra "stroke".
 * With the extra showChildren the child strokes are listed after their parent as well.
 */
public class LayoutStrokeSelectActivity extends LayoutStrokeActivity {

    @Override
    protected boolean isSelect() {
        return true;
    }

    @Override
    protected List<CalligraphyStroke> toItems(List<CalligraphyStroke> result) {
        // With showChildren, each parent's children follow it directly. A parent A with children
        // A1 and A2 lists as A, A1, A2. Without it, only the strokes of the answer itself are
        // listed.
        boolean showChildren = getIntent().getBooleanExtra("showChildren", false);
        List<CalligraphyStroke> list = new ArrayList<>();
        for (CalligraphyStroke cs : result) {
            list.add(cs);
            if (showChildren && cs.getChildren() != null) {
                list.addAll(cs.getChildren());
            }
        }
        // The alert is shown, but the empty list is still returned and shown.
        if (list.size() == 0) {
            DialogUtils.alert(activity, "暂无可选的笔画");
        }
        return list;
    }

    @Override
    protected void onStroke(CalligraphyStroke stroke) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the pick from the Serializable extra "stroke" of the RESULT_OK intent.
        bundle.putSerializable("stroke", stroke);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
