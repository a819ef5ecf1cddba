/*
 * Form for writing one comment on a training class, whose target depends on the role: a teacher
 * picks a student from the class roster, while a student comments on the class's teacher. onCreate
 * reads the user from shared preferences and the class from extras, fills the teacher and student
 * ids and the type for the role, and starts loadStudents for teachers. Submitting runs
 * doSubmitComment's checks, then a confirmation dialog, then submitComment's POST. A parsed reply
 * is returned to the caller as RESULT_OK with a "trainComment" extra and the screen closes; any
 * other outcome shows a failure alert.
 */
package com.lordedex.hwas.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.DialogAdapter;
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.entity.TrainClassComment;
import com.lordedex.hwas.entity.TrainClassStudent;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrainCommentEditActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = TrainCommentEditActivity.class.getSimpleName();

	private Toolbar mToolbar;
	private TextView tvActivityTitle;
	private Button btnCommentsHistory;
	private FrameLayout divStudentName;
	private TextView tvStudentName;
	private EditText editScore;
	private EditText editComments;
	private Button btnSubmitComment;

	private int mColor = 16645629;
	private int mAlpha = 0;

	private SharedPreferences pref;

	private int isTeacher = 0;
	private int userId = 0;
	private String userName = "";
	private int lessonId = 0;
	private int studentId = 0;
	private String studentName = "";
	private int teacherId = 0;
	private String teacherName = "";
	/**
	 * Set in onCreate to 1 for a teacher and 2 for a student, matching the tab type ids that
	 * TrainCommentActivity queries.
	 */
	private int typeId = 0;
	private String typeName = "";
	/**
	 * Sent unchanged with every submission.
	 */
	private int actionTypeId = 3;
	/**
	 * Holds the validated, rounded score in the range 0 to 5, set just before confirmation.
	 */
	private int score = 0;
	private String comments = "";

	private TrainClass trainClass = null;
	/**
	 * Class roster for the student picker; it stays null until loadStudents gets a response.
	 */
	private List<TrainClassStudent> students = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_train_comment_edit);

			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);

			tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
			btnCommentsHistory = (Button) findViewById(R.id.btnCommentsHistory);
			divStudentName = (FrameLayout) findViewById(R.id.divStudentName);
			tvStudentName = (TextView) findViewById(R.id.tvStudentName);
			editScore = (EditText) findViewById(R.id.editScore);
			editComments = (EditText) findViewById(R.id.editComments);
			btnSubmitComment = (Button) findViewById(R.id.btnSubmitComment);

			// The picker gets its listener for both roles but is made visible only for teachers.
			divStudentName.setOnClickListener(this);

			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			userId = pref.getInt(Const.KEY_USER_ID, 0);
			userName = pref.getString(Const.KEY_USER_NAME, "");
			isTeacher = pref.getInt(Const.KEY_IS_TEACHER, 0);

			Bundle extras = getIntent().getExtras();
			lessonId = extras.getInt("lessonId", 0);
			trainClass = (TrainClass) extras.getSerializable("trainClass");

			// Without a signed-in user and a class, the history and submit buttons get no
			// listeners, so the form cannot be submitted.
			if (userId > 0) {
				if (trainClass != null) {
					btnCommentsHistory.setOnClickListener(this);
					btnSubmitComment.setOnClickListener(this);

					if (isTeacher == 1) {
						teacherId = userId;
						teacherName = userName;
						// The student starts empty; doSubmitComment refuses a teacher's submission
						// until selectStudent fills both id and name.
						studentId = 0;
						studentName = "";
						typeId = 1;
						typeName = "老师评价学生";
						tvActivityTitle.setText("评价学生");
						editComments.setHint("请输入对学生的评价");
						divStudentName.setVisibility(View.VISIBLE);
						loadStudents();
					} else {
						// A student's comment always targets the class's own teacher, so no picker
						// is needed.
						teacherId = trainClass.getTeacherId();
						teacherName = trainClass.getTeacherName();
						studentId = userId;
						studentName = userName;
						typeId = 2;
						typeName = "学生评价老师";
						tvActivityTitle.setText("评价老师");
						editComments.setHint("请输入对老师的评价");
						divStudentName.setVisibility(View.GONE);
					}
				}
			}

		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(activity, mColor, mAlpha);
		StatusBarUtil.setLightMode(activity);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btnCommentsHistory: {
				showCommentsHistory();
				break;
			}
			case R.id.divStudentName: {
				selectStudent();
				break;
			}
			case R.id.btnSubmitComment: {
				doSubmitComment();
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	private void loadStudents() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("classId", String.valueOf(trainClass.getId())));

		// Disabled until a parsed response or a request error re-enables it, so the picker cannot
		// open before students is set.
		divStudentName.setEnabled(false);
		HttpUtil.doPost(activity, "", "/hw/trainClassStudentService/findWithStateName.action", list, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					if (!Utils.isEmpty(response)) {
						Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						students = gson.fromJson(response, new TypeToken<List<TrainClassStudent>>() {
						}.getType());
					}

					// An empty response still yields an empty, non-null roster.
					if (students == null) {
						students = new ArrayList<TrainClassStudent>();
					}
					divStudentName.setEnabled(true);
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
				}
			}

			@Override
			public void onError(Exception ex) {
				LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
				divStudentName.setEnabled(true);
			}
		});
	}

	private void selectStudent() {
		// The adapter reads each student's "userName" property for the row title, and the dialog's
		// which index goes straight into students, so both must refer to the same list.
		DialogAdapter adapter = new DialogAdapter<TrainClassStudent>(activity, R.layout.item_dialog_select, R.id.tvTitle, students, "userName");

		DialogUtils.select(activity, adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					TrainClassStudent student = students.get(which);
					// Picking a row overwrites both the id and the name, which doSubmitComment
					// checks together.
					if (student != null) {
						studentId = student.getUserId();
						studentName = student.getUserName();
						tvStudentName.setText(studentName);
					}
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
				}
			}
		}, 80, true);
	}

	/**
	 * Opens the class's comment list with the extras it reads.
	 */
	private void showCommentsHistory() {
		Intent intent = new Intent(activity, TrainCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("trainClass", trainClass);
		bundle.putInt("classId", trainClass.getId());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void doSubmitComment() {
		// Checks run in the order student, comment text, score, and stop at the first failure with
		// an alert.
		if (isTeacher == 1 && (studentId <= 0 || Utils.isEmpty(studentName))) {
			DialogUtils.alert(activity, "提示", "学生不能为空");
			return;
		}

		comments = editComments.getText().toString();
		if (Utils.isEmpty(comments)) {
			DialogUtils.alert(activity, "提示", "评价不能为空");
			return;
		}

		String s = editScore.getText().toString();
		if(Utils.isEmpty(s)) {
			DialogUtils.alert(activity, "提示", "评分不能为空");
			return;
		}
		
		// Non-numeric text throws NumberFormatException here, which lands in onClick's catch and
		// is only logged. The value is rounded half up: "4.4" gives 4, "4.5" gives 5, "5.5" gives
		// 6 and is rejected, and "-0.4" gives 0 and is accepted.
		double db = Double.parseDouble(s);
		int i = (int)Math.round(db);
		
		if (i < 0) {
			DialogUtils.alert(activity, "提示", "评分太低了（不能小于零）。");
			return;
		}
		if (i > 5) {
			DialogUtils.alert(activity, "提示", "评分太高了（最高5分）。");
			return;
		}
		score = i;

		// Nothing is posted until the user confirms; the dialog's click calls submitComment.
		DialogUtils.confirmWithCancel(activity, "确认", "确定提交评价吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					submitComment();
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
				}
			}
		});
	}

	private void submitComment() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Posts every field of the comment: class, lesson, type, both parties, text, score and
		// actionTypeId, with id always sent as 0.
		list.add(new BasicNameValuePair("id", "0"));
		list.add(new BasicNameValuePair("classId", String.valueOf(trainClass.getId())));
		list.add(new BasicNameValuePair("className", trainClass.getName()));
		list.add(new BasicNameValuePair("lessonId", String.valueOf(lessonId)));

		list.add(new BasicNameValuePair("typeId", String.valueOf(typeId)));
		list.add(new BasicNameValuePair("typeName", typeName));

		list.add(new BasicNameValuePair("studentId", String.valueOf(studentId)));
		list.add(new BasicNameValuePair("studentName", studentName));
		list.add(new BasicNameValuePair("teacherId", String.valueOf(teacherId)));
		list.add(new BasicNameValuePair("teacherName", teacherName));

		list.add(new BasicNameValuePair("comments", comments));
		list.add(new BasicNameValuePair(
				"score", String.valueOf(score)));

		list.add(new BasicNameValuePair("actionTypeId", String.valueOf(actionTypeId)));

		HttpUtil.doPost(activity, "提交中", "/hw/trainClassCommentService/set.action", list, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					// The reply must parse to a comment object; an empty response or a null parse
					// falls through to the failure alert.
					if (!Utils.isEmpty(response)) {
						Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						TrainClassComment trainComment = gson.fromJson(response, TrainClassComment.class);
						if (trainComment != null) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("trainComment", trainComment);
							intent.putExtras(bundle);
							// TrainCommentActivity reloads its first tab only for RESULT_OK with
							// non-null extras, which this bundle provides.
							setResult(Activity.RESULT_OK, intent);
							finish();
							return;
						}
					}
					DialogUtils.alert(activity, "提交失败");
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
					DialogUtils.alert(activity, "提交失败");
				}
			}

			@Override
			public void onError(Exception ex) {
				LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
				DialogUtils.alert(activity, "提交失败");
			}
		});
	}
}
