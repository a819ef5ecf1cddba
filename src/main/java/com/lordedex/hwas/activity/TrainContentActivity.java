/*
 * Shows one lesson's resources in a grid, with four toggle buttons choosing the content category
 * and prev/next buttons stepping through the lesson list passed in by the caller. onCreate reads
 * the extras and, when user, class, lesson, order, class object and action are all present,
 * updates the navigation buttons and title and selects the first category. toggleContentType and
 * changeLesson both end in loadData, which posts the lesson id to a category-specific path, parses
 * the reply into the shared items list and hands it to showData. showData rebuilds the grid, and
 * tapping a cell opens the pager activity for that item.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.TrainContentAdapter;
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.entity.TrainLessonCopybook;
import com.lordedex.hwas.entity.TrainLessonDatum;
import com.lordedex.hwas.entity.TrainLessonTextbook;
import com.lordedex.hwas.entity.TrainLessonVideo;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *  资源列表
 */
public class TrainContentActivity<T> extends BaseActivity implements
        View.OnClickListener {
    /**
     * Tag passed to every LogUtil call in this class.
     */
    private static final String TAG = TrainContentActivity.class.getSimpleName();

    private Toolbar mToolbar;
    // Status Bar
    private int mColor = 0xfdfdfd;
    /**
     * Colour and alpha pair applied by setStatusBar through StatusBarUtil.setColor.
     */
    private int mAlpha = 0;
    // Event
    private String action = "";
    // UI
    private SharedPreferences pref;
    private TextView tvActivityTitle;
    private ToggleButton btnContentType1;
    private ToggleButton btnContentType2;
    private ToggleButton btnContentType3;
    private ToggleButton btnContentType4;
    private RecyclerView rvItems;
    private TrainContentAdapter adapter;
    private ViewGroup divBtnBar;
    private Button btnPrev;
    private Button btnNext;
    // Data
    private String title = "";
    /**
     * Lesson context read from the extras; each id must be above zero for onCreate to start
     * loading, so a missing extra (default 0) leaves the screen empty.
     */
    private int userId = 0;
    private int classId = 0;
    private int lessonId = 0;
    private int lessonOrder = 0;
    /**
     * Passed unchanged to the pager activity when an item is opened.
     */
    private TrainClass trainClass;
    /**
     * Holds whichever entity list the last response produced; it is shared by the loadData
     * callback, showData and the item click listener, and T lets one field carry any of the four
     * entity types.
     */
    private List<T> items;
    /**
     * Parallel lists: position i in lessonIds matches position i in lessonOrders, and changeLesson
     * reads both at the same index.
     */
    private ArrayList<Integer> lessonIds;
    private ArrayList<Integer> lessonOrders;
    /**
     * Button id of the chosen category, -1 until toggleContentType first runs; changeLesson
     * reloads with it so switching lessons keeps the current category.
     */
    private int selectedVid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is only logged, leaving the activity open with whatever views
        // were already bound.
        try {
            super.onCreate(savedInstanceState);
            // Set View
            setContentView(R.layout.activity_train_content);
            // Tool bar
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            // Used by downloadFile to compare a file's stored modification time before downloading
            // again.
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            // UI
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            btnContentType1 = (ToggleButton) findViewById(R.id.btnContentType1);
            btnContentType2 = (ToggleButton) findViewById(R.id.btnContentType2);
            btnContentType3 = (ToggleButton) findViewById(R.id.btnContentType3);
            btnContentType4 = (ToggleButton) findViewById(R.id.btnContentType4);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);
            divBtnBar = (ViewGroup) findViewById(R.id.divBtnBar);
            btnPrev = (Button) findViewById(R.id.btnPrev);
            btnNext = (Button) findViewById(R.id.btnNext);
            // All six buttons share onClick, which dispatches on the view id.
            btnContentType1.setOnClickListener(this);
            btnContentType2.setOnClickListener(this);
            btnContentType3.setOnClickListener(this);
            btnContentType4.setOnClickListener(this);
            btnPrev.setOnClickListener(this);
            btnNext.setOnClickListener(this);

            // Get Extras
            Bundle extras = getIntent().getExtras();
            // Event
            action = extras.getString("action", "");
            title = extras.getString("title", "");
            // Data
            userId = extras.getInt("userId", 0);
            classId = extras.getInt("classId", 0);
            lessonId = extras.getInt("lessonId", 0);
            lessonOrder = extras.getInt("lessonOrder", 0);
            // Deserialized class object; a null here fails the start check below.
            trainClass = (TrainClass) extras.getSerializable("trainClass");
            this.lessonIds = extras.getIntegerArrayList("lessonIds");
            this.lessonOrders = extras.getIntegerArrayList("lessonOrders");
            // The bar is shown only when both lesson lists arrived non-empty; changeLesson
            // assumes lessonIds is non-null.
            if (this.lessonIds != null && this.lessonIds.size() > 0
                    && this.lessonOrders != null
                    && this.lessonOrders.size() > 0) {
                this.divBtnBar.setVisibility(View.VISIBLE);
            } else {
                this.divBtnBar.setVisibility(View.INVISIBLE);
            }

            // Check
            if (userId > 0 && classId > 0 && lessonId > 0 && lessonOrder > 0
                    && trainClass != null && !Utils.isEmpty(action)) {

                // Btn
                checkBtnBar();

                // Title
                setLessonTitle();

                // Content type
                toggleContentType(R.id.btnContentType1);
            }
        } catch (Exception ex) {
            // Unlike the other handlers, this log call also passes the exception itself.
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Lets the adapter drop its items when the screen closes.
            clearItems();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        // Overrides BaseActivity's status bar setup with the colour fields above and light mode.
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);// 设置状态栏亮色
    }

    /**
     * Event
     */
    @Override
    public void onClick(View v) {
        try {
            // Prev/next move between lessons; the four category buttons switch content type.
            switch (v.getId()) {
                case R.id.btnPrev:
                case R.id.btnNext:
                    changeLesson(v.getId());
                    break;
                case R.id.btnContentType1:
                case R.id.btnContentType2:
                case R.id.btnContentType3:
                case R.id.btnContentType4:
                    toggleContentType(v.getId());
                    break;
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    // UI
    private void setLessonTitle() {
        // The title is rebuilt from lessonOrder each time, e.g. lessonOrder 3 gives "课次3内容",
        // overwriting the title extra read in onCreate.
        title = "课次" + lessonOrder + "内容";
        this.tvActivityTitle.setText(title);
    }

    // UI
    private void checkBtnBar() {
        // Without a lesson list the buttons keep their layout visibility.
        if (this.lessonIds == null) {
            return;
        }
        // Example: ids [11, 12, 13] with lessonId 11 gives index 0 (prev hidden, next shown);
        // lessonId 13 gives index 2 (next hidden). A lessonId not in the list gives -1, so both
        // stay visible for a non-empty list.
        int index = this.lessonIds.indexOf(this.lessonId);
        if (index == 0) {
            this.btnPrev.setVisibility(View.INVISIBLE);
        } else {
            this.btnPrev.setVisibility(View.VISIBLE);
        }
        if (index == this.lessonIds.size() - 1) {
            this.btnNext.setVisibility(View.INVISIBLE);
        } else {
            this.btnNext.setVisibility(View.VISIBLE);
        }
    }

    // UI
    private void changeLesson(int buttonId) {
        // Example: ids [11, 12, 13] with lessonId 12 is index 1; Next moves to 2 and loads lesson
        // 13 with lessonOrders[2]. Pressing Next again clamps 3 back to 2, equal to oldIndex, so
        // nothing reloads. A lessonId missing from the list (-1) does nothing.
        int index = this.lessonIds.indexOf(this.lessonId);
        if (index >= 0 && index < this.lessonIds.size()) {
            int oldIndex = index;
            if (buttonId == R.id.btnPrev) {
                index--;
            } else {
                index++;
            }
            if (index < 0) {
                index = 0;
            }
            if (index > this.lessonIds.size() - 1) {
                index = this.lessonIds.size() - 1;
            }
            if (index != oldIndex) {
                // The new id and order are stored even if the check below fails; buttons, title
                // and data refresh only when both are positive.
                this.lessonId = this.lessonIds.get(index);

                this.lessonOrder = this.lessonOrders.get(index);
                if (lessonId > 0 && lessonOrder > 0) {
                    // Btn
                    checkBtnBar();

                    // Title
                    setLessonTitle();

                    // Load
                    loadData(selectedVid);
                }
            }
        }
    }

    // UI
    private void toggleContentType(int vid) {
        // A ToggleButton flips its own state before the click listener runs, so re-applying
        // checked states here keeps exactly the tapped button on, even when it was already checked
        // and the tap turned it off.
        if (vid == btnContentType1.getId()) {
            btnContentType1.setChecked(true);
        } else {
            btnContentType1.setChecked(false);
        }
        if (vid == btnContentType2.getId()) {
            btnContentType2.setChecked(true);
        } else {
            btnContentType2.setChecked(false);
        }
        if (vid == btnContentType3.getId()) {
            btnContentType3.setChecked(true);
        } else {
            btnContentType3.setChecked(false);
        }
        if (vid == btnContentType4.getId()) {
            btnContentType4.setChecked(true);
        } else {
            btnContentType4.setChecked(false);
        }
        // Remembered so a later lesson change reloads the same category.
        this.selectedVid = vid;
        // No request is sent until a lesson id is known.
        if (lessonId > 0) {
            loadData(vid);
        }
    }

    // UI
    private void clearItems() {
        // The adapter is null until the first response has been shown.
        if (adapter != null) {
            adapter.clearEx();
        }
    }

    // Data
    private void loadData(final int vid) {
        // 删除原有项
        clearItems();
        // 参数、路径
        List<NameValuePair> params = new ArrayList<>();
        // Every category query is keyed by the current lesson id.
        params.add(new BasicNameValuePair("lessonId", String.valueOf(lessonId)));
        String path = "";
        // Each category has its own service path; the video query additionally sends the client
        // type id.
        if (vid == R.id.btnContentType1) {
            path = "/hw/trainLessonTextbookService/findWithNameByLessonId.action";
        } else if (vid == R.id.btnContentType2) {
            path = "/hw/trainLessonCopybookService/findWithNameByLessonId.action";
        } else if (vid == R.id.btnContentType3) {
            // Video 增加clientTypeId
            params.add(new BasicNameValuePair("clientTypeId", Const.CLIENT_TYPE_ID));
            path = "/hw/trainLessonVideoService/findWithNameByLessonId2.action";
        } else if (vid == R.id.btnContentType4) {
            path = "/hw/trainLessonDatumService/findWithTypeNameByLessonId.action";
        }
        // The request runs with the current lessonId, while vid is captured so the callback parses
        // the reply for the category that was requested.
        HttpUtil.doPost(activity, "", path, params,
                new HttpUtilListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            if (!Utils.isEmpty(response)) {
                                // The date format lets Gson fill the entities' Date fields, such
                                // as the lastModified values used later.
                                Gson gson = new GsonBuilder()
                                        .setDateFormat(Const.DATETIME_FORMAT).create();
                                // T is erased at runtime, so each branch supplies a TypeToken
                                // naming the concrete element type for Gson to build.
                                if (vid == R.id.btnContentType1) {
                                    items = gson.fromJson(response,
                                            new TypeToken<List<TrainLessonTextbook>>() {
                                            }.getType());
                                } else if (vid == R.id.btnContentType2) {
                                    items = gson.fromJson(response,
                                            new TypeToken<List<TrainLessonCopybook>>() {
                                            }.getType());
                                } else if (vid == R.id.btnContentType3) {
                                    items = gson.fromJson(response,
                                            new TypeToken<List<TrainLessonVideo>>() {
                                            }.getType());
                                } else if (vid == R.id.btnContentType4) {
                                    items = gson.fromJson(response,
                                            new TypeToken<List<TrainLessonDatum>>() {
                                            }.getType());
                                }
                            }
                            // An empty list replaces null so showData and the click listener can
                            // call size() safely.
                            if (items == null) {
                                items = new ArrayList<>();
                            }
                            showData(vid);
                        } catch (Exception ex) {
                            LogUtil.log(TAG, ex.getMessage(), ex);
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        // Server errors are only logged; showData is not called.
                        LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                    }
                });
    }

    private void showData(int vid) {
        // Textbooks use a two-column grid with item_train_content2; every other category uses
        // three columns with item_train_content.
        int spanCount = 3;
        int itemLayoutId = R.layout.item_train_content;
        if (vid == R.id.btnContentType1) {

            spanCount = 2;
            itemLayoutId = R.layout.item_train_content2;
        }
        try {

            // Layout Manager
            GridLayoutManager mGridLayoutManager
                    = new GridLayoutManager(activity, spanCount);
            mGridLayoutManager.setSmoothScrollbarEnabled(true);
            // A fresh layout manager is set on every load so the column count matches the category
            // just fetched.
            rvItems.setLayoutManager(mGridLayoutManager);

            // Adapter
            adapter = new TrainContentAdapter<>(activity, itemLayoutId,
                    items, 0, 0, false);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                public void onItemClick(View view, int position) {
                    try {
                        // The position is checked against items, but the data for the pager comes
                        // from the ItemHolder stored as the clicked view's tag.
                        if (position >= 0 && position < items.size()) {
                            TrainContentAdapter.ItemHolder ih
                                    = (TrainContentAdapter.ItemHolder) view.getTag();
                            if (ih != null) {
                                // Tapped items always go to the pager activity.
                                showPagerActivity(ih);
                            }
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage());
                    }
                }
            });
            rvItems.setAdapter(adapter);
            rvItems.setItemAnimator(new DefaultItemAnimator());
            rvItems.addItemDecoration(new SpacesItemDecoration(0));
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    private void showPagerActivity(TrainContentAdapter.ItemHolder ih) {
        Intent i = new Intent(activity, TrainContentPagerActivity.class);
        Bundle bundle = new Bundle();
        // The pager receives the item's id and type plus the current class and lesson, so it can
        // place the item within this lesson.
        bundle.putInt("bizId", ih.bizId);
        bundle.putString("bizType", ih.bizType);
        bundle.putInt("classId", classId);
        bundle.putInt("lessonId", lessonId);
        bundle.putInt("lessonOrder", lessonOrder);
        bundle.putSerializable("trainClass", trainClass);
        // Cos
        bundle.putBoolean("isCos", false);

        i.putExtras(bundle);
        startActivity(i);
    }

    @SuppressWarnings("unused")
    private void showDetailActivity(TrainContentAdapter.ItemHolder ih) {
        // Images with a file name open the image viewer, videos with an icon key open the video
        // player, and anything else is downloaded and opened externally; type must be non-null
        // because equals is called on it.
        if (ih.type.equals("image") && !Utils.isEmpty(ih.fileName)) {
            showImageActivity(ih.fileName);
        } else if (ih.type.equals("video") && !Utils.isEmpty(ih.icon)) {
            showVideoActivity(ih.icon, ih.lastModified);
        } else {
            downloadFile(ih.fileName, ih.url, ih.lastModified);
        }
    }

    private void showImageActivity(String fileName) {
        Intent i = new Intent(activity, TrainImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        i.putExtras(bundle);
        startActivity(i);
    }

    private void showVideoActivity(String content, Date lastModified) {
        // The stored content key is turned into both a download URL and a local file name by
        // Utils.
        String url = Utils.toUrl(content);
        String fileName = Utils.toFileName(content);
        // 启动Activity
        Intent i = new Intent(activity, TrainVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        bundle.putString("contentKey", content);
        bundle.putString("contentUrl", url);
        // lastModified must be non-null here; it travels as epoch milliseconds.
        bundle.putLong("lastModified", lastModified.getTime());

        bundle.putBoolean("isCos", false);

        i.putExtras(bundle);
        startActivity(i);
    }

    private void downloadFile(final String fileName, final String url,
                              final Date lastModified) {
        // A download happens only when Utils reports the stored modification time differs from
        // lastModified; otherwise the existing local file opens directly.
        if (Utils.hasModified(pref, fileName, lastModified)) {
            HttpUtil.doDownload(activity, "下载中", url,
                    fileName, new HttpUtilListener() {
                        @Override
                        public void onFinish(String response) {
                            try {
                                // fileName is used as a local path; the new time is recorded only
                                // if the file actually exists after download, so a failed download
                                // is retried next time.
                                File file = new File(fileName);
                                if (file.exists()) {
                                    Utils.setModified(pref, fileName, lastModified);
                                    showOtherActivity(fileName);
                                }
                            } catch (Exception ex) {
                                LogUtil.log(TAG, ex.getMessage(), ex);
                            }
                        }

                        @Override
                        public void onError(Exception ex) {
                            // Download errors are only logged and no viewer is started.
                            LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                        }
                    });
        } else {
            showOtherActivity(fileName);
        }
    }

    private void showOtherActivity(String fileName) {
        // Hands the local file to whatever installed app handles its MIME type, which
        // Utils.mimeType derives from the file name.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK starts the external viewer in its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String mimeType = Utils.mimeType(fileName);
        i.setDataAndType(Uri.fromFile(new File(fileName)),
                mimeType);
        startActivity(i);
    }
}
