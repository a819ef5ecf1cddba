/*
 * Robolectric tests for the home grid's dictionary, stroke-copy and classics screens, each run
 * against its own stub server with the seed user logged in. module waits until all eleven grid
 * entries are present, clicks one by position and builds the screen it starts, so positions 0, 3
 * and 4 stand for the three features under test. Search results are filtered by font buttons and
 * followed into a detail screen. Stroke copying feeds synthetic touches to the pen view and
 * compares scores. The classics detail is driven through the WebView shadow, and posted comments
 * are checked both on screen and in the server's table.
 */
package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwas.activity.BibleDetailActivity;
import com.lordedex.hwas.activity.BibleListActivity;
import com.lordedex.hwas.activity.CalligraphyCopyActivity;
import com.lordedex.hwas.activity.DictionaryActivity;
import com.lordedex.hwas.activity.DictionaryPagerActivity;
import com.lordedex.hwas.activity.DictionaryViewActivity;
import com.lordedex.hwas.activity.LayoutStrokeSelectActivity;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.entity.CalligraphyModel;
import com.lordedex.hwas.widget.ContentPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import hwserver.StubServer;
import hwserver.Tables;

/** The character dictionary, copying a stroke with the pen, and the classics with comments, from the home grid. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        main = AppRun.logIn(AppRun.launch(), "13900000001");
    }

    @After
    public void tearDown() throws Exception {
        AppRun.settle();
        server.stop();
    }

    /** Opens the home grid's module at the position and builds the screen it starts. */
    private <T extends Activity> T module(int position, Class<T> cls) throws Exception {
        View root = main.getWindow().getDecorView();
        // All eleven modules must be present, or the position could point at a row that does not
        // exist yet.
        AppRun.await(() -> HomeTest.count(root, R.id.rvModules) == 11);
        HomeTest.click(root, R.id.rvModules, position, R.id.divItem);
        return AppRun.next(main, cls);
    }

    @Test
    public void lookUpACharacterByFontAndStylePageAndOpenOne() throws Exception {
        DictionaryActivity dict = module(0, DictionaryActivity.class);
        ((EditText) dict.findViewById(R.id.editKeyword)).setText("永");
        dict.findViewById(R.id.btnSearch).performClick();
        DictionaryPagerActivity pager = AppRun.next(dict, DictionaryPagerActivity.class);
        View root = pager.getWindow().getDecorView();
        ContentPager cp = (ContentPager) pager.findViewById(R.id.contentPager);
        // Searching for the character gives three results across all fonts; font types 2 and 6
        // each narrow the list to one, and type 1 brings all three back.
        AppRun.await(() -> HomeTest.count(root, R.id.contentGallery) == 3);
        pager.findViewById(R.id.btnFontType2).performClick();
        AppRun.await(() -> HomeTest.count(root, R.id.contentGallery) == 1);
        pager.findViewById(R.id.btnFontType6).performClick();
        AppRun.await(() -> HomeTest.count(root, R.id.contentGallery) == 1 && AppRun.texts(root).contains("硬笔字帖(1/1)"));
        pager.findViewById(R.id.btnFontType1).performClick();
        AppRun.await(() -> HomeTest.count(root, R.id.contentGallery) == 3);
        // Clicking gallery entry 2 moves the content pager to page 2, whose title ends "(3/3)".
        HomeTest.click(root, R.id.contentGallery, 2, R.id.divItem);
        AppRun.await(() -> cp.getCurrentItem() == 2 && AppRun.texts(root).contains("柳公权玄秘塔碑(3/3)"));
        // The pager keeps several pages as children; the last one whose text contains "(3/3)" is
        // used, and if none matches, page stays null and the click below fails.
        View page = null;
        for (int i = 0; i < cp.getChildCount(); i++) {
            if (AppRun.texts(cp.getChildAt(i)).contains("(3/3)")) {
                page = cp.getChildAt(i);
            }
        }
        page.findViewById(R.id.ivIcon).performClick();
        DictionaryViewActivity view = AppRun.next(pager, DictionaryViewActivity.class);
        // The detail screen receives the chosen result as a serialized model, here the third
        // font's author.
        assertEquals("柳公权", ((CalligraphyModel) view.getIntent().getSerializableExtra("model")).getAuthor());
        assertEquals("永", ((TextView) view.findViewById(R.id.tvActivityTitle)).getText().toString());
    }

    /**
     * One straight vertical stroke: down, a move to the midpoint, a move to the end, then up, 10
     * ms apart with a shared down time. With a height of 600, y0 of 180 and y1 of 420 pass through
     * 300.
     */
    private static void stroke(View v, float x, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /**
     * Advancing the looper clock 200 ms gives the score time to be posted before tvScore is read;
     * callers parse the text as a number.
     */
    private static String score(CalligraphyCopyActivity copy) {
        copy.findViewById(R.id.btnScore).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return ((TextView) copy.findViewById(R.id.tvScore)).getText().toString();
    }

    /** The score is counted from the drawn pixels, which only native graphics draws. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void copyAStrokeWithThePenScoreWidenAndClear() throws Exception {
        CalligraphyCopyActivity copy = module(3, CalligraphyCopyActivity.class);
        // peek leaves the request in the queue, so AppRun.next can still build the select screen
        // from it, and receiveResult later gets the matching intent.
        copy.findViewById(R.id.btnSelect).performClick();
        Intent request = shadowOf(copy).peekNextStartedActivity();
        LayoutStrokeSelectActivity select = AppRun.next(copy, LayoutStrokeSelectActivity.class);
        View sRoot = select.getWindow().getDecorView();
        AppRun.await(() -> HomeTest.count(sRoot, R.id.rvItems) == 3);
        // Choosing row 2 finishes the select screen; its result is then handed back to the copy
        // screen by hand, and the title shows that stroke.
        HomeTest.click(sRoot, R.id.rvItems, 2, R.id.divItem);
        assertTrue(select.isFinishing());
        shadowOf(copy).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(((TextView) copy.findViewById(R.id.tvActivityTitle)).getText().toString().contains("竖"));
        View normal = copy.findViewById(R.id.ivNormalImage);
        // The reference image loads asynchronously; drawing before it appears would compare
        // against nothing.
        AppRun.await(() -> ((ImageView) normal).getDrawable() != null);

        View pen = copy.findViewById(R.id.dpvCanvas);
        // The stroke runs down the centre from 30% to 70% of the canvas height, and is drawn the
        // same way both times.
        float x = pen.getWidth() / 2f;
        stroke(pen, x, pen.getHeight() * 0.3f, pen.getHeight() * 0.7f);
        String thin = score(copy);
        assertTrue(thin, Double.parseDouble(thin) > 0);

        // Clear empties the canvas and resets the score to "0".
        copy.findViewById(R.id.btnClear).performClick();
        assertEquals("0", ((TextView) copy.findViewById(R.id.tvScore)).getText().toString());
        // Tapping the score opens a list of pen widths; the test expects the same stroke to score
        // higher afterwards, so item 0 must draw wider than the pen used first.
        copy.findViewById(R.id.tvScore).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        stroke(pen, x, pen.getHeight() * 0.3f, pen.getHeight() * 0.7f);
        String thick = score(copy);
        assertTrue(thin + " < " + thick, Double.parseDouble(thick) > Double.parseDouble(thin));
    }

    @Test
    public void readAClassicItsCommentsAndPostOne() throws Exception {
        BibleListActivity list = module(4, BibleListActivity.class);
        View lRoot = list.getWindow().getDecorView();
        // Type 1 lists two classics; type 2 shows a different entry, and switching back must list
        // the same two rows again.
        AppRun.await(() -> HomeTest.count(lRoot, R.id.rvItems) == 2);
        list.findViewById(R.id.btnType2).performClick();
        AppRun.await(() -> AppRun.texts(lRoot).contains("硬笔楷书入门"));
        list.findViewById(R.id.btnType1).performClick();
        AppRun.await(() -> HomeTest.count(lRoot, R.id.rvItems) == 2);
        HomeTest.click(lRoot, R.id.rvItems, 0, R.id.divItem);
        BibleDetailActivity detail = AppRun.next(list, BibleDetailActivity.class);
        View dRoot = detail.getWindow().getDecorView();
        WebView web = (WebView) detail.findViewById(R.id.webView);
        ShadowWebView shadowWeb = Shadow.extract(web);
        // The detail body is loaded as HTML with a base URL; comments load only when the page
        // reports it has finished, which is called here directly.
        assertTrue(shadowWeb.getLastLoadDataWithBaseURL().data.contains("九成宫醴泉铭"));
        shadowWeb.getWebViewClient().onPageFinished(web, null); // the page is shown: its comments load
        AppRun.await(() -> AppRun.texts(dRoot).contains("结字险绝") && AppRun.texts(dRoot).contains("王羲平"));

        // Sending with an empty field shows a dialog holding only the error text and sends
        // nothing.
        detail.findViewById(R.id.btnSend).performClick();
        assertEquals("评论内容不能为空", AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).trim());
        ((EditText) detail.findViewById(R.id.editContent)).setText("笔力劲健");
        detail.findViewById(R.id.btnSend).performClick();
        AppRun.await(() -> AppRun.texts(dRoot).contains("笔力劲健") && AppRun.texts(dRoot).contains("张小明")
                && AppRun.texts(dRoot).contains("结字险绝"));
        // The posted comment joins the one already stored for classic 1, and the input field is
        // emptied after sending.
        assertEquals(2, server.tables.find("BizBibleComment", Tables.where("bibleId", "1")).size());
        assertEquals("", ((EditText) detail.findViewById(R.id.editContent)).getText().toString());
    }
}
