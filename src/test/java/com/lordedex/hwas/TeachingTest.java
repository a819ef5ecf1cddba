/*
 * Runs the class-teaching flows end to end against a StubServer. setUp logs in as user 1, and a
 * test may switch users with as(). Tests walk the screens by clicking views and handing activity
 * results back, then check both the screens' text and the server's tables. module() opens a tile
 * of the class home page, and moduleClass() goes one level further into the single class listed.
 * item() lays out a RecyclerView to reach a row's views, and rows() filters a server table.
 */
package com.lordedex.hwas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.MediaAudioActivity;
import com.lordedex.hwas.activity.PictureEditActivity;
import com.lordedex.hwas.activity.TrainClassActivity;
import com.lordedex.hwas.activity.TrainCommentActivity;
import com.lordedex.hwas.activity.TrainCommentEditActivity;
import com.lordedex.hwas.activity.TrainHomeActivity;
import com.lordedex.hwas.activity.TrainLessonActivity;
import com.lordedex.hwas.activity.TrainLookActivity;
import com.lordedex.hwas.activity.TrainRewardActivity;
import com.lordedex.hwas.activity.TrainSigninActivity;
import com.lordedex.hwas.activity.TrainStudentActivity;
import com.lordedex.hwas.activity.TrainWorkActivity;
import com.lordedex.hwas.activity.TrainWorkAssignActivity;
import com.lordedex.hwas.activity.TrainWorkCorrectActivity;
import com.lordedex.hwas.activity.TrainWorkUploadActivity;
import com.lordedex.hwas.activity.TrainWorkViewActivity;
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

/** The teaching tools of the class home page and the Me tab, for a student (user 1) and a teacher (user 2). */
@RunWith(RobolectricTestRunner.class)
public class TeachingTest {
    /**
     * Started fresh in setUp for each test; rows() reads its tables directly, which is how the
     * tests check what the screens sent.
     */
    private StubServer server;
    /**
     * Reassigned by as(), so after a switch of user an earlier MainActivity must not be used.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        main = AppRun.logIn(AppRun.launch(), "13900000001");
        // The voice-note and photo-upload flows below need audio and storage access; granting them
        // on the application up front makes permission checks report them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        AppRun.settle();
        server.stop();
    }

    /** Logs out and in again as the user with that phone. */
    private void as(String phone) throws InterruptedException {
        // The MainActivity returned by switchUser replaces the field, so later main.findViewById
        // calls reach the new user's screen.
        main = AppRun.switchUser(main, phone);
    }

    private static View rootOf(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Expects the last dialog shown to be a framework android.app.AlertDialog, since a support one
     * would fail the cast; after the positive click the main looper is idled so work the click
     * posted has run before the caller goes on.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void back(Activity caller, Activity callee) {
        // Robolectric does not resume the caller by itself. This delivers the callee's result code
        // and data to the caller's onActivityResult, and passing the callee's own launching intent
        // is what lets Robolectric find the request code it was started with.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static void count(Activity a, int listId, int n) throws InterruptedException {
        // The lambda reads the list afresh on each evaluation, so items that arrive after a server
        // answer are seen; n is an exact count, so a list that overshoots never matches.
        AppRun.await(() -> HomeTest.count(rootOf(a), listId) == n);
    }

    /** Opens the module of the class home page at the position. */
    private static <T extends Activity> T module(int position, Class<T> cls) throws Exception {
        // Each call starts a new TrainHomeActivity, so a module always opens from a fresh home
        // page.
        TrainHomeActivity home = AppRun.start(TrainHomeActivity.class, null);
        // Clicks the divItem view of the row at that adapter position in the module grid; these
        // tests use positions 0, 2, 3 and 4.
        HomeTest.click(rootOf(home), R.id.rvModules, position, R.id.divItem);
        return AppRun.next(home, cls);
    }

    /** Opens the module, which lists the user's classes, and the first class of it. */
    private static <T extends Activity> T moduleClass(int position, Class<T> cls) throws Exception {
        TrainClassActivity classes = module(position, TrainClassActivity.class);
        // The wait is for exactly one class row, so this helper fits only users with a single
        // class; with more, the count never matches.
        count(classes, R.id.rvItems, 1);
        HomeTest.click(rootOf(classes), R.id.rvItems, 0, R.id.divItem);
        return AppRun.next(classes, cls);
    }

    private static View item(Activity a, int listId, int position) {
        RecyclerView rv = (RecyclerView) a.findViewById(listId);
        // Without a measure and layout pass the RecyclerView binds no rows; 720 pixels wide
        // exactly and up to 4000 tall leaves room for the short lists these tests read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 720, rv.getMeasuredHeight());
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and
        // reading itemView then throws.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<JsonObject> rows(String table, String... filter) {
        // filter is given as field, value pairs, as in a lessonId, userId, stateId filter on
        // TrainClassSignin.
        return server.tables.find(table, Tables.where(filter));
    }

    @Test
    public void studentSignsInToAnOpenLessonAndTheTeacherSeesIt() throws Exception {
        TrainSigninActivity signin = moduleClass(0, TrainSigninActivity.class);
        // Two lessons are listed, and the second one's sign-in button must be hidden, so only the
        // first can be signed in to.
        count(signin, R.id.rvItems, 2);
        assertEquals(View.GONE, item(signin, R.id.rvItems, 1).findViewById(R.id.btnSignin).getVisibility());
        HomeTest.click(rootOf(signin), R.id.rvItems, 0, R.id.btnSignin);
        confirm();
        AppRun.await(() -> AppRun.texts(rootOf(signin)).contains("已签到"));
        // The server row must carry stateId 1 for that lesson and user, proving the tap reached
        // the table and not only the screen.
        assertEquals(1, rows("TrainClassSignin", "lessonId", "1", "userId", "1", "stateId", "1").size());

        // From here on the teacher, user 2, checks the same lesson's roll call.
        as("13900000002");
        TrainLessonActivity lessons = moduleClass(0, TrainLessonActivity.class);
        count(lessons, R.id.rvItems, 2);
        HomeTest.click(rootOf(lessons), R.id.rvItems, 0, R.id.divItem);
        TrainLookActivity look = AppRun.next(lessons, TrainLookActivity.class);
        count(look, R.id.rvItems, 1);
        assertTrue(AppRun.texts(rootOf(look)).contains("课次1点名"));
        View row = item(look, R.id.rvItems, 0);
        assertTrue(AppRun.texts(row).contains("张小明"));
        // The row opens with the first presence state checked, matching the stateId 1 stored
        // above.
        assertEquals(R.id.rbtnPresentState1, ((RadioGroup) row.findViewById(R.id.rbtnPresentState)).getCheckedRadioButtonId());
        row.findViewById(R.id.rbtnPresentState2).performClick();
        // No confirm follows the radio click, so the test waits on the table until the stored
        // stateName changes.
        AppRun.await(() -> rows("TrainClassSignin", "lessonId", "1", "userId", "1", "stateName", "请假").size() == 1);
        // Still one row in all: the change must update the existing sign-in row rather than insert
        // another beside it.
        assertEquals(1, rows("TrainClassSignin").size());
    }

    @Test
    public void teacherAssignsHomeworkAndTheStudentHandsInAPhoto() throws Exception {
        as("13900000002");
        TrainWorkActivity<?> assigned = module(2, TrainWorkActivity.class);
        // The teacher's homework list starts with one entry; once the new assignment is saved and
        // handed back it must show two.
        count(assigned, R.id.rvItems, 1);
        assigned.findViewById(R.id.btnAssignWork).performClick();
        TrainWorkAssignActivity<?> assign = AppRun.next(assigned, TrainWorkAssignActivity.class);
        count(assign, R.id.rvClassItems, 1);
        HomeTest.click(rootOf(assign), R.id.rvClassItems, 0, R.id.divItem);
        // The lesson list is waited on only after a class is picked, so it is filled for that
        // class.
        count(assign, R.id.rvLessonItems, 1);
        HomeTest.click(rootOf(assign), R.id.rvLessonItems, 0, R.id.divItem);
        ((EditText) assign.findViewById(R.id.editWorkDesc)).setText("临写点与钩各一行");
        assign.findViewById(R.id.btnSave).performClick();
        AppRun.await(assign::isFinishing);
        // back passes the save screen's result to the list, after which the count waits for a
        // second row.
        back(assigned, assign);
        count(assigned, R.id.rvItems, 2);

        as("13900000001");
        main.findViewById(R.id.rbTabMe).performClick();
        // After the switch to the student, the wait on the Me tab's money text makes sure its data
        // has loaded before the work menu is clicked.
        AppRun.await(() -> AppRun.texts(rootOf(main)).contains("¥100.00元"));
        main.findViewById(R.id.divMenuTrainWork).performClick();
        TrainWorkActivity<?> todo = AppRun.next(main, TrainWorkActivity.class);
        count(todo, R.id.rvItems, 1);
        // The single pending row must carry the description the teacher typed, which links the two
        // halves of the test.
        assertTrue(AppRun.texts(rootOf(todo)).contains("临写点与钩各一行"));
        HomeTest.click(rootOf(todo), R.id.rvItems, 0, R.id.btnAction);
        TrainWorkUploadActivity upload = AppRun.next(todo, TrainWorkUploadActivity.class);
        upload.findViewById(R.id.divUploadAdd).performClick();
        // Item 1 of the add dialog is the choice that starts an activity for a picture;
        // performItemClick with a null view still reaches the list's listener.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        // No real picker runs under Robolectric, so the picker intent is taken off the queue and
        // answered by hand below.
        Intent pick = shadowOf(upload).getNextStartedActivity();
        File photo = new File(upload.getCacheDir(), "work.png");
        // The fixture path is relative to the working directory the tests run in; REPLACE_EXISTING
        // stops a work.png left from an earlier run from making Files.copy throw.
        Files.copy(new File("stubs/server/files/hw/img/work1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result carries a file: Uri of the copy as its data, the place a picker's answer puts
        // the chosen picture.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload button becomes visible only once the picked picture is in place, so the click
        // waits for it.
        AppRun.await(() -> upload.findViewById(R.id.btnUpload).getVisibility() == View.VISIBLE);
        upload.findViewById(R.id.btnUpload).performClick();
        confirm();
        AppRun.await(upload::isFinishing);
        back(todo, upload);
        count(todo, R.id.rvItems, 2);
        assertTrue(AppRun.texts(rootOf(todo)).contains("待批改"));
        // The handed-in work for lesson 2 moves to stateId 2 with a submit date set; get(0) throws
        // if no row matches.
        JsonObject work = rows("TrainClassWork", "userId", "1", "lessonId", "2").get(0);
        assertEquals(2, Tables.number(work, "stateId"));
        assertFalse(Tables.text(work, "submitDate").isEmpty());
    }

    @Test
    public void teacherCorrectsWithAMarkedPictureAndAVoiceNoteAndTheStudentViewsIt() throws Exception {
        as("13900000002");
        TrainWorkActivity<?> works = module(2, TrainWorkActivity.class);
        // The second filter tab must list exactly one work, and its action button opens the
        // correcting screen.
        works.findViewById(R.id.btnWorkType2).performClick();
        count(works, R.id.rvItems, 1);
        HomeTest.click(rootOf(works), R.id.rvItems, 0, R.id.btnAction);
        TrainWorkCorrectActivity correct = AppRun.next(works, TrainWorkCorrectActivity.class);
        // The correcting screen brings the handed-in picture into a local file. File.length is 0
        // while the file is missing as well as while it is empty, so editing starts only once some
        // bytes are there.
        AppRun.await(() -> new File(Utils.toFileName("/hw/img/work1.png")).length() > 0);
        correct.findViewById(R.id.btnEditImage).performClick();
        PictureEditActivity edit = AppRun.next(correct, PictureEditActivity.class);
        View ivEdit = edit.findViewById(R.id.ivEdit);
        edit.findViewById(R.id.rbDraw).performClick();
        // With draw mode chosen, a down at (10,10) and an up at (50,60) sharing one timestamp make
        // a single stroke for the editor to save.
        long t = SystemClock.uptimeMillis();
        ivEdit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ivEdit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 60, 0));
        edit.findViewById(R.id.btnSave).performClick();
        AppRun.await(edit::isFinishing);
        back(correct, edit);

        correct.findViewById(R.id.btnAudioRecord).performClick();
        Intent audio = shadowOf(correct).getNextStartedActivity();
        // Robolectric does not launch started activities, so the recorder is built by hand from
        // the captured intent.
        MediaAudioActivity recorder = Robolectric.buildActivity(MediaAudioActivity.class, audio).setup().get();
        recorder.findViewById(R.id.btnCapture).performClick();
        recorder.findViewById(R.id.btnCapture).performClick();
        // The recorder's output path comes from the fileName extra; three bytes are written there
        // so the file exists with content when OK is pressed.
        Files.write(new File(audio.getStringExtra("fileName")).toPath(), new byte[]{1, 2, 3});
        recorder.findViewById(R.id.btnOK).performClick();
        back(correct, recorder);
        // The play icon becomes visible once the note is attached, and the comment is typed only
        // after that.
        AppRun.await(() -> correct.findViewById(R.id.ivAudioPlay).getVisibility() == View.VISIBLE);
        ((EditText) correct.findViewById(R.id.editWorkComments)).setText("笔画有力，注意收笔");
        correct.findViewById(R.id.btnCorrectWork).performClick();
        confirm();
        AppRun.await(correct::isFinishing);
        // Work 1 must end in stateId 3, with the marked picture stored under that work's own
        // server folder and the voice note saved as a .3gp file.
        JsonObject work = rows("TrainClassWork", "id", "1").get(0);
        assertEquals(3, Tables.number(work, "stateId"));
        assertTrue(Tables.text(work, "correctContent").startsWith("/hw/TrainClassWork/1/"));
        assertTrue(Tables.text(work, "correctVoice").endsWith(".3gp"));

        as("13900000001");
        TrainWorkActivity<?> mine = module(2, TrainWorkActivity.class);
        // The student filters with the third tab, opens the single work there and must see the
        // comment text and the audio player.
        mine.findViewById(R.id.btnWorkType3).performClick();
        count(mine, R.id.rvItems, 1);
        HomeTest.click(rootOf(mine), R.id.rvItems, 0, R.id.divItem);
        TrainWorkViewActivity view = AppRun.next(mine, TrainWorkViewActivity.class);
        assertTrue(AppRun.texts(rootOf(view)).contains("评语：笔画有力，注意收笔"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.divAudioPlay).getVisibility());
    }

    @Test
    public void teacherCommentsOnAStudentAndEachSideSeesTheComments() throws Exception {
        as("13900000002");
        TrainCommentActivity given = moduleClass(3, TrainCommentActivity.class);
        count(given, R.id.rvItems, 1);
        given.findViewById(R.id.btnAddComment).performClick();
        TrainCommentEditActivity edit = AppRun.next(given, TrainCommentEditActivity.class);
        // The student-name field is enabled only after the class's students arrive, so it is
        // waited on before the click.
        AppRun.await(() -> edit.findViewById(R.id.divStudentName).isEnabled());
        edit.findViewById(R.id.divStudentName).performClick();
        // Item 0 of the dialog picks the first student; a null view is enough for the list's click
        // listener.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ((EditText) edit.findViewById(R.id.editScore)).setText("5");
        ((EditText) edit.findViewById(R.id.editComments)).setText("结字端正，进步明显。");
        edit.findViewById(R.id.btnSubmitComment).performClick();
        confirm();
        AppRun.await(edit::isFinishing);
        back(given, edit);
        // Once the result is handed back, the list of comments given grows from one to two.
        count(given, R.id.rvItems, 2);
        given.findViewById(R.id.btnCommentType2).performClick();
        // The second tab shows the other list, and the wait is for a comment that is already in
        // the data.
        AppRun.await(() -> AppRun.texts(rootOf(given)).contains("王老师讲解细致"));

        as("13900000001");
        TrainCommentActivity mine = moduleClass(3, TrainCommentActivity.class);
        count(mine, R.id.rvItems, 1);
        mine.findViewById(R.id.btnCommentType2).performClick();
        // The student sees one comment on the first tab and two on the second, one of them the
        // teacher's new text.
        count(mine, R.id.rvItems, 2);
        assertTrue(AppRun.texts(rootOf(mine)).contains("结字端正，进步明显。"));
        assertTrue(AppRun.texts(rootOf(mine)).contains("王羲平老师"));
    }

    @Test
    public void rewardCardsNotExchangedAndRegisteringForAClass() throws Exception {
        TrainRewardActivity rewards = module(4, TrainRewardActivity.class);
        count(rewards, R.id.rvItems, 2);
        assertTrue(AppRun.texts(rootOf(rewards)).contains("全勤奖"));
        // The list holds two cards: one known title must be shown and another must not.
        assertFalse(AppRun.texts(rootOf(rewards)).contains("进步奖"));

        // A second home page is started for its class list, where one class is offered to the
        // student.
        TrainHomeActivity home = AppRun.start(TrainHomeActivity.class, null);
        count(home, R.id.rvItems, 1);
        HomeTest.click(rootOf(home), R.id.rvItems, 0, R.id.divItem);
        TrainStudentActivity student = AppRun.next(home, TrainStudentActivity.class);
        // The wait is on the lesson-count text, which arrives with the class details, so the fee
        // is already shown when it is checked.
        AppRun.await(() -> AppRun.texts(rootOf(student)).contains("共2节课次"));
        assertTrue(AppRun.texts(rootOf(student)).contains("¥200.00元"));
        student.findViewById(R.id.btnStudent).performClick();
        confirm();
        AppRun.await(() -> AppRun.texts(rootOf(student)).contains("已报名，待缴费"));
        // Registering adds a TrainClassStudent row for class 2 with stateId 1, shown on screen as
        // registered and waiting for payment.
        assertEquals(1, rows("TrainClassStudent", "userId", "1", "classId", "2", "stateId", "1").size());
    }

    /** 奖励 → 兑换: the listed cards (10 + 20) are confirmed, marked exchanged and left out of the list; then there is none to exchange. */
    @Test
    public void exchangeTheListedRewardCards() throws Exception {
        TrainRewardActivity rewards = module(4, TrainRewardActivity.class);
        count(rewards, R.id.rvItems, 2);
        rewards.findViewById(R.id.btnExchange).performClick();
        // The confirm text carries the card count and the sum of their values, 10 + 20 = 30, each
        // on its own line.
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定兑换这2张奖励卡片吗？\n30\n"));
        confirm();
        // Exchanged cards drop out of the list, so it waits for zero rows.
        count(rewards, R.id.rvItems, 0);
        // Three exchanged cards for user 1: the two just confirmed plus one already exchanged
        // before.
        assertEquals(3, rows("TrainRewardCard", "userId", "1", "exchangeState", "1").size());
        rewards.findViewById(R.id.btnExchange).performClick();
        // A second press, with nothing left, shows a message in place of a confirm.
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("暂无可兑换的奖励卡片"));
    }

    /** 评价 → a new comment → 历史评价 opens the class's comment list. */
    @Test
    public void commentHistoryOpensFromANewComment() throws Exception {
        TrainCommentActivity comments = moduleClass(3, TrainCommentActivity.class);
        count(comments, R.id.rvItems, 1);
        comments.findViewById(R.id.btnAddComment).performClick();
        TrainCommentEditActivity edit = AppRun.next(comments, TrainCommentEditActivity.class);
        edit.findViewById(R.id.btnCommentsHistory).performClick();
        // The history screen is taken from the edit screen's own started activities, not from the
        // first comment list.
        TrainCommentActivity history = AppRun.next(edit, TrainCommentActivity.class);
        // Still logged in as the student, the history holds the single existing comment.
        count(history, R.id.rvItems, 1);
        assertTrue(AppRun.texts(rootOf(history)).contains("王老师讲解细致"));
    }
}
