/*
 * Shows one user post with its author, text, media, action counts and comment list, and lets the
 * signed-in user follow or unfollow the author, like it, share it and comment on it. onCreate
 * reads the user id and either a ready post or a post id from the Intent extras; a post id is
 * first fetched with loadNews. Either way the screen is only filled after addNewsComment records a
 * type 1 action and its response comes back, because that branch calls showInfo, which renders the
 * post and starts loadNewsComments. Every later successful follow, unfollow or action updates the
 * shared userNews field, refreshes the matching views and calls setModified so the calling screen
 * receives the changed post.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.UserNewsCommentAdapter;
import com.lordedex.hwas.adapter.UserNewsImgAdapter;
import com.lordedex.hwas.entity.UserFollows;
import com.lordedex.hwas.entity.UserNews;
import com.lordedex.hwas.entity.UserNewsComment;
import com.lordedex.hwas.entity.UserNewsImg;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.RelativeDateFormat;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click listener: bindListener routes six views to onClick, and the asynchronous
 * HTTP callbacks below write their results back into the fields declared here.
 */
public class UserNewsViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UserNewsViewActivity.class.getSimpleName();
    private Toolbar mToolbar;
    /**
     * Images of a type 2 post, rebuilt by showInfo from url1 to url9; positions in this list are
     * the adapter positions used by the image click handler.
     */
    private List<UserNewsImg> userNewsImgs;
    /**
     * Text comments from loadNewsComments; stays null until that call succeeds, which
     * addNewsComment checks to choose between appending and reloading.
     */
    private List<UserNewsComment> userNewsComments;
    private UserNewsImgAdapter imgAdapter;
    private UserNewsCommentAdapter commentAdapter;
    /**
     * The post on screen, from the extras or from loadNews; its counters and follow flag are
     * changed in place by the callbacks and sent back through setModified.
     */
    private UserNews userNews;
    private TextView tvActivityTitle;
    private LinearLayout divUserInfo;
    private RecyclerView rvNewsImgs;
    private LinearLayout divNewsIcons;
    private LinearLayout divActionCnt2;
    private LinearLayout divActionCnt3;
    private LinearLayout divActionCnt4;
    private TextView tvActionCnt2;
    private TextView tvActionCnt3;
    private TextView tvActionCnt4;
    private LinearLayout divCommentBar;
    private LinearLayout divCommentContent;
    private RecyclerView rvComments;
    private ImageLoader il;
    /**
     * Colour given to StatusBarUtil.setColor together with mAlpha in setStatusBar.
     */
    private int mColor = 0xFDFDFD;
    private int mAlpha=0;
    private ImageView ivNewsVideo;
    private Button btnFollow;
    private Button btnFollowed;
    private EditText editContent;
    private Button btnSend;
    /**
     * Signed-in user's id from the extras; when it is 0 or less onCreate neither binds listeners
     * nor loads anything, and it is sent with the load, follow and action requests.
     */
    private int userId = 0;
    private ImageView ivNewsUserIcon;
    private TextView tvNewsUserName;
    private ImageView ivNewsUserBadge;
    private TextView tvNewsTime;
    private TextView tvNewsTitle;
    private TextView tvCommentBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception while inflating, reading extras or starting a request is logged and
        // swallowed, leaving the screen as far as it got.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_user_news_view);
            mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            //自定义标题
            tvActivityTitle = (TextView) this.findViewById(R.id.tvActivityTitle);

            //头像、用户名、号、等级、图表、发帖时间
            divUserInfo = (LinearLayout) this.findViewById(R.id.divUserInfo);
            ivNewsUserIcon = (ImageView) this.findViewById(R.id.ivNewsUserIcon);
            tvNewsUserName = (TextView) this.findViewById(R.id.tvNewsUserName);
            ivNewsUserBadge = (ImageView) this.findViewById(R.id.ivNewsUserBadge);
            tvNewsTime = (TextView) this.findViewById(R.id.tvNewsTime);
            btnFollowed = (Button) this.findViewById(R.id.btnFollowed);
            btnFollow = (Button) this.findViewById(R.id.btnFollow);

            //文字、图片、视频、
            tvNewsTitle = (TextView) this.findViewById(R.id.tvNewsTitle);
            divNewsIcons = (LinearLayout) this.findViewById(R.id.divNewsIcons);
            ivNewsVideo = (ImageView) this.findViewById(R.id.ivNewsVideo);
            rvNewsImgs = (RecyclerView) this.findViewById(R.id.rvNewsImgs);

            //浏览、点赞、回复、分享
            divActionCnt4 = (LinearLayout) this.findViewById(R.id.divActionCnt4);
            tvActionCnt4 = (TextView) this.findViewById(R.id.tvActionCnt4);
            divActionCnt3 = (LinearLayout) this.findViewById(R.id.divActionCnt3);
            tvActionCnt3 = (TextView) this.findViewById(R.id.tvActionCnt3);
            divActionCnt2 = (LinearLayout) this.findViewById(R.id.divActionCnt2);
            tvActionCnt2 = (TextView) this.findViewById(R.id.tvActionCnt2);

            //评论列表标题
            divCommentBar = (LinearLayout) this.findViewById(R.id.divCommentBar);
            tvCommentBarTitle = (TextView) this.findViewById(R.id.tvCommentBarTitle);

            //评论列表
            rvComments = (RecyclerView) this.findViewById(R.id.rvComments);

            //发表评论
            divCommentContent = (LinearLayout) this.findViewById(R.id.divCommentContent);
            editContent = (EditText) this.findViewById(R.id.editContent);
            btnSend = (Button) this.findViewById(R.id.btnSend);

            //实例化ImageLoader组件
            il = new ImageLoader(this, 0, 0, false);

            // Expected extras are userId plus either a serialized userNews or a newsId to fetch.
            Bundle bundle = this.getIntent().getExtras();
            userId = bundle.getInt("userId", 0);
            userNews = (UserNews) bundle.getSerializable("userNews");
            if (userId > 0) {
                if (userNews != null) {
                    bindListener();
                    // Records a type 1 action for this post; only its successful response calls
                    // showInfo, so the post is not rendered until the server answers.
                    addNewsComment(1, "查阅", "查阅发送");
                } else {
                    // Without a post object the newsId extra is used; when that is missing, 0 or
                    // less, nothing is loaded.
                    int newsId = bundle.getInt("newsId", 0);
                    if (newsId > 0) {
                        loadNews(newsId);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what the image loader and both adapters hold; an adapter stays null when its
        // list was never shown, hence the null checks.
        super.onDestroy();
        try {
            if (this.il != null) {
                this.il.clearEx();
            }
            if (this.imgAdapter != null) {
                this.imgAdapter.clearEx();
            }
            if (this.commentAdapter != null) {
                this.commentAdapter.clearEx();
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * Styles the status bar with mColor and mAlpha and switches it to light mode.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    /**
     * Dispatches the views wired up in bindListener; each branch returns at once, and any
     * exception is only logged.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnFollowed:
                    // Only one of btnFollowed and btnFollow is visible at a time (see showFollow),
                    // so a tap on the followed button means unfollowing the post's author.
                    delUserFollow(this.userNews.getUserId());
                    return;
                case R.id.btnFollow:
                    addUserFollow(this.userNews.getUserId());
                    return;
                case R.id.ivNewsVideo:
                    // Only video posts (type 3) open the player; it is given url2 and the post's
                    // lastModified time, while the thumbnail on screen was loaded from url1.
                    if (this.userNews.getTypeId() == 3) {
                        String fileName = userNews.getUrl2();
                        Date lastModified = userNews.getLastModified();
                        if (!Utils.isEmpty(fileName) && lastModified != null) {
                            showVideoActivity(fileName, lastModified);
                        }
                    }
                    return;
                case R.id.divActionCnt4:
                    // Share and like taps send an action with a fixed content string; the third
                    // argument becomes the prefix of the failure message.
                    addNewsComment(4, "分享", "分享发送");
                    return;
                case R.id.divActionCnt2:
                    addNewsComment(2, "点赞", "点赞发送");
                    return;
                case R.id.btnSend:
                    // A typed comment is sent as action type 3; an empty box shows an alert and
                    // sends nothing.
                    String contents = this.editContent.getText().toString();
                    if (Utils.isEmpty(contents)) {
                        DialogUtils.alert(this.activity, "评论内容不能为空");
                    } else {
                        addNewsComment(3, contents, "评论发送");
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * Sets RESULT_OK with action "modified" and the current userNews so the launching screen can
     * pick up changed counts or follow state; each call replaces the previous result, so the last
     * change before finishing is what it receives.
     */
    private void setModified() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("action", "modified");
        bundle.putSerializable("userNews", this.userNews);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    /**
     * Called only once a post object exists, because every acting branch of onClick reads
     * userNews; divActionCnt3 gets no listener, so the comment count is display only.
     */
    private void bindListener() {
        this.btnFollowed.setOnClickListener(this);
        this.btnFollow.setOnClickListener(this);
        this.ivNewsVideo.setOnClickListener(this);
        this.divActionCnt4.setOnClickListener(this);
        this.divActionCnt2.setOnClickListener(this);
        this.btnSend.setOnClickListener(this);
    }

    /**
     * Shows the share, comment and like counters from userNews; count 1, bumped by the view
     * action, is kept in userNews but not shown here.
     */
    private void showActionCnts() {
        this.tvActionCnt4.setText(userNews.getActionCount4() + "");
        this.tvActionCnt3.setText(userNews.getActionCount3() + "");
        this.tvActionCnt2.setText(userNews.getActionCount2() + "");
    }

    /**
     * Hides both buttons on the viewer's own post; otherwise a userFollowed value above 0 shows
     * the followed button and any other value shows the follow button.
     */
    private void showFollow() {
        if (userNews.getUserId() == this.userId) {
            this.btnFollowed.setVisibility(View.GONE);
            this.btnFollow.setVisibility(View.GONE);
            return;
        }

        if (userNews.getUserFollowed() > 0) {
            this.btnFollowed.setVisibility(View.VISIBLE);
            this.btnFollow.setVisibility(View.GONE);
        } else {
            this.btnFollowed.setVisibility(View.GONE);
            this.btnFollow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders every part of the post from userNews and ends by starting loadNewsComments; it runs
     * after each successful type 1 action.
     */
    private void showInfo() {
        int newsId = userNews.getId();
        //文字
        this.tvNewsTitle.setText(userNews.getContent());
        //用户名、等级
        this.tvNewsUserName.setText(userNews.getUserName());
        // The badge appears only for user level 3.
        if (userNews.getUserLevelId() == 3) {
            this.ivNewsUserBadge.setVisibility(View.VISIBLE);
        } else {
            this.ivNewsUserBadge.setVisibility(View.GONE);
        }

        String sDate = RelativeDateFormat.format(this.userNews.getCreateTime());
        this.tvNewsTime.setText(sDate);
        showFollow();
        showActionCnts();

        //员工头像
        String sIcon = userNews.getUserIcon();
        Date userLastModified = userNews.getUserLastModified();
        // The avatar loads only when both an icon path and its modification time exist; the file
        // name and URL given to the loader are both derived from that one path.
        if (!Utils.isEmpty(sIcon) && userLastModified != null) {
            String userFileName = Utils.toFileName(sIcon);
            String userUrl = Utils.toUrl(sIcon);
            il.loadUrl(ivNewsUserIcon, userFileName, userUrl, userLastModified);
        }

        //内容图片
        int typeId = userNews.getTypeId();
        // Types 1 and below have no media and take the else branch that hides the media area; type
        // 2 fills an image grid and type 3 shows a video thumbnail.
        if (typeId > 1) {
            // A new list on each call, so running showInfo again does not duplicate images.
            userNewsImgs = new ArrayList<UserNewsImg>();
            Date lastModified = userNews.getLastModified();
            String url1 = userNews.getUrl1();
            if (!Utils.isEmpty(url1) && lastModified != null) {
                this.divNewsIcons.setVisibility(View.VISIBLE);
                // Type 3 shows the thumbnail view in place of the grid; other types show the grid.
                if (typeId == 3) {
                    this.rvNewsImgs.setVisibility(View.GONE);
                    this.ivNewsVideo.setVisibility(View.VISIBLE);
                } else {
                    this.ivNewsVideo.setVisibility(View.GONE);
                    this.rvNewsImgs.setVisibility(View.VISIBLE);
                }

                String fileName = Utils.toFileName(url1);
                String url = Utils.toUrl(url1);
                if (typeId == 3) {
                    il.loadUrl(ivNewsVideo, fileName, url, lastModified);
                } else if (typeId == 2) {
                    // url1 becomes image 1; the numbers 1 to 9 follow the url field number, not
                    // the list position.
                    this.userNewsImgs.add(new UserNewsImg(1, newsId, url1, lastModified));
                }
            } else {
                // Without url1 or a modification time the media area is hidden and the grid is set
                // INVISIBLE rather than GONE.
                this.divNewsIcons.setVisibility(View.GONE);
                this.ivNewsVideo.setVisibility(View.GONE);
                this.rvNewsImgs.setVisibility(View.INVISIBLE);
            }
            // url2 to url9 are added in order, each only when non-empty and the post has a
            // modification time; for example with url1 and url3 set and url2 empty, the list holds
            // images 1 and 3 at positions 0 and 1.
            if (typeId == 2) {
                String url2 = this.userNews.getUrl2();
                if (!Utils.isEmpty(url2) && lastModified != null) {
                    this.userNewsImgs.add(new UserNewsImg(2, newsId, url2, lastModified));
                }
                String url3 = this.userNews.getUrl3();
                if (!Utils.isEmpty(url3) && lastModified != null) {
                    this.userNewsImgs.add(new UserNewsImg(3, newsId, url3, lastModified));
                }
                String url4 = this.userNews.getUrl4();
                if (!Utils.isEmpty(url4) && lastModified != null) {
                    this.userNewsImgs.add(new UserNewsImg(4, newsId, url4, lastModified));
                }
                String url5 = this.userNews.getUrl5();
                if (!Utils.isEmpty(url5) && lastModified != null) {
                    this.userNewsImgs.add(new UserNewsImg(5, newsId, url5, lastModified));
                }
                String url6 = this.userNews.getUrl6();
                if (!Utils.isEmpty(url6) && lastModified != null) {
                    this.userNewsImgs.add(new UserNewsImg(6, newsId, url6, lastModified));
                }
                String url7 = this.userNews.getUrl7();
                if (!Utils.isEmpty(url7) && lastModified != null) {
                    this.userNewsImgs.add(new UserNewsImg(7, newsId, url7, lastModified));
                }
                String url8 = this.userNews.getUrl8();
                if (!Utils.isEmpty(url8) && lastModified != null) {
                    this.userNewsImgs.add(new UserNewsImg(8, newsId, url8, lastModified));
                }
                String url9 = this.userNews.getUrl9();
                if (!Utils.isEmpty(url9) && lastModified != null) {
                    this.userNewsImgs.add(new UserNewsImg(9, newsId, url9, lastModified));
                }

                // The grid adapter is created only when at least one image was collected.
                if (this.userNewsImgs.size() > 0) {
                    showNewsImgs();
                }
            }
        } else {
            this.divNewsIcons.setVisibility(View.GONE);
            this.ivNewsVideo.setVisibility(View.GONE);
            this.rvNewsImgs.setVisibility(View.INVISIBLE);
        }
        loadNewsComments();
    }

    /**
     * Fetches the post by id for this user; a non-empty parsed response binds listeners and sends
     * the type 1 action, the same path onCreate takes for a post passed in the extras.
     */
    private void loadNews(final int newsId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", String.valueOf(this.userId)));
        params.add(new BasicNameValuePair("newsId", String.valueOf(newsId)));
        HttpUtil.doPost(activity, "", "/hw/userNewsService/getWithNameByNewsId.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        // Date fields in the JSON are parsed with Const.DATETIME_FORMAT; every
                        // response handler here builds Gson the same way.
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        userNews = gson.fromJson(response, new TypeToken<UserNews>() {
                        }.getType());
                        if (userNews != null) {
                            bindListener();
                            addNewsComment(1, "查阅", "查阅发送");
                        }
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onError(Exception e) {
                // Failures are only logged, so the screen stays unfilled.
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    /**
     * Requests the list with tree set to false and only action type 3, the text comments, for the
     * current post, then rebuilds the comment list.
     */
    private void loadNewsComments() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tree", "false"));
        params.add(new BasicNameValuePair("newsId", String.valueOf(userNews.getId())));
        params.add(new BasicNameValuePair("actionTypeId", "3"));
        HttpUtil.doPost(activity, "", "/hw/userNewsCommentService/findWithNameByNewsId.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        userNewsComments = gson.fromJson(response, new TypeToken<List<UserNewsComment>>() {
                        }.getType());
                        // A null parse result, as Gson gives for a JSON null, becomes an empty
                        // list so the adapter and later appends in addNewsComment have a list to
                        // work on.
                        if (userNewsComments == null) {
                            userNewsComments = new ArrayList<UserNewsComment>();
                        }
                        showNewsComments();
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    /**
     * Creates a fresh vertical layout manager and adapter over userNewsComments on each call;
     * addNewsComment later appends to this same list and calls notifyDataSetChanged on this
     * adapter.
     */
    private void showNewsComments() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            this.rvComments.setLayoutManager(layoutManager);
            this.commentAdapter = new UserNewsCommentAdapter(this.activity, R.layout.item_user_news_comment, this.userNewsComments, 0, 0, false);
            this.commentAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Positions outside the current list are ignored.
                        if (position < 0 || position >= userNewsComments.size()) {
                            return;
                        }
                        UserNewsComment userNewsComment = userNewsComments.get(position);
                        if (userNewsComment == null) {
                            return;
                        }
                        String content = userNewsComment.getCommentContent();
                        // Tapping a comment shows its full text in an alert.
                        DialogUtils.alert(activity, content);
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
            this.rvComments.setAdapter(this.commentAdapter);
            this.rvComments.setItemAnimator(new DefaultItemAnimator());
            this.rvComments.addItemDecoration(new SpacesItemDecoration(0));
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * Lays the images out in a three-column grid; a tap opens the tapped image full screen by its
     * file name.
     */
    private void showNewsImgs() {
        try {
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
            layoutManager.setSmoothScrollbarEnabled(true);
            this.rvNewsImgs.setLayoutManager(layoutManager);
            this.imgAdapter = new UserNewsImgAdapter(this.activity, R.layout.item_user_news_img, this.userNewsImgs, 0, 0, false);
            this.imgAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        if (position < 0 || position >= userNewsImgs.size()) {
                            return;
                        }
                        UserNewsImg userNewsImg = userNewsImgs.get(position);
                        if (userNewsImg == null) {
                            return;
                        }
                        // The image viewer gets only the file name derived from the icon path, not
                        // a URL.
                        String fileName = Utils.toFileName(userNewsImg.getIcon());
                        showImageActivity(fileName);
                    } catch (Exception e) {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }
            });
            this.rvNewsImgs.setAdapter(this.imgAdapter);
            this.rvNewsImgs.setItemAnimator(new DefaultItemAnimator());
            this.rvNewsImgs.addItemDecoration(new SpacesItemDecoration(0));
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * Starts TrainImageActivity with the file name as its only extra.
     */
    private void showImageActivity(String fileName) {
        Intent intent = new Intent(this.activity, TrainImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Builds the player extras from the single url2 value: the URL and file name are both derived
     * through Utils, fileName receives the derived name and contentKey the raw value, lastModified
     * goes as epoch milliseconds, and isCos is false.
     */
    private void showVideoActivity(String fileName, Date lastModified) {
        String url = Utils.toUrl(fileName);
        String contentKey = Utils.toFileName(fileName);
        Intent intent = new Intent(this.activity, TrainVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fileName", contentKey);
        bundle.putString("contentKey", fileName);
        bundle.putString("contentUrl", url);
        bundle.putLong("lastModified", lastModified.getTime());
        bundle.putBoolean("isCos", false);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Asks the server to create a follow record (id 0) from this user to followedId.
     */
    private void addUserFollow(final int followedId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "0"));
        params.add(new BasicNameValuePair("userId", String.valueOf(this.userId)));
        params.add(new BasicNameValuePair("followedId", String.valueOf(followedId)));
        HttpUtil.doPost(this.activity, "", "/hw/userFollowsService/set.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                UserFollows userFollows = null;
                try {
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        userFollows = gson.fromJson(response, new TypeToken<UserFollows>() {
                        }.getType());
                    }

                    // Success needs a parsed UserFollows and the post author still equal to
                    // followedId; then the post is marked followed, the buttons swap and the
                    // change is reported. An empty response or a null parse shows the failure
                    // alert.
                    if (userFollows != null && userNews.getUserId() == followedId) {
                        userNews.setUserFollowed(1);
                        showFollow();
                        setModified();
                    } else {
                        DialogUtils.alert(activity, "提示", "关注失败");
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, "错误", "关注失败");
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                DialogUtils.alert(activity, "服务端错误", "关注失败");
            }
        });
    }

    /**
     * Asks the server to remove the follow record between this user and followedId.
     */
    private void delUserFollow(final int followedId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", String.valueOf(this.userId)));
        params.add(new BasicNameValuePair("followedId", String.valueOf(followedId)));
        HttpUtil.doPost(this.activity, "", "/hw/userFollowsService/delByIds2.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                int result = 0;
                try {
                    if (!Utils.isEmpty(response)) {
                        // The response must be a plain integer; text that does not parse throws
                        // and leads to the error alert in the catch.
                        result = Integer.parseInt(response);
                    }
                    // A count above 0 means the unfollow took: a response of 1 clears userFollowed
                    // and brings back the follow button, while 0 shows the failure alert.
                    if (result > 0 && userNews.getUserId()==followedId) {
                        userNews.setUserFollowed(0);
                        showFollow();
                        setModified();
                    } else {
                        DialogUtils.alert(activity, "提示", "取消关注失败");
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, "错误", "取消关注失败");
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                DialogUtils.alert(activity, "服务端错误", "取消关注失败");
            }
        });
    }

    /**
     * Posts one action on the current post as a new top-level record (id 0, parentId 0) by this
     * user; type 1 is sent on open, 2 from the like area, 3 for a typed comment and 4 from the
     * share area, and tips names the action in failure alerts.
     */
    private void addNewsComment(int actionTypeId, String commentContent, final String tips) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "0"));
        params.add(new BasicNameValuePair("newsId", String.valueOf(userNews.getId())));
        params.add(new BasicNameValuePair("parentId", "0"));
        params.add(new BasicNameValuePair("commentUserId", String.valueOf(this.userId)));
        params.add(new BasicNameValuePair("actionTypeId", String.valueOf(actionTypeId)));
        params.add(new BasicNameValuePair("commentContent", commentContent));
        HttpUtil.doPost(activity, "", "/hw/userNewsCommentService/set.action", params, new HttpUtilListener() {
            @Override
            public void onFinish(String response) {
                try {
                    UserNewsComment userNewsComment = null;
                    if (!Utils.isEmpty(response)) {
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        // The saved record echoed by the server decides which counter to bump, by
                        // its own actionTypeId rather than the one sent.
                        userNewsComment = gson.fromJson(response, UserNewsComment.class);
                        if (userNewsComment != null) {
                            // A saved comment clears the input, adds 1 to the comment count and
                            // appends to the shown list; if comments were never loaded they are
                            // fetched instead, which also creates the adapter.
                            if (userNewsComment.getActionTypeId() == 3) {
                                editContent.setText("");
                                userNews.setActionCount3(userNews.getActionCount3() + 1);
                                showActionCnts();
                                if (userNewsComments != null) {
                                    userNewsComments.add(userNewsComment);
                                    commentAdapter.notifyDataSetChanged();
                                } else {
                                    loadNewsComments();
                                }
                            } else if (userNewsComment.getActionTypeId() == 4) {
                                userNews.setActionCount4(userNews.getActionCount4() + 1);
                                showActionCnts();
                            } else if (userNewsComment.getActionTypeId() == 2) {
                                userNews.setActionCount2(userNews.getActionCount2() + 1);
                                showActionCnts();
                            } else if (userNewsComment.getActionTypeId() == 1) {
                                // The view action adds 1 to count 1 and renders the whole post
                                // through showInfo, which also loads the comments; this is the
                                // step that first fills the screen.
                                userNews.setActionCount1(userNews.getActionCount1() + 1);
                                showInfo();
                            }

                            // Any non-null record, whatever its type, reports the post as modified
                            // and skips the failure alert below.
                            setModified();
                            return;
                        }
                    }

                    // Reached for an empty response or a null parse.
                    DialogUtils.alert(activity, tips + "失败");
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage(), e);
                    DialogUtils.alert(activity, tips + "失败");
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                // Network or server errors show a server-error alert built from tips.
                DialogUtils.alert(activity, "服务端错误", tips + "失败");
            }
        });
    }
}
