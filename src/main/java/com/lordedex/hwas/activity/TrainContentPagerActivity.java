/*
 * Shows the content of one training lesson as a horizontal pager of items built from the lesson's
 * textbooks, copybooks, videos and data files fetched from the server. onCreate reads the stored
 * user id from default preferences and the lesson fields from the intent. Only when all of them
 * are positive and a class is supplied does it call loadData, whose response fills contentItems
 * and then calls showPagerData. Page selection keeps selectedItem in step with the pager. A tap
 * routes selectedItem to an image screen, a video screen or a download-then-open-externally flow,
 * and the dictionary button passes the selected item's keyword on. Preferences hold both the user
 * id and per-file modification times used to skip repeat downloads.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.entity.TrainLessonContent;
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
import com.lordedex.hwas.widget.ContentFactory;
import com.lordedex.hwas.widget.ContentItem;
import com.lordedex.hwas.widget.ContentPager;
import com.lordedex.hwas.widget.ContentPagerAdapter;
import com.lordedex.hwas.widget.RecyclerExtras;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * @ClassName: TrainContentPagerActivity
 * @Description: 培训课次内容(图片，视频，文件)
 */
public class TrainContentPagerActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = TrainContentPagerActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private SharedPreferences pref;
    private int mColor = 16645629;
    private int mAlpha = 0;
    private Button btnDict;
    private ContentPager contentPager;
    private ContentPagerAdapter pagerAdapter;
    private List<ContentItem> contentItems;
    /**
     * Set only by contentPager_OnPageSelected. While it is null, item taps and the dictionary
     * button do nothing.
     */
    private ContentItem selectedItem;
    private int userId = 0; // 学员id
    private int classId = 0; // 班级id
    private int lessonId = 0; // 课次id
    private int lessonOrder = 0; // 课次排序
    /**
     * Together with bizType, matched against each item's biz id and type so the pager reopens at
     * the last viewed item. A zero id or empty type means start at the first page.
     */
    private int bizId = 0; // 上次浏览业务Id
    private String bizType = ""; // 上次浏览业务类型
    private TrainClass trainClass = null;
    /**
     * Parsed server response, kept after loading so showDictActivity can read the lesson's default
     * font category.
     */
    private TrainLessonContent trainContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_train_content_pager);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            btnDict = (Button) findViewById(R.id.btnDict);
            contentPager = (ContentPager) findViewById(R.id.contentPager);

            // The same preferences are used later by downloadFile to remember each file's
            // last-modified time.
            pref = PreferenceManager.getDefaultSharedPreferences(activity);

            userId = pref.getInt(Const.KEY_USER_ID, 0);
            // With no stored user (0), nothing is wired: the button gets no listener and no data
            // loads, so the screen stays empty.
            if (userId > 0)
            {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null)
                {
                    bizId = bundle.getInt("bizId", 0);
                    bizType = bundle.getString("bizType", "");
                    classId = bundle.getInt("classId", 0);
                    lessonId = bundle.getInt("lessonId", 0);
                    lessonOrder = bundle.getInt("lessonOrder", 0);
                    trainClass = (TrainClass) bundle.getSerializable("trainClass");

                    // Every id must be positive and a TrainClass must be present. Otherwise the
                    // button stays inert and the pager empty.
                    if (userId > 0 && classId > 0 && lessonId > 0 && lessonOrder > 0 && trainClass != null)
                    {
                        btnDict.setOnClickListener(this);

                        // For example, lessonOrder 3 gives the title "课次3内容".
                        String title = "课次" + lessonOrder + "内容";
                        tvActivityTitle.setText(title);

                        loadData();
                    }
                }
            }
        } catch (Exception e)
        {
            // Any failure during setup is only logged; the activity stays open in whatever state
            // it reached.
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            if (pagerAdapter != null)
            {
                // The adapter exists only once a server response has been shown, so on an early
                // exit there is nothing to clear.
                pagerAdapter.clearEx();
            }
        } catch (Exception e)
        {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    @Override
    protected void setStatusBar()
    {
        StatusBarUtil.setColor(activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(activity);
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            if (v.getId() == R.id.btnDict)
            {
                showDictActivity();
            }
        } catch (Exception e)
        {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * 
     * @Title: loadData
     * @Description: 加载数据
     */
    private void loadData()
    {
        // The request body carries just the lesson id and this client's type id.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("lessonId", String.valueOf(lessonId)));
        nvps.add(new BasicNameValuePair("clientTypeId", Const.CLIENT_TYPE_ID));

        // The outcome arrives in onFinish; onError only logs, with no retry and no message to the
        // user.
        HttpUtil.doPost(activity, "", "/hw/trainClassLessonService/getContentById2.action", nvps, new HttpUtilListener()
        {
            @Override
            public void onFinish(String response)
            {
                try
                {
                    if (!Utils.isEmpty(response))
                    {
                        // Date fields in the JSON are parsed with Const.DATETIME_FORMAT rather
                        // than Gson's default format.
                        Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                        trainContent = gson.fromJson(response, new TypeToken<TrainLessonContent>()
                        {
                        }.getType());
                        if (trainContent != null)
                        {
                            // Items are appended in a fixed order: textbooks, then copybooks,
                            // videos and data files. Page order follows that grouping, so textbook
                            // items take the first pages. Null or empty source lists are skipped.
                            contentItems = new ArrayList<ContentItem>();
                            List<ContentItem> tempItems;

                            List<TrainLessonTextbook> trainTextbooks = trainContent.getTextbooks();
                            if (trainTextbooks != null && trainTextbooks.size() > 0)
                            {
                                tempItems = ContentFactory.fromTrainTextbooks(trainTextbooks);
                                if (tempItems != null && tempItems.size() > 0)
                                {
                                    contentItems.addAll(tempItems);
                                }
                            }

                            List<TrainLessonCopybook> trainCopybooks = trainContent.getCopybooks();
                            if (trainCopybooks != null && trainCopybooks.size() > 0)
                            {
                                tempItems = ContentFactory.fromTrainCopybooks(trainCopybooks);
                                if (tempItems != null && tempItems.size() > 0)
                                {
                                    contentItems.addAll(tempItems);
                                }
                            }

                            List<TrainLessonVideo> trainVideos = trainContent.getVideos();
                            if (trainVideos != null && trainVideos.size() > 0)
                            {
                                tempItems = ContentFactory.fromTrainVideos(trainVideos);
                                if (tempItems != null && tempItems.size() > 0)
                                {
                                    contentItems.addAll(tempItems);
                                }
                            }

                            List<TrainLessonDatum> trainDatums = trainContent.getDatums();
                            if (trainDatums != null && trainDatums.size() > 0)
                            {
                                tempItems = ContentFactory.fromTrainDatums(trainDatums);
                                if (tempItems != null && tempItems.size() > 0)
                                {
                                    contentItems.addAll(tempItems);
                                }
                            }

                            // Called even when all four lists are empty, which gives the pager an
                            // adapter with zero items.
                            showPagerData();
                        }
                    }
                } catch (Exception e)
                {
                    LogUtil.log(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onError(Exception e)
            {
                LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
            }
        });
    }

    /**
     * 
     * @Title: showPagerData
     * @Description: 设置数据
     */
    private void showPagerData()
    {
        try
        {
            // The pager's measured size at response time is handed to the adapter as the page
            // width and height; top and left are only logged.
            int pagerTop = contentPager.getTop();
            int pagerLeft = contentPager.getLeft();
            int pagerWidth = contentPager.getMeasuredWidth();
            int pagerHeight = contentPager.getMeasuredHeight();
            LogUtil.log(TAG, "pagerWidth=" + pagerWidth + ",pagerHeight=" + pagerHeight + ",pagerTop=" + pagerTop + ",pagerLeft=" + pagerLeft);
            pagerAdapter = new ContentPagerAdapter(activity, R.layout.item_content_pager, contentItems, pagerWidth, pagerHeight, false,
                    false);
            // The tapped position is not used. The current pager item is only bounds-checked, and
            // what opens is selectedItem.
            pagerAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener()
            {
                @Override
                public void onItemClick(View v, int position)
                {
                    try
                    {
                        int itemPosition = contentPager.getPagerCurrentItem();
                        if (contentItems.size() > 0 && itemPosition >= 0 && itemPosition < contentItems.size())
                        {
                            showDetailActivity();
                        }
                    } catch (Exception e)
                    {
                        LogUtil.log(TAG, e.getMessage());
                    }
                }
            });
            // Both callbacks re-read the current item from the pager instead of trusting the
            // callback argument.
            contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2)
                {
                }

                @Override
                public void onPageSelected(int arg0)
                {
                    try
                    {
                        int itemPosition = contentPager.getPagerCurrentItem();
                        contentPager_OnPageSelected(itemPosition);
                    } catch (Exception e)
                    {
                        LogUtil.log(TAG, e.getMessage());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0)
                {
                }
            });

            contentPager.setAdapter(activity, pagerAdapter);
            if (contentItems != null && contentItems.size() > 0)
            {
                // Linear search where the first match wins; with no match, or no remembered id,
                // paging starts at 0. For example, bizId 42 with type "video" found at index 5
                // starts the pager on page 5.
                int itemPosition = 0;
                if (bizId > 0 && !Utils.isEmpty(bizType))
                {
                    for (int i = 0; i < contentItems.size(); i++)
                    {
                        ContentItem item = contentItems.get(i);
                        if (item.getBizId() == bizId && item.getBizType().equals(bizType))
                        {
                            itemPosition = i;
                            break;
                        }
                    }
                }

                contentPager.setPagerCurrentItem(itemPosition);
                // 页面选择事件可能不触发，此时手动调用
                if (!pagerAdapter.isReverseLayout() || contentItems.size() == 1
                        || itemPosition != 0 || itemPosition == contentItems.size() - 1)
                {
                    contentPager_OnPageSelected(itemPosition);
                }
            }
        } catch (Exception e)
        {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * 
     * @Title: contentPager_OnPageSelected
     * @Description: 页面事件
     */
    private void contentPager_OnPageSelected(int position)
    {
        // Out-of-range positions are ignored, which leaves the previous selectedItem in place.
        if (contentItems.size() > 0 && position >= 0 && position < contentItems.size())
        {
            selectedItem = contentItems.get(position);
            pagerAdapter.setSelectedPosition(position);
            // A full refresh makes the adapter redraw its pages with the new selected position.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 
     * @Title: showDetailActivity
     * @Description: 显示文件
     */
    private void showDetailActivity()
    {
        // Nothing opens without a selection, without content or an icon, or without a
        // last-modified time.
        if (selectedItem != null)
        {
            Date lastModified = selectedItem.getLastModified();
            String content = selectedItem.getContent();
            String contentType = selectedItem.getContentType(); // image,video,file
            if (Utils.isEmpty(content))
            {
                // 课程视频默认图
                content = selectedItem.getIcon();
            }
            if (!Utils.isEmpty(content) && lastModified != null)
            {
                String fileName = Utils.toFileName(content);
                String contentUrl = Utils.toUrl(content);
                // Only "image" and "video" are matched explicitly. Every other content type,
                // including "file", goes through downloadFile.
                if (contentType.equals("image"))
                {
                    // Only the local file name is passed; no download happens here, and the image
                    // screen loads straight from that path.
                    showImageActivity(fileName);
                } else if (contentType.equals("video"))
                {
                    showVideoActivity(content, lastModified);
                } else
                {
                    downloadFile(fileName, contentUrl, lastModified);
                }
            }
        }
    }

    /**
     * 
     * @Title: showImageActivity
     * @Description: 显示图片
     */
    private void showImageActivity(String fileName)
    {
        Intent intent = new Intent(activity, TrainImageActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 
     * @Title: showVideoActivity
     * @Description: 显示视频
     */
    private void showVideoActivity(String contentKey, Date lastModified)
    {
        // The file name and URL are derived again from the raw content key, and all three are sent
        // along with isCos set to false.
        String contentUrl = Utils.toUrl(contentKey);
        String fileName = Utils.toFileName(contentKey);
        Intent intent = new Intent(activity, TrainVideoActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        bundle.putString("contentKey", contentKey);
        bundle.putString("contentUrl", contentUrl);
        // The time travels as epoch milliseconds because a Bundle cannot hold a Date directly.
        bundle.putLong("lastModified", lastModified.getTime());
        bundle.putBoolean("isCos", false);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 
     * @Title: downloadFile
     * @Description: 下载文件
     */
    private void downloadFile(final String fileName, final String contentUrl, final Date lastModified)
    {
        // 检测本地文件与服务端文件是否一致
        if (Utils.hasModified(pref, fileName, lastModified))
        {
            // A download happens only when Utils.hasModified reports that the stored time differs
            // for this file name. A failed download stores no timestamp, so the next tap tries
            // again.
            HttpUtil.doDownload(activity, "下载中", contentUrl, fileName, new HttpUtilListener()
            {
                @Override
                public void onFinish(String response)
                {
                    try
                    {
                        // 下载文件正常
                        File file = new File(fileName);
                        // The timestamp is recorded only after the file is confirmed on disk, so a
                        // later tap opens the local copy without downloading.
                        if (file.exists())
                        {
                            // 设置最后修改时间
                            Utils.setModified(pref, fileName, lastModified);
                            showOtherActivity(fileName);
                        }
                    } catch (Exception e)
                    {
                        LogUtil.log(TAG, e.getMessage(), e);
                    }
                }

                @Override
                public void onError(Exception e)
                {
                    LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                }
            });
        } else
        {
            // 文档・文件
            showOtherActivity(fileName);
        }
    }

    /**
     * 
     * @Title: showOtherActivity
     * @Description: 显示文档
     */
    private void showOtherActivity(String fileName)
    {
        // Documents are opened in an external app through ACTION_VIEW. The MIME type is taken
        // from the file extension, or any type when the extension is unknown.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Lets the viewer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String mimeType = Utils.mimeType(fileName);
        String path = fileName;
        // The intent carries a file URI built directly from the local path.
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        startActivity(intent);
    }

    /**
     * 
     * @Title: showDictActivity
     * @Description: 显示字典
     */
    private void showDictActivity()
    {
        // Both the parsed lesson and a selected page are required; otherwise the button does
        // nothing.
        if (trainContent != null && selectedItem != null)
        {
            // The lesson-level font category becomes the dictionary's default, while the search
            // keyword comes from the current item.
            int fontCategoryIdDefault = trainContent.getCalligraphyModelFontCategoryId();
            Intent intent = new Intent(activity, DictionaryActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("keyword", selectedItem.getKeyword());
            bundle.putInt("fontCategoryIdDefault", fontCategoryIdDefault);

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
