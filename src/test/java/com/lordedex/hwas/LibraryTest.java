/*
 * Tests the copybook library reached from home grid cell 1: categories, copybook pages, both
 * filter screens, search, favourites and gathered words. Each test logs in, and most tests start
 * from library, which waits for the root's 3 categories. Copybooks are opened through openList,
 * which waits for btnMark so that the gallery and the favourite state are ready. clickPage lays
 * the window out itself and fails when no page with the title is held by the pager. Server effects
 * are checked by counting table rows with rows.
 */
package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.lordedex.hwas.activity.ArticleActivity;
import com.lordedex.hwas.activity.ArticleCategoryActivity;
import com.lordedex.hwas.activity.ArticleDetailActivity;
import com.lordedex.hwas.activity.ArticleFilterActivity;
import com.lordedex.hwas.activity.ArticleFilterActivity2;
import com.lordedex.hwas.activity.ArticleListActivity;
import com.lordedex.hwas.activity.ArticleSearchActivity;
import com.lordedex.hwas.activity.GatherWordActivity;
import com.lordedex.hwas.activity.GatherWordEditActivity;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.TrainImageActivity;
import com.lordedex.hwas.activity.TrainVideoActivity;
import com.lordedex.hwas.activity.UserArticleActivity;
import com.lordedex.hwas.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import hwserver.StubServer;
import hwserver.Tables;

/** The copybook library from the home grid: categories, pages, filters, search, favourites and gathered words. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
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

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The library root, opened from the home grid's "字帖" module: 行书名句, 楷书 and 我的收藏. */
    private ArticleActivity library() throws Exception {
        // Waits for all 11 grid cells before clicking cell 1, and returns only once the root lists
        // its 3 categories.
        AppRun.await(() -> HomeTest.count(root(main), R.id.rvModules) == 11);
        HomeTest.click(root(main), R.id.rvModules, 1, R.id.divItem);
        ArticleActivity lib = AppRun.next(main, ArticleActivity.class);
        AppRun.await(() -> HomeTest.count(root(lib), R.id.rvItems) == 3);
        return lib;
    }

    private ArticleListActivity openList(Activity from, int position) throws Exception {
        HomeTest.click(root(from), R.id.rvItems, position, R.id.divItem);
        ArticleListActivity list = AppRun.next(from, ArticleListActivity.class);
        // btnMark turning visible is taken as the sign that the copybook has loaded.
        AppRun.await(() -> list.findViewById(R.id.btnMark).getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * where is given as name-then-value pairs.
     */
    private int rows(String table, String... where) {
        return server.tables.find(table, Tables.where(where)).size();
    }

    /** Clicks the large picture of the pager's page with the given title. */
    private static void clickPage(View root, String title) {
        // The window is laid out at 720 by 1280 so that the pager creates its pages. Only pages it
        // holds as children are searched, which is why each test first clicks the page in the
        // gallery.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ViewGroup pager = (ViewGroup) root.findViewById(R.id.contentPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.tvTitle)).getText().toString().equals(title)) {
                page.findViewById(R.id.ivIcon).performClick();
                return;
            }
        }
        // No held page has the title, so the test fails here.
        throw new AssertionError("no page " + title);
    }

    @Test
    public void browseCategoriesPageThroughACopybookAndOpenPagesLarge() throws Exception {
        ArticleActivity lib = library();
        // Texts of list rows are joined by newlines, so the root's three names appear in order.
        assertTrue(AppRun.texts(root(lib)).contains("行书名句\n楷书\n我的收藏"));
        HomeTest.click(root(lib), R.id.rvItems, 1, R.id.divItem);
        ArticleActivity kai = AppRun.next(lib, ArticleActivity.class);
        AppRun.await(() -> AppRun.texts(root(kai)).contains("九成宫醴泉铭\n楷书概论\n"));
        HomeTest.click(root(kai), R.id.rvItems, 1, R.id.divItem);
        ArticleDetailActivity detail = AppRun.next(kai, ArticleDetailActivity.class);
        // Row 1 of 楷书 opens a detail screen with a picture, unlike row 0, which opens the copybook
        // list.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivIcon).getVisibility());
        ArticleListActivity list = openList(kai, 0);
        View lRoot = root(list);
        assertEquals(3, HomeTest.count(lRoot, R.id.contentGallery));
        ToggleButton mark = (ToggleButton) list.findViewById(R.id.btnMark);
        assertFalse(mark.isChecked());
        HomeTest.click(lRoot, R.id.contentGallery, 1, R.id.divItem);
        // Choosing gallery item 1 turns the mark on, so the mark follows the page shown rather
        // than the copybook.
        AppRun.await(mark::isChecked);
        clickPage(lRoot, "第二页");
        // A picture page opens TrainImageActivity with the picture's server path under contentKey.
        Intent large = shadowOf(list).getNextStartedActivity();
        assertEquals(TrainImageActivity.class.getName(), large.getComponent().getClassName());
        assertEquals("/hw/img/lib_art2.png", large.getStringExtra("contentKey"));
        HomeTest.click(lRoot, R.id.contentGallery, 2, R.id.divItem);
        clickPage(lRoot, "临写示范");
        AppRun.next(list, TrainVideoActivity.class);
        // A video page opens TrainVideoActivity instead, and the file named by Utils.toFileName
        // for its path ends up 24 bytes long.
        AppRun.await(() -> new File(Utils.toFileName("/hw/img/lib_art3.mp4")).length() == 24);
    }

    @Test
    public void toggleFiltersAndSearchByName() throws Exception {
        ArticleActivity lib = library();
        lib.findViewById(R.id.btnFilter).performClick();
        ArticleFilterActivity2 filter = AppRun.next(lib, ArticleFilterActivity2.class);
        View fRoot = root(filter);
        AppRun.await(() -> AppRun.texts(fRoot).contains("教材\n唐\n宋\n"));
        ((ViewGroup) filter.findViewById(R.id.btnFilterType)).getChildAt(1).performClick();
        AppRun.await(() -> AppRun.texts(fRoot).contains("教材\n欧阳询\n米芾\n"));
        HomeTest.click(fRoot, R.id.rvItems, 1, R.id.divItem);
        ArticleCategoryActivity byAuthor = AppRun.next(filter, ArticleCategoryActivity.class);
        AppRun.await(() -> AppRun.texts(root(byAuthor)).contains("米芾的相关字帖\n行书名句\n"));
        lib.findViewById(R.id.divSearch).performClick();
        ArticleSearchActivity search = AppRun.next(lib, ArticleSearchActivity.class);
        search.findViewById(R.id.btnSearch).performClick();
        // The blank search gets an await on a condition that already holds, and no rows appear.
        AppRun.await(() -> true);
        assertEquals(0, HomeTest.count(root(search), R.id.rvItems));
        ((EditText) search.findViewById(R.id.editSearch)).setText("九成");
        search.findViewById(R.id.btnSearch).performClick();
        search.findViewById(R.id.btnSearch).performClick(); // pressed twice: still one result
        // Settling before the count lets both searches finish, and a single row is expected
        // afterwards.
        AppRun.settle();
        assertEquals(1, HomeTest.count(root(search), R.id.rvItems));
        ArticleListActivity list = openList(search, 0);
        assertEquals(3, HomeTest.count(root(list), R.id.contentGallery));
    }

    /** The library module 362 (kind 1) has the age-then-author filter; the seed's home grid has no such module. */
    @Test
    public void ageThenAuthorFilterOfTheProfessionalLibrary() throws Exception {
        // This local main, a new MainActivity started with no intent, hides the logged-in field,
        // and its grid cell 9 opens the library with the age-then-author filter.
        MainActivity main = AppRun.start(MainActivity.class, null);
        AppRun.await(() -> HomeTest.count(root(main), R.id.rvModules) == 11);
        HomeTest.click(root(main), R.id.rvModules, 9, R.id.divItem);
        ArticleActivity lib = AppRun.next(main, ArticleActivity.class);
        lib.findViewById(R.id.btnFilter).performClick();
        ArticleFilterActivity filter = AppRun.next(lib, ArticleFilterActivity.class);
        // The age list must load before an age is picked; picking it fills the author list.
        AppRun.await(() -> HomeTest.count(root(filter), R.id.rvAges) == 1);
        HomeTest.click(root(filter), R.id.rvAges, 0, R.id.divItem);
        AppRun.await(() -> AppRun.texts(root(filter)).contains("唐\n欧阳询\n"));
        HomeTest.click(root(filter), R.id.rvAuthors, 0, R.id.divItem);
        ArticleCategoryActivity byAuthor = AppRun.next(filter, ArticleCategoryActivity.class);
        AppRun.await(() -> AppRun.texts(root(byAuthor)).contains("欧阳询的相关文库\n欧楷结构九十二法\n"));
    }

    @Test
    public void addAFavouriteSeeItUnderFavouritesAndRemoveIt() throws Exception {
        ArticleActivity lib = library();
        ArticleListActivity list = openList(lib, 0);
        ToggleButton mark = (ToggleButton) list.findViewById(R.id.btnMark);
        mark.performClick();
        // The favourite is stored as a UserArticle row for user 1 and article 4, and the wait also
        // needs the toggle checked.
        AppRun.await(() -> rows("UserArticle", "userId", "1", "articleId", "4") == 1 && mark.isChecked());
        // Row 2 of the library root is 我的收藏.
        HomeTest.click(root(lib), R.id.rvItems, 2, R.id.divItem);
        UserArticleActivity favourites = AppRun.next(lib, UserArticleActivity.class);
        AppRun.await(() -> AppRun.texts(root(favourites)).contains("第二页\n米芾（上善若水）\n"));
        ArticleListActivity again = openList(favourites, 1);
        ToggleButton marked = (ToggleButton) again.findViewById(R.id.btnMark);
        assertTrue(marked.isChecked());
        marked.performClick();
        AppRun.await(() -> rows("UserArticle", "userId", "1", "articleId", "4") == 0 && !marked.isChecked());
        // The favourites screen is handed an OK result as if the list had returned, and it reloads
        // down to 1 row.
        shadowOf(favourites).receiveResult(new Intent(favourites, ArticleListActivity.class), Activity.RESULT_OK, null);
        AppRun.await(() -> HomeTest.count(root(favourites), R.id.rvItems) == 1);
    }

    @Test
    public void gatherWordsFromACopybookAndSeeThemInTheMeTab() throws Exception {
        ArticleActivity lib = library();
        ArticleListActivity list = openList(lib, 0);
        list.findViewById(R.id.btnGather).performClick();
        GatherWordEditActivity edit = AppRun.next(list, GatherWordEditActivity.class);
        View eRoot = root(edit);
        // btnGather opens the editor already filled with the copybook's name and title.
        assertEquals("米芾", ((EditText) edit.findViewById(R.id.editName)).getText().toString());
        assertEquals("名句", ((EditText) edit.findViewById(R.id.editTitle)).getText().toString());
        AppRun.await(() -> HomeTest.count(eRoot, R.id.rvModels) == 2);
        // Row 1 of the models is picked, and settling lets the pick finish before saving.
        HomeTest.click(eRoot, R.id.rvModels, 1, R.id.divItem);
        AppRun.settle();
        edit.findViewById(R.id.btnSave).performClick();
        AppRun.await(() -> ShadowDialog.getLatestDialog() != null
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("集字已保存"));
        JsonObject saved = server.tables.find("CalligraphyGatherWord", Tables.where("userId", "1", "name", "米芾")).get(0);
        // The model's id is looked up by keyword and author, so the check holds whatever id the
        // server gave it.
        String wang = Tables.text(server.tables.find("CalligraphyModel", Tables.where("keyword", "上", "author", "王羲之")).get(0), "id");
        // The saved set has 4 words, one of which is 上, bound to that model.
        assertEquals(4, rows("CalligraphyGatherWordContent", "gatherId", Tables.text(saved, "id")));
        assertEquals(1, rows("CalligraphyGatherWordContent", "gatherId", Tables.text(saved, "id"), "keyword", "上", "modelId", wang));
        main.findViewById(R.id.rbTabMe).performClick();
        // The me tab's balance text shows the tab has loaded before its gather menu is used.
        AppRun.await(() -> AppRun.texts(root(main)).contains("¥100.00元"));
        main.findViewById(R.id.divMenuModelDesign).performClick();
        GatherWordActivity words = AppRun.next(main, GatherWordActivity.class);
        AppRun.await(() -> AppRun.texts(root(words)).contains("米芾"));
        // The gathered sets screen lists 2 rows, the new 米芾 set among them.
        assertEquals(2, HomeTest.count(root(words), R.id.rvItems));
    }

    /** 字帖 → 筛选 (a declared screen now) → 唐 → a copybook of that age opens. */
    @Test
    public void filterByAgeAndOpenACopybook() throws Exception {
        ArticleActivity lib = library();
        lib.findViewById(R.id.btnFilter).performClick();
        ArticleFilterActivity2 filter = AppRun.next(lib, ArticleFilterActivity2.class);
        AppRun.await(() -> AppRun.texts(root(filter)).contains("教材\n唐\n宋\n"));
        // Row 0 of the filter list opens the 唐 category, whose first copybook then opens with 3
        // gallery pages.
        HomeTest.click(root(filter), R.id.rvItems, 0, R.id.divItem);
        ArticleCategoryActivity byAge = AppRun.next(filter, ArticleCategoryActivity.class);
        AppRun.await(() -> AppRun.texts(root(byAge)).contains("唐的相关字帖\n九成宫醴泉铭\n"));
        ArticleListActivity list = openList(byAge, 0);
        assertEquals(3, HomeTest.count(root(list), R.id.contentGallery));
    }
}
