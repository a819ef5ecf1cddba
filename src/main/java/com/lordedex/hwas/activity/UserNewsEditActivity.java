/*
 * Lets the signed-in user compose a news post with text and up to nine images, then submit it to
 * the server. onCreate wires both buttons and the upload settings only when a positive user id is
 * stored. The add button offers camera or gallery, handled by the MediaUploadActivity base, whose
 * finish callback appends each uploaded file name to items and rebuilds the image grid; a long
 * press on an image offers deletion. doSubmit checks the text, copies up to nine image names into
 * UserNews through reflected setUrlN setters and asks for confirmation. submitNews then posts
 * every field, and a parsed reply marks the result as modified and closes the screen.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.UserNewsImgAdapter;
import com.lordedex.hwas.entity.UserNews;
import com.lordedex.hwas.entity.UserNewsImg;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.MediaUploadListener;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserNewsEditActivity extends MediaUploadActivity implements View.OnClickListener, MediaUploadListener {
    private static final String TAG = UserNewsEditActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;

    private SharedPreferences pref;
    /**
     * 0 means not signed in; in that case no click listeners or upload settings are installed, so
     * both buttons do nothing.
     */
    private int userId = 0;

    private TextView tvActivityTitle;

    private RecyclerView rvItems;


    /**
     * Images uploaded so far, in display order, and this order decides which urlN slot each one
     * fills in doSubmit. The adapter is given this same list, so changes followed by
     * notifyDataSetChanged redraw the grid.
     */
    private List<UserNewsImg> items = new ArrayList<>();
    private UserNewsImgAdapter adapter = null;

    /**
     * Built in doSubmit and read later by submitNews from the confirm dialog, so it must be set
     * before submitNews runs. Each submit attempt replaces it.
     */
    private UserNews userNews = null;

    private EditText editContent;

    private Button btnAddImg;
    private Button btnAddNews;

    /**
     * Once items reaches this count the add button is hidden; the count also matches the nine urlN
     * fields sent in submitNews.
     */
    private int maxImgCnt = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_user_news_edit);
            // toolbar
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);

            // 发布按钮
            btnAddNews = (Button) findViewById(R.id.btnAddNews);
            // 内容编辑
            editContent = (EditText) findViewById(R.id.editContent);

            // 图片列表
            rvItems = (RecyclerView) findViewById(R.id.rvItems);

            // 上传图片按钮
            btnAddImg = (Button) findViewById(R.id.btnAddImg);

            // 获取用户信息
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            userId = pref.getInt(Const.KEY_USER_ID, 0);
            if(userId > 0){
                btnAddNews.setOnClickListener(this);
                btnAddImg.setOnClickListener(this);

                // Settings go to the base class, and mediaUploadListener is pointed at this
                // activity so that upload results arrive in onMediaUploadFinish and
                // onMediaUploadError.
                mediaUploadParams.setParams(userId, Const.IMG_CACHE_ENTITY, Const.IMG_CACHE_FIELD, 0);
                mediaUploadParams.setParams(Const.PICTURE_CAN_CROP, false, false, 1, 1, 768, 768);
                mediaUploadListener = this;
            }


        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(adapter != null) adapter.clearEx();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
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
            // Listeners are attached only to these two buttons, so no other id reaches this
            // switch.
            switch (v.getId()) {
                case R.id.btnAddNews:// 发布
                    doSubmit();
                    break;
                case R.id.btnAddImg:// 添加图片
                    addImg();
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }


    /**
     * 显示数据
     */
    private void showData(){
        try {
            // Three images per row.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
            layoutManager.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(layoutManager);
            // Called after every finished upload, so the grid is rebuilt with a new adapter over
            // the same items list.
            adapter = new UserNewsImgAdapter(activity, R.layout.item_user_news_img, items, 0, 0, false);
            // Taps do nothing; only a long press acts on an image.
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }
            });
            adapter.setOnItemLongClickListener(new RecyclerExtras.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, int position) {
                    try {
                        if(position >= 0 && position < items.size()){
                            delImg(position);
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage());
                    }
                }
            });

            rvItems.setAdapter(adapter);// 关联适配器
            rvItems.setItemAnimator(new DefaultItemAnimator());       // 设置默认动画
            rvItems.addItemDecoration(new SpacesItemDecoration(0));// 设置距离

        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public void onMediaUploadFinish(String title, String fileName) {
        try {
            UserNewsImg userNewsImg = new UserNewsImg();
            // The id is only a positional label, e.g. the third upload gets 3. doSubmit reads icon
            // and lastModified, never id.
            userNewsImg.setId(items.size() + 1);
            userNewsImg.setIcon(fileName);
            // doSubmit copies this date into userNews, and the last image's date wins. With three
            // images, lastModified is set three times and keeps the third one.
            userNewsImg.setLastModified(new Date());
            items.add(userNewsImg);
            // For example, the ninth upload makes the size 9, which is at least maxImgCnt, so the
            // button is hidden; deleting one image shows it again.
            if(items.size() >= maxImgCnt) btnAddImg.setVisibility(View.GONE);
            else  btnAddImg.setVisibility(View.VISIBLE);
            showData();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    public void onMediaUploadError(String title, String msg) {
        try {
            // Shows the title and message supplied by the base class in an alert.
            DialogUtils.alert(activity, title, msg);
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    // 设置修改状态
    private void setModified(){
        // Tells the calling activity through RESULT_OK and "action"="modified" that a post was
        // published. It is called only after a successful reply.
        Intent intent = new Intent();
        intent.putExtra("action", "modified");
        setResult(RESULT_OK, intent);
    }

    /**
     * The position is captured at the long press and checked again inside the dialog, because the
     * list may change before a choice is made.
     */
    private void delImg(final int position){
        DialogUtils.selectAtBottom(activity, new String[]{"删除"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0){// 删除图片
                    try {
                        if(position >= 0 && position < items.size()){
                            items.remove(position);
                            if(items.size() >= maxImgCnt) btnAddImg.setVisibility(View.GONE);
                            else btnAddImg.setVisibility(View.VISIBLE);
                            // A full refresh, so every cell rebinds after the removal.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            }
        });

    }

    /**
     * 添加图片
     */
    private void addImg(){
        // This local items hides the image list field. Here it holds the menu labels, and the
        // chosen label is passed as the title to the base class's capture or select method.
        final String[] items = new String[]{"拍照", "从相册选择"};
        DialogUtils.selectAtBottom(activity, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Index 0 opens the camera; any other index opens the gallery.
                    if(which == 0){// 打开相机拍照
                        capturePicture(items[which], "发布用户动态照片");
                    }else {// 打开相册
                        selectPicture(items[which], "发布用户动态照片");
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * 提交发布
     */
    private void doSubmit(){
        String content = editContent.getText().toString();
        // If Utils.isEmpty reports the text as empty, nothing is built or sent, so images alone
        // cannot be posted.
        if(Utils.isEmpty(content)){
            DialogUtils.alert(activity, "动态内容不能为空");
            return;
        }

        userNews = new UserNews();
        userNews.setContent(content);
        // typeId 1 means text only; it is switched to 2 below when at least one image exists.
        userNews.setTypeId(1);

        // 处理url
        int urlCnt = items.size();
        if(urlCnt > 0){
            userNews.setTypeId(2);
            // Stops after nine images, the number of urlN fields; index i fills setUrl(i+1), e.g.
            // index 0 fills setUrl1.
            for (int i = 0; i < urlCnt && i != 9; i++) {
                String setMethod = "setUrl" + (i + 1);
                try {
                    // getMethod throws NoSuchMethodException instead of returning null when a
                    // setter is missing. The catch logs it and moves on to the next index.
                    Method method = UserNews.class.getMethod(setMethod, String.class);
                    if (method != null) {
                        UserNewsImg userNewsImg = items.get(i);
                        String url = userNewsImg.getIcon();
                        Date lastModified = userNewsImg.getLastModified();
                        // 设置
                        method.invoke(userNews, url);
                        // Overwritten on every pass, so only the last image's date remains.
                        userNews.setLastModified(lastModified);
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage());
                }
            }
        }

        // submitNews runs from this dialog's listener, not straight after building.
        DialogUtils.confirmWithCancel(activity, "确认", "确定发布动态吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    submitNews();
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * 发布news
     */
    private void submitNews(){
        // Skips the post when there is no user or doSubmit has not built a post.
        if(userId > 0 && userNews != null){
            List<NameValuePair> postParams = new ArrayList<>();
            // Every submit sends id "0".
            postParams.add(new BasicNameValuePair("id", "0"));
            postParams.add(new BasicNameValuePair("userId", String.valueOf(userId)));
            postParams.add(new BasicNameValuePair("content", userNews.getContent()));
            postParams.add(new BasicNameValuePair("typeId", String.valueOf(userNews.getTypeId())));
            // All nine url fields are sent every time, whether or not an image filled them.
            postParams.add(new BasicNameValuePair("url1", userNews.getUrl1()));
            postParams.add(new BasicNameValuePair("url2", userNews.getUrl2()));
            postParams.add(new BasicNameValuePair("url3", userNews.getUrl3()));
            postParams.add(new BasicNameValuePair("url4", userNews.getUrl4()));
            postParams.add(new BasicNameValuePair("url5", userNews.getUrl5()));
            postParams.add(new BasicNameValuePair("url6", userNews.getUrl6()));
            postParams.add(new BasicNameValuePair("url7", userNews.getUrl7()));
            postParams.add(new BasicNameValuePair("url8", userNews.getUrl8()));
            postParams.add(new BasicNameValuePair("url9", userNews.getUrl9()));
            Date lastModified = userNews.getLastModified();
            // With no images, lastModified was never set, so an empty string is sent.
            String str_lastModified = "";
            if(lastModified != null){
                str_lastModified = Utils.formatDateTime(lastModified);
            }
            postParams.add(new BasicNameValuePair("lastModified", str_lastModified));
            HttpUtil.doPost(activity, "提交中", "/hw/userNewsService/set.action", postParams, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        if (!Utils.isEmpty(response)) {
                            Gson gson = new GsonBuilder()
                                    .setDateFormat(Const.DATETIME_FORMAT)
                                    .create();
                            // Any non-null parsed object counts as success; its fields are not
                            // checked.
                            UserNews news = gson.fromJson(response, UserNews.class);
                            if(news != null){
                                setModified();
                                // setModified runs before finish, so the result is already set
                                // when the activity closes.
                                finish();
                            }else {
                                DialogUtils.alert(activity, "发布失败");
                            }
                        }else {
                            DialogUtils.alert(activity, "发布失败");
                        }
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                        DialogUtils.alert(activity, "发布失败");
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                    // On network or server errors the screen stays open with the draft and images
                    // intact, so the user can submit again.
                    DialogUtils.alert(activity, "发布失败");
                }
            });
        }
    }
}
