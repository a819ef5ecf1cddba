/*
 * Shows the detail screen for one game passed in the launching intent along with a user id. It
 * fills the header views and asks the server whether this user already has an entry for the game.
 * Both the server reply and a successful return from the join screen set myCalligraphyId and call
 * showMyCalligraphy. That method picks which of the join, my-entry and result-list buttons or the
 * tip text to show, then loads the game's detail content into the web view. The button handlers
 * open child screens through showActivity, which forwards the shared game, userId and
 * myCalligraphyId fields.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.Game;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.LabelImageView;
import com.lordedex.hwas.widget.WebViewEx;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 活动详情
 */
public class GameDetailActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = GameDetailActivity.class.getSimpleName();
    private Toolbar mToolbar;
    /**
     * Passed together with mAlpha to StatusBarUtil.setColor in setStatusBar.
     */
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;

    private Game game;
    private int userId = 0;


    private Button btnResultList;
    private Button btnJoin;
    private Button btnMyCalligraphy;
    private TextView tvTips;
    /**
     * Stays 0 until the server reply or the join screen's result gives an id; any value above 0
     * counts as an existing entry.
     */
    private int myCalligraphyId = 0;


    private WebViewEx webViewEx;

    private ImageLoader imageLoader = null;
    private TextView tvActivityTitle;
    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvAddress;


    /**
     * Must stay positive: showActivity uses startActivityForResult only for a request code above
     * 0, and onActivityResult matches on this value.
     */
    private static final int REQ_JOIN = 10101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_game_detail); //设置布局。
            mToolbar = (Toolbar) findViewById(R.id.toolbar); //找到Toolbar Id
            setSupportActionBar(mToolbar);

            // Created here and released in onDestroy through clearEx.
            imageLoader = new ImageLoader(activity, 0, 0, false);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            ivIcon = (ImageView) findViewById(R.id.ivIcon);
            tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvAddress = (TextView) findViewById(R.id.tvAddress);
            tvTime = (TextView) findViewById(R.id.tvTime);
            btnResultList = (Button) findViewById(R.id.btnResultList);
            btnJoin = (Button) findViewById(R.id.btnJoin);
            btnMyCalligraphy = (Button) findViewById(R.id.btnMyCalligraphy);

            tvTips = (TextView) findViewById(R.id.tvTips);


            webViewEx = (WebViewEx) findViewById(R.id.webViewEx);
            webViewEx.setActivity(activity);


            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // If the intent has no extras, bundle is null and this throws. The outer catch then
            // logs it and the screen is left unfilled with no click handlers.
            userId = bundle.getInt("userId", 0);
            game = (Game) bundle.getSerializable("game");

            // Listeners and content are set up only with a positive user id and a game. Otherwise
            // the buttons do nothing and the web view stays empty.
            if (userId > 0 && game != null) {
                btnResultList.setOnClickListener(this);
                btnJoin.setOnClickListener(this);

                btnMyCalligraphy.setOnClickListener(this);

                tvTitle.setText(game.getTitle());

                String addressStr = "地点：" + game.getHostAddress();
                tvAddress.setText(addressStr);

                String dateTimeStr =Utils.formatDateTimeRange(game.getPollBeginDate(), game.getPollEndDate());
                String timeStr = "时间：" +dateTimeStr;
                tvTime.setText(timeStr);


                // Relies on the ivIcon view in the layout being a LabelImageView. If the cast
                // fails, the outer catch skips the image load and the server check below.
                LabelImageView labelImageView = (LabelImageView) ivIcon;

                String statusName = game.getStateName();
                labelImageView.setLabelText(statusName);



                String portrait = game.getPortrait();
                Date lastModified = game.getLastModified();

                // The image loads only when there is both a portrait path and a modification date,
                // since the loader takes the date as well as the local file name and URL.
                if (!Utils.isEmpty(portrait) && lastModified != null) {
                    String filePath = Utils.toFileName(portrait);
                    String imageUrl = Utils.toUrl(portrait);
                    imageLoader.loadUrl(ivIcon, filePath, imageUrl, lastModified);
                }

                // Asynchronous: buttons and web content appear only once the server replies, from
                // the listener's onFinish.
                getMyCalligraphy();

            }

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (imageLoader != null) {
                imageLoader.clearEx();
            }

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }

    }


    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }


    @Override
    public void onClick(View v) {

        try {
            int id = v.getId();
            switch (id) {
                case R.id.btnResultList:
                    // Request code 0 makes showActivity use a plain startActivity, so no result
                    // comes back from this screen.
                    showActivity(GameResultActivity.class, 0);
                    break;
                case R.id.btnJoin:
                    showActivity(GameJoinActivity.class, REQ_JOIN);
                    break;

                case R.id.btnMyCalligraphy:
                    showActivity(GameCalligraphyActivity.class, 0);
                    break;
            }

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);

            // Only a successful return that carries extras changes the entry state; cancelled
            // returns leave the buttons as they were.
            if (resultCode == RESULT_OK && intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {

                    if (requestCode == REQ_JOIN) {
                        // A missing key gives 0, which showMyCalligraphy treats as having no
                        // entry.
                        myCalligraphyId = bundle.getInt("myCalligraphyId", 0);
                        showMyCalligraphy();
                    }
                }


            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }

    }

    private void getMyCalligraphy() {
        if (userId > 0 && game != null) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("gameId", String.valueOf(game.getId())));
            params.add(new BasicNameValuePair("userId", String.valueOf(userId)));

            String url = "/hw/gameCalligraphyService/getMyCalligraphyId.action";
            HttpUtil.doPost(activity, "", url, params, new HttpUtilListener() {


                @Override
                public void onFinish(String response) {
                    try {

                        // An empty reply leaves id at 0, meaning no entry. A reply of "57" gives
                        // 57 and shows the my-entry button. A non-numeric reply throws
                        // NumberFormatException, which is caught and shown in an alert.
                        int id = 0;

                        if ( !Utils.isEmpty(response)) {
                            id = Integer.parseInt(response);

                        }
                        myCalligraphyId = id;
                        showMyCalligraphy();

                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                        DialogUtils.alert(activity, "错误", "投稿情况检查失败：" + ex.getMessage());
                    }
                }



                @Override
                public void onError(Exception ex) {
                    LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                    // Connection failures are only logged, while other server errors also get an
                    // alert. In both cases showMyCalligraphy is not called, so the buttons and web
                    // content stay as the layout set them.
                    if (!Utils.isConnectError(ex)) {
                        DialogUtils.alert(activity, "服务端错误", "投稿情况检查失败：" + ex.getMessage());
                    }
                }
            });
        }

    }


    /**
     * State 4 shows the result list, and nothing here hides it again. An entry id above 0 shows
     * only the my-entry button. Without an entry, state 2 shows the join button, and any other
     * state shows the tip text instead. For example, state 3 with id 0 hides both buttons and
     * shows "未参赛".
     */
    private void showMyCalligraphy() {
        if ( game != null ){
            int stateId = game.getStateId();
            if ( stateId == 4){
                btnResultList.setVisibility(View.VISIBLE);
            }

            if ( myCalligraphyId > 0 )  {
                btnJoin.setVisibility(View.GONE);
                btnMyCalligraphy.setVisibility(View.VISIBLE);
                tvTips.setVisibility(View.GONE);
            } else{
                if ( stateId == 2 ) {
                    btnJoin.setVisibility(View.VISIBLE);
                    btnMyCalligraphy.setVisibility(View.GONE);
                    tvTips.setVisibility(View.GONE);
                } else{
                    btnJoin.setVisibility(View.GONE);
                    btnMyCalligraphy.setVisibility(View.GONE);
                    tvTips.setVisibility(View.VISIBLE);

                    tvTips.setText("未参赛");
                }
            }

            // Runs after each refresh, so returning from the join screen reloads the detail
            // content as well.
            showMoreInfo();
        }


    }



    /**
     * A positive htmlId loads the hosted page, so htmlId 12 gives ".../Content12.html". Otherwise
     * the rule text is loaded as page data, or the title when the rule is empty.
     */
    private void showMoreInfo(){
        if ( game != null ) {


            int htmlId = game.getHtmlId();
            if ( htmlId > 0 ) {
                String htmlUrl = "https://files.example/attach/HtmlFile/Content/Content%d.html";
                htmlUrl = String.format(htmlUrl, htmlId);
                webViewEx.loadUrl(htmlUrl);

            } else{
                String data = Utils.isEmpty(game.getRule()) ? game.getTitle() : game.getRule();
                webViewEx.loadData(data);
            }
        }

    }

    /**
     * Every child screen gets the same three extras, so it sees the entry id as last set by the
     * server or the join result. A request code of 0 starts the screen without expecting a result.
     */
    private void showActivity(Class c, int reqCode){
        Intent intent = new Intent(activity, c);

        Bundle bundle = new Bundle();
        bundle.putSerializable("game", game); //传递对象给Bundle
        bundle.putInt("userId", userId);
        bundle.putInt("myCalligraphyId", myCalligraphyId);

        intent.putExtras(bundle);

        // Only REQ_JOIN is positive among the callers here, so only the join screen reports back
        // through onActivityResult.
        if ( reqCode > 0 ) {
            startActivityForResult(intent, reqCode);
        } else{
            startActivity(intent);
        }

    }

}
