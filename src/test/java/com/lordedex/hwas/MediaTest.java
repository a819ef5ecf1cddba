/*
 * Runs Robolectric UI tests that take the logged-in app through several flows: reading and
 * commenting on news, publishing news with a gallery picture, signing up for an event, recording
 * audio and video in a class chat, and editing a picture. setUp logs in the phone number that the
 * table checks treat as user 1. Screens opened for a result are driven by hand: the test fetches
 * or builds the next activity, clicks its views, and hands its result back to the caller with
 * back. Each outcome is checked on screen and in server.tables through rows, so the assertions
 * depend on the rows the server starts with.
 */
package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lordedex.hwas.activity.ActJoinActivity;
import com.lordedex.hwas.activity.ActViewActivity;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.MediaAudioActivity;
import com.lordedex.hwas.activity.MediaVideoActivity;
import com.lordedex.hwas.activity.PictureEditActivity;
import com.lordedex.hwas.activity.PictureMaskActivity;
import com.lordedex.hwas.activity.QTrainClassActivity;
import com.lordedex.hwas.activity.QTrainLessonActivity;
import com.lordedex.hwas.activity.QTrainMsgActivity;
import com.lordedex.hwas.activity.TrainClassActivity;
import com.lordedex.hwas.activity.UserNewsActivity;
import com.lordedex.hwas.activity.UserNewsCommentActivity;
import com.lordedex.hwas.activity.UserNewsEditActivity;
import com.lordedex.hwas.activity.UserNewsViewActivity;
import com.lordedex.hwas.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import hwserver.StubServer;
import hwserver.Tables;

/** News, events and the media screens of the upload screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Set afresh in setUp for every test; root is main's decor view, so text and list checks cover
     * the whole window.
     */
    private StubServer server;
    private MainActivity main;
    private View root;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        main = AppRun.logIn(AppRun.launch(), "13900000001");
        root = main.getWindow().getDecorView();
        // Granting these on the application's shadow means the camera, recorder and picker flows
        // find the permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // The app is settled before the server is stopped, so the next test starts from a new
        // server.
        AppRun.settle();
        server.stop();
    }

    private static String dialogText() {
        // An empty string when no dialog has been shown lets a contains() check fail as an
        // assertion instead of throwing a NullPointerException.
        return ShadowDialog.getLatestDialog() == null ? "" : AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void back(Activity caller, Activity callee) {
        // Robolectric's receiveResult looks up the request code by matching the callee's starting
        // intent against those the caller started for a result. Only then does it call the
        // caller's onActivityResult with the callee's code and data.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private List<JsonObject> rows(String table, String... filter) {
        // The filter is given as name, value pairs, e.g. rows("UserFollows", "userId", "1",
        // "followedId", "2").
        return server.tables.find(table, Tables.where(filter));
    }

    /** A picture of the server's files copied to a local file, as a gallery or camera would leave it. */
    private static File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The relative source path resolves against the working directory, so the test must run
        // from the project directory; REPLACE_EXISTING lets a name be reused across tests.
        Files.copy(new File("stubs/server/files/hw/img/news1.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    @Test
    public void readNewsCommentAndFollowItsAuthor() throws Exception {
        root.findViewById(R.id.rbTabNews).performClick();
        AppRun.await(() -> HomeTest.count(root, R.id.rvItems) == 2);
        // Row 1 of the two news rows opens the news item whose comment list is checked below.
        HomeTest.click(root, R.id.rvItems, 1, R.id.divItem);
        UserNewsViewActivity view = AppRun.next(main, UserNewsViewActivity.class);
        View vRoot = view.getWindow().getDecorView();
        AppRun.await(() -> HomeTest.count(vRoot, R.id.rvComments) == 1);
        assertTrue(AppRun.texts(vRoot).contains("九成宫"));
        assertTrue(AppRun.texts(vRoot).contains("老师写得真好！"));
        view.findViewById(R.id.btnSend).performClick();
        // Sending with an empty content box must raise the validation dialog rather than post a
        // comment.
        assertTrue(dialogText().contains("评论内容不能为空"));
        ((EditText) view.findViewById(R.id.editContent)).setText("笔力遒劲");
        view.findViewById(R.id.btnSend).performClick();
        AppRun.await(() -> HomeTest.count(vRoot, R.id.rvComments) == 2);
        // Exactly one matching row: a comment sent twice would give 2 and fail.
        assertEquals(1, rows("UserNewsComment", "newsId", "1", "userId", "1", "commentContent", "笔力遒劲").size());
        view.findViewById(R.id.btnFollow).performClick();
        AppRun.await(() -> view.findViewById(R.id.btnFollowed).getVisibility() == View.VISIBLE);
        // The follow goes from the logged-in user 1 to user 2, the news author.
        assertEquals(1, rows("UserFollows", "userId", "1", "followedId", "2").size());
    }

    @Test
    public void publishNewsWithAGalleryPicture() throws Exception {
        root.findViewById(R.id.rbTabNews).performClick();
        AppRun.await(() -> HomeTest.count(root, R.id.rvItems) == 2);
        root.findViewById(R.id.btnNewsAdd).performClick();
        UserNewsEditActivity edit = AppRun.next(main, UserNewsEditActivity.class);
        Intent editIntent = edit.getIntent();
        ((EditText) edit.findViewById(R.id.editContent)).setText("新临兰亭序一帖");
        edit.findViewById(R.id.btnAddImg).performClick();
        // Item 1 of the picture-source list is the one that leads to an ACTION_PICK intent, as the
        // next assertion checks.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // The click is handled through the main looper, so it is idled before the started intent
        // is read.
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns a file URI as a gallery would, so the edit screen loads the copied picture as
        // its one thumbnail.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("gallery.png"))));
        AppRun.await(() -> HomeTest.count(edit.getWindow().getDecorView(), R.id.rvItems) == 1);
        edit.findViewById(R.id.btnAddNews).performClick();
        // The publish step asks for confirmation; the positive button sends the news.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AppRun.await(edit::isFinishing);
        // The new news row carries the uploaded image path in url1. The same path must appear as
        // srcImage in the user's image cache, and typeId 2 is the value a news item with a picture
        // gets here.
        JsonObject news = rows("UserNews", "userId", "1").get(0);
        String url = Tables.text(news, "url1");
        assertEquals(2, Tables.number(news, "typeId"));
        assertEquals(url, Tables.text(rows("UserImageCache", "userId", "1").get(0), "srcImage"));
        back(main, edit);
        // The feed grows from 2 to 3 rows, and the image must also exist as the local file
        // Utils.toFileName maps the url to.
        AppRun.await(() -> HomeTest.count(root, R.id.rvItems) == 3 && new File(Utils.toFileName(url)).isFile());
        assertTrue(AppRun.texts(root).contains("新临兰亭序一帖"));

        root.findViewById(R.id.rbTabMe).performClick();
        // The balance text appears only once the Me tab's profile has loaded, and its menu entries
        // are clicked after that.
        AppRun.await(() -> AppRun.texts(root).contains("¥100.00元"));
        root.findViewById(R.id.divMenuNewsPublish).performClick();
        UserNewsActivity mine = AppRun.next(main, UserNewsActivity.class);
        AppRun.await(() -> HomeTest.count(mine.getWindow().getDecorView(), R.id.rvItems) == 1);
        root.findViewById(R.id.rbTabHome).performClick();
        AppRun.await(() -> HomeTest.count(root, R.id.rvModules) == 11);
        // Module 10, the last of 11, opens the same news list screen that shows 2 rows where the
        // user's own list showed 1.
        HomeTest.click(root, R.id.rvModules, 10, R.id.divItem);
        UserNewsActivity same = AppRun.next(main, UserNewsActivity.class);
        AppRun.await(() -> HomeTest.count(same.getWindow().getDecorView(), R.id.rvItems) == 2);
        assertTrue(AppRun.texts(same.getWindow().getDecorView()).contains("九成宫"));
    }

    @Test
    public void ownCommentsOpenTheirNews() throws Exception {
        root.findViewById(R.id.rbTabMe).performClick();
        AppRun.await(() -> AppRun.texts(root).contains("¥100.00元"));
        root.findViewById(R.id.divMenuNewsComment).performClick();
        UserNewsCommentActivity comments = AppRun.next(main, UserNewsCommentActivity.class);
        View cRoot = comments.getWindow().getDecorView();
        // One row: the single comment of user 1 in the starting tables.
        AppRun.await(() -> HomeTest.count(cRoot, R.id.rvItems) == 1);
        assertTrue(AppRun.texts(cRoot).contains("王羲平"));
        HomeTest.click(cRoot, R.id.rvItems, 0, R.id.divItem);
        UserNewsViewActivity view = AppRun.next(comments, UserNewsViewActivity.class);
        AppRun.await(() -> AppRun.texts(view.getWindow().getDecorView()).contains("九成宫"));
    }

    @Test
    public void viewAnEventAndJoinIt() throws Exception {
        root.findViewById(R.id.rbTabNews).performClick();
        AppRun.await(() -> HomeTest.count(root, R.id.rvItems) == 2);
        root.findViewById(R.id.btnActionType3).performClick();
        // The btnActionType3 filter narrows the two feed rows to the one event.
        AppRun.await(() -> HomeTest.count(root, R.id.rvItems) == 1);
        HomeTest.click(root, R.id.rvItems, 0, R.id.btnLookDetail);
        ActViewActivity act = AppRun.next(main, ActViewActivity.class);
        View aRoot = act.getWindow().getDecorView();
        AppRun.await(() -> AppRun.texts(aRoot).contains("往届展品"));
        assertTrue(AppRun.texts(aRoot).contains("地点：广州市天河区书院路1号"));
        act.findViewById(R.id.btnJoin).performClick();
        ActJoinActivity join = AppRun.next(act, ActJoinActivity.class);
        ((EditText) join.findViewById(R.id.editName)).setText("张小明");
        join.findViewById(R.id.divSex).performClick();
        // Item 0 of the sex list is stored as 男, as the member row check shows.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ((EditText) join.findViewById(R.id.editAge)).setText("12");
        ((EditText) join.findViewById(R.id.editPhone)).setText("13900000001");
        join.findViewById(R.id.btnSubmit).performClick();
        // No city chosen yet, so submit stops at the empty-city message.
        assertTrue(dialogText().contains("城市不能为空"));
        join.findViewById(R.id.divCity).performClick();
        // The city picker's intent is kept so receiveResult can match it. The extras below are the
        // province, city and district ids and names the join screen reads back.
        Intent select = shadowOf(join).getNextStartedActivity();
        Intent picked = new Intent().putExtra("provinceId", 1).putExtra("provinceName", "广东省").putExtra("cityId", 1)
                .putExtra("cityName", "广州市").putExtra("districtId", 1).putExtra("districtName", "天河区");
        shadowOf(join).receiveResult(select, Activity.RESULT_OK, picked);
        join.findViewById(R.id.btnSubmit).performClick();
        AppRun.await(() -> join.findViewById(R.id.divJoinResult).getVisibility() == View.VISIBLE);
        // The sign-up row for event 1 and user 1 must hold the city and sex chosen above.
        JsonObject member = rows("ActivityMember", "activityId", "1", "userId", "1").get(0);
        assertEquals("广州市", Tables.text(member, "cityName"));
        assertEquals("男", Tables.text(member, "sex"));
        join.findViewById(R.id.btnClose).performClick();
        back(act, join);
        // The join screen's result tells the event screen to show the signed-up tips text.
        assertEquals("已报名", ((TextView) act.findViewById(R.id.tvTips)).getText().toString());
    }

    /** Picks the menu entry of the chat's send button and gives back the recorder screen it starts. */
    private Intent menu(QTrainMsgActivity chat, int entry) {
        chat.findViewById(R.id.btnSend).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, entry, entry);
        ShadowLooper.idleMainLooper();
        return shadowOf(chat).getNextStartedActivity();
    }

    @Test
    public void teacherRecordsAudioAndVideoInTheClassChatOfMyClasses() throws Exception {
        // The later steps need the teacher account, user 2 in the table checks.
        main = AppRun.switchUser(main, "13900000002");
        main.findViewById(R.id.rbTabMe).performClick();
        AppRun.await(() -> AppRun.texts(main.getWindow().getDecorView()).contains("王老师"));
        main.findViewById(R.id.divMenuTrainClass).performClick();
        TrainClassActivity taught = AppRun.next(main, TrainClassActivity.class);
        AppRun.await(() -> AppRun.texts(taught.getWindow().getDecorView()).contains("楷书入门班"));
        main.findViewById(R.id.rbTabTrain).performClick();
        // findViewById returns null until the train tab's content is in place, so the click waits
        // for it.
        AppRun.await(() -> main.findViewById(R.id.divMyClassCount) != null);
        main.findViewById(R.id.divMyClassCount).performClick();
        QTrainClassActivity mine = AppRun.next(main, QTrainClassActivity.class);
        AppRun.await(() -> HomeTest.count(mine.getWindow().getDecorView(), R.id.rvItems) == 1);
        HomeTest.click(mine.getWindow().getDecorView(), R.id.rvItems, 0, R.id.divItem);
        QTrainLessonActivity lessons = AppRun.next(mine, QTrainLessonActivity.class);
        AppRun.await(() -> lessons.findViewById(R.id.divTimMsgs).getVisibility() == View.VISIBLE);
        lessons.findViewById(R.id.divTimMsgs).performClick();
        QTrainMsgActivity chat = AppRun.next(lessons, QTrainMsgActivity.class);

        Intent audio = menu(chat, 1);
        // The next activity is built from the captured intent, so it gets the same fileName extra
        // the chat expects back.
        MediaAudioActivity recorder = Robolectric.buildActivity(MediaAudioActivity.class, audio).setup().get();
        recorder.findViewById(R.id.btnCapture).performClick();
        // The first click starts recording and relabels the button; the second click stops it.
        assertEquals("停止", ((TextView) recorder.findViewById(R.id.btnCapture)).getText().toString());
        recorder.findViewById(R.id.btnCapture).performClick();
        // The test writes a few bytes to the named file so there is something to upload.
        Files.write(new File(audio.getStringExtra("fileName")).toPath(), new byte[]{1, 2, 3});
        recorder.findViewById(R.id.btnOK).performClick();
        back(chat, recorder);
        // The first cache row of user 2 must be the uploaded audio, a .3gp file.
        AppRun.await(() -> rows("UserImageCache", "userId", "2").size() == 1
                && Tables.text(rows("UserImageCache", "userId", "2").get(0), "srcImage").endsWith(".3gp"));

        Intent video = menu(chat, 2);
        MediaVideoActivity camera = Robolectric.buildActivity(MediaVideoActivity.class, video).setup().get();
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.svVideo);
        // Robolectric's fake holder only records the screen's callbacks, so surfaceCreated is
        // called on each to let the screen go on as if a surface existed.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        camera.findViewById(R.id.btnCapture).performClick();
        assertEquals("停止", ((TextView) camera.findViewById(R.id.btnCapture)).getText().toString());
        camera.findViewById(R.id.btnCapture).performClick();
        Files.write(new File(video.getStringExtra("fileName")).toPath(), new byte[]{4, 5, 6});
        camera.findViewById(R.id.btnOK).performClick();
        back(chat, camera);
        // The second cache row, index 1, must be the .mp4 video, after the audio row.
        AppRun.await(() -> rows("UserImageCache", "userId", "2").size() == 2
                && Tables.text(rows("UserImageCache", "userId", "2").get(1), "srcImage").endsWith(".mp4"));
    }

    @Test
    public void editAPictureDrawMaskAndSave() throws Exception {
        // Adds a work row for user 1; its generated id is what the editor is told to update.
        JsonObject work = server.tables.set("TrainClassWork", Tables.where("userId", "1", "content", "/hw/img/news1.png"));
        File picture = picture("work.jpg");
        Bundle extras = new Bundle();
        extras.putString("fileName", picture.getPath());
        // entityName, entityField and entityId name the record and column the saved picture's path
        // goes to: TrainClassWork.correctContent of the new row.
        extras.putString("entityName", "TrainClassWork");
        extras.putString("entityField", "correctContent");
        extras.putString("entityId", Tables.text(work, "id"));
        extras.putString("title", "批改作业图片");
        PictureEditActivity edit = AppRun.start(PictureEditActivity.class, extras);
        View ivEdit = edit.findViewById(R.id.ivEdit);
        edit.findViewById(R.id.rbDraw).performClick();
        long t = SystemClock.uptimeMillis();
        // A down, move, up sequence in draw mode draws one stroke from (10,10) through (60,60) to
        // (90,40).
        ivEdit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ivEdit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 60, 0));
        ivEdit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 40, 0));
        edit.findViewById(R.id.rbMask).performClick();
        // In mask mode a single ACTION_UP at (30,30) is enough to open the mask text screen.
        ivEdit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 30, 30, 0));
        PictureMaskActivity mask = AppRun.next(edit, PictureMaskActivity.class);
        ((EditText) mask.findViewById(R.id.editContent)).setText("优");
        mask.findViewById(R.id.btnSubmit).performClick();
        back(edit, mask);
        edit.findViewById(R.id.btnSave).performClick();
        AppRun.await(edit::isFinishing);
        // The path handed back as urlPath must equal the correctContent stored on the work row, so
        // the screen and the server agree on the uploaded file.
        String path = shadowOf(edit).getResultIntent().getStringExtra("urlPath");
        assertEquals(path, Tables.text(rows("TrainClassWork", "id", Tables.text(work, "id")).get(0), "correctContent"));
    }
}
