/*
 * Collects one line of text and hands it back to the activity that started it. PictureEditActivity
 * starts it for a mask and draws the returned text onto its overlay. Pressing submit puts the
 * EditText content into the result under "maskContent" with RESULT_OK and closes the screen.
 * Leaving with back sets no result, so the caller draws nothing.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;

public class PictureMaskActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PictureMaskActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private Button btnSubmit;
    private EditText editContent;

    /**
     * Status bar colour and alpha passed to StatusBarUtil in setStatusBar.
     */
    private int mColor = 0xfdfdfd;
    private int mAlpha = 0;
    private int userId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_picture_mask);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            editContent = (EditText) findViewById(R.id.editContent);
            btnSubmit = (Button) findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 设置状态栏颜色
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }


    @Override
    public void onClick(View v) {
        try {
            if(v.getId() == R.id.btnSubmit)
            {
                doSubmit();
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }


    private void doSubmit()
    {
        // An empty field is still returned as an empty string with RESULT_OK.
        String content = editContent.getText().toString();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("maskContent", content);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();

    }

}
