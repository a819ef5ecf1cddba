/*
 * Shows one BizBible entry passed in the intent extras, together with its comments. The entry is
 * rendered in a WebViewEx, either as a remote HTML page chosen by its html id or as inline HTML
 * built from its name and title. Once the page finishes loading, the comment area appears and
 * comments are fetched by POST into bibleComments, which a RecyclerView adapter displays. The send
 * button posts a new comment with the same action type (3). The returned comment is appended to
 * that shared list, or the whole list is reloaded if it was never loaded.
 */
package com.lordedex.hwas.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.BizBibleCommentAdapter;
import com.lordedex.hwas.entity.BizBible;
import com.lordedex.hwas.entity.BizBibleComment;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;
import com.lordedex.hwas.widget.WebViewEx;
import com.lordedex.hwas.widget.WebViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BibleDetailActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = BibleDetailActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private WebViewEx webViewEx;
    private ViewGroup divComment;
    private ViewGroup divCommentBar;
    private TextView tvCommentBarTitle;
    private LinearLayout divCommentContent;
    private RecyclerView rvComments;
    private EditText editContent;
    private Button btnSend;

    /**
     * Passed to StatusBarUtil in setStatusBar; they are set at construction, so they are ready
     * when the base setContentView calls setStatusBar.
     */
    private int mColor = 16645629;
    private int mAlpha = 0;

    /**
     * Read from the extras and sent as commentUserId; when it is 0 nothing is loaded and sending
     * is not wired up.
     */
    private int userId = 0;

    private BizBible item = null;

    private WebViewListener webViewListener = new WebViewListener() {
        // Each finished page load reveals the comment area and fetches the comments again; an
        // error leaves the comment area as the layout defines it.
        @Override
        public void onFinish(String url) {
            try{
                divComment.setVisibility(View.VISIBLE);
                loadComments();
            }
            catch(Exception ex){
                LogUtil.log(TAG,ex.getMessage(),ex);
            }
        }

        @Override
        public void onError(String msg) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            // super.onCreate must come first because it sets activity, which the overridden
            // setStatusBar uses inside setContentView.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bible_detail);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            webViewEx = (WebViewEx)findViewById(R.id.webViewEx);
            webViewEx.setActivity(activity);

            divComment = (ViewGroup)findViewById(R.id.divComment);
            divCommentBar = (ViewGroup)findViewById(R.id.divCommentBar);
            tvCommentBarTitle = (TextView)findViewById(R.id.tvCommentBarTitle);
            rvComments = (RecyclerView) findViewById(R.id.rvComments);
            divCommentContent= (LinearLayout) findViewById(R.id.divCommentContent);
            editContent = (EditText)findViewById(R.id.editContent);
            btnSend = (Button)findViewById(R.id.btnSend);

            // Any exception while reading the extras or wiring views is caught below and only
            // logged, leaving the bare layout on screen.
            Bundle bundle=this.getIntent().getExtras();
            userId = bundle.getInt("userId",0);
            item = (BizBible) bundle.getSerializable("bible");
            // Both a positive user id and a BizBible entry are required; otherwise no content
            // loads and the send button has no listener.
            if(userId > 0 && item != null) {
                btnSend.setOnClickListener(this);
                int htmlId = item.getHtmlId();
                String htmlData = "<h1>"+item.getName()+"</h1><p>"+item.getTitle()+"</p>";
                // A positive htmlId is formatted into the page URL, e.g. 12 gives Content12.html;
                // otherwise the inline heading-and-paragraph HTML is loaded.
                if(htmlId > 0) {
                    String url = String.format("https://files.example/attach/HtmlFile/Content/Content%d.html", htmlId);
                    webViewEx.loadUrl(url, webViewListener);
                } else{
                    webViewEx.loadData(htmlData, webViewListener);
                }
            }
        }
        catch(Exception ex){
            LogUtil.log(TAG,ex.getMessage(),ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // The adapter exists only after the first comment load, hence the null check.
            if(commentAdapter != null){
                commentAdapter.clearEx();
            }
        }
        catch(Exception ex){
            LogUtil.log(TAG,ex.getMessage(),ex);
        }
    }

    @Override
    protected void setStatusBar(){
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(View v) {
        try{
            if(v.getId() == R.id.btnSend){
                //发送评论
                String commentContent = editContent.getText().toString();
                // Empty text never reaches the server; action type 3 matches the filter
                // loadComments uses, so the sent comment belongs in the shown list.
                if(Utils.isEmpty(commentContent)) {
                    DialogUtils.alert(activity, "评论内容不能为空");
                    return;
                }
                addNewsComment(3, commentContent, "评论发送");
            }
        }
        catch(Exception ex){
            LogUtil.log(TAG,ex.getMessage(),ex);
        }
    }

    /**
     * Shared by loadComments, the adapter and addNewsComment; it stays null until a non-empty
     * response has been parsed.
     */
    private List<BizBibleComment> bibleComments = null;
    private void loadComments(){
        // Asks for a flat list (tree false) of comments with action type 3 for this entry.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tree", "false"));
        params.add(new BasicNameValuePair("bibleId", String.valueOf(item.getId())));
        params.add(new BasicNameValuePair("actionTypeId", "3"));

        String serviceUrl = "/hw/bizBibleCommentService/findWithNameByBibleId.action";
        HttpUtil.doPost(activity,"", serviceUrl, params, new HttpUtilListener() {
            @Override
            public void onFinish(String responseContent) {
                try {
                    // An empty response leaves the current list and adapter untouched.
                    if (!Utils.isEmpty(responseContent)) {
                        Gson gson = new GsonBuilder()
                                .setDateFormat(Const.DATETIME_FORMAT)
                                .create();
                        bibleComments = gson.fromJson(responseContent,
                                new TypeToken<List<BizBibleComment>>(){}.getType());
                        // A null parse becomes an empty list so the adapter, item clicks and later
                        // additions have a list to work on.
                        if(bibleComments == null){
                            bibleComments = new ArrayList<BizBibleComment>();
                        }

                        showComments();
                    }
                }
                catch(Exception ex){
                    LogUtil.log(TAG,ex.getMessage(),ex);
                }
            }
            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG,"服务端错误："+ex.getMessage(),ex);
            }
        });
    }

    private BizBibleCommentAdapter commentAdapter;

    /**
     * Builds a new layout manager and adapter on each call; the adapter is given bibleComments
     * itself, so later additions followed by notifyDataSetChanged show up.
     */
    private void showComments() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            rvComments.setLayoutManager(layoutManager);
            commentAdapter = new BizBibleCommentAdapter(
                    activity,
                    R.layout.item_user_news_comment,
                    bibleComments,
                    0,
                    0,
                    false);

            commentAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Bounds-checked because the click position comes from the adapter while
                        // the list can change under it.
                        if (position >= 0 && position < bibleComments.size()) {
                            BizBibleComment comment = bibleComments.get(position);
                            if (comment != null) {
                                DialogUtils.alert(activity, comment.getCommentContent());
                            }
                        }
                    }
                    catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(),ex);
                    }
                }
            });

            rvComments.setAdapter(commentAdapter);
            rvComments.setItemAnimator(new DefaultItemAnimator());
            rvComments.addItemDecoration(new SpacesItemDecoration(0));
        }
        catch (Exception ex) {
            LogUtil.log(TAG,ex.getMessage(),ex);
        }
    }

    private void addNewsComment(final int actionTypeId, String commentContent, final String tips){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Zero is sent for id and parentId, with the user and action type identifying the new
        // comment; tips is only the prefix of the failure messages.
        params.add(new BasicNameValuePair("id", String.valueOf(0)));
        params.add(new BasicNameValuePair("bibleId", String.valueOf(item.getId())));
        params.add(new BasicNameValuePair("parentId", String.valueOf(0)));
        params.add(new BasicNameValuePair("commentUserId", String.valueOf(userId)));
        params.add(new BasicNameValuePair("actionTypeId", String.valueOf(actionTypeId)));
        params.add(new BasicNameValuePair("commentContent", commentContent));

        String serviceUrl = "/hw/bizBibleCommentService/set.action";
        HttpUtil.doPost(activity,"", serviceUrl, params, new HttpUtilListener() {
            @Override
            public void onFinish(String responseContent) {
                try {
                    BizBibleComment comment = null;
                    if (!Utils.isEmpty(responseContent)) {
                        Gson gson = new GsonBuilder()
                                .setDateFormat(Const.DATETIME_FORMAT)
                                .create();
                        comment = gson.fromJson(responseContent, BizBibleComment.class);
                    }
                    if(comment != null){
                        // A returned comment with another action type is accepted silently and not
                        // shown; only type 3 clears the input and updates the list.
                        if (comment.getActionTypeId() == 3){
                            editContent.setText("");
                            if(bibleComments != null){
                                bibleComments.add(comment);
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                loadComments();
                            }
                        }
                    } else {
                        // An empty or unparsable response is reported as a failure, as is a
                        // network error.
                        DialogUtils.alert(activity, tips + "失败");
                    }
                }
                catch(Exception ex){
                    LogUtil.log(TAG,ex.getMessage(),ex);
                    DialogUtils.alert(activity, tips + "失败");
                }
            }
            @Override
            public void onError(Exception ex) {
                LogUtil.log(TAG,"服务端错误："+ex.getMessage(),ex);
                DialogUtils.alert(activity, "服务端错误", tips + "失败");
            }
        });
    }
}
