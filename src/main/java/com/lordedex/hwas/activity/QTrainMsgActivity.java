/*
 * Runs one lesson's chat room in online training: it shows the lesson's message list, sends text
 * or uploaded media messages, and opens or plays each message's attached file. onCreate reads the
 * class and lesson from the launching Intent, binds the list adapter and then loads users and
 * history over HTTP. Sent messages are posted to the server, and the echoed record is appended to
 * msgs. The same list feeds audioMsgs, which drives the play state of voice messages and chains
 * them back to back. selectedMsg and audioPlayer are the shared playback state.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.TrainMsgAdapter;
import com.lordedex.hwas.entity.PageInfoMsg;
import com.lordedex.hwas.entity.TrainClass;
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.entity.TrainLessonMsg;
import com.lordedex.hwas.entity.User;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 在线培训消息发送接收
 */
public class QTrainMsgActivity extends MediaUploadActivity implements View.OnClickListener,
		MediaUploadListener {

	private static final String TAG = QTrainMsgActivity.class.getSimpleName();

	//功能菜单
	private static final int MENU_SELECT = 0x2A96;

	//菜单项
	private static final String MENU_CAPTURE_PICTURE = "拍照";
	private static final String MENU_CAPTURE_AUDIO = "录音";
	private static final String MENU_CAPTURE_VIDEO = "录像";
	private static final String MENU_SELECT_PICTURE = "选图片";
	private static final String MENU_SELECT_VIDEO = "选视频";
	private static final String MENU_SELECT_AUDIO = "选音频";
	/**
	 * Static, so all instances share it; onCreate rebuilds it on each launch, with six entries for
	 * a teacher and three otherwise.
	 */
	private static String[] menus;

	//标题栏
	private Toolbar mToolbar;
	/**
	 * Status bar color and alpha that setStatusBar applies.
	 */
	private int mColor = 0xfdfdfd;
	private int mAlpha = 0;
	private TextView tvActivityTitle;

	//列表
	private RecyclerView rvItems;

	//发送
	private LinearLayout divSendBar;
	private EditText editContent;
	private Button btnSend;

	/**
	 * Holds the teacher flag and the per-file download times that downloadFile compares against.
	 */
	private SharedPreferences pref;
	private int userId = 0;
	private int classId = 0;
	private int lessonId = 0;
	private String title = "";
	private String action = "";
	private TrainClass trainClass = null;
	private TrainClassLesson trainLesson = null;

	private int lessonOrder = 0;
	private String lessonTitle = "";
	private String lessonDesc = "";
	/**
	 * Lookup of users by their TIM user id; filled in loadPageInfo only for users whose TIM id is
	 * not empty.
	 */
	private Hashtable<String, User> timUserIds = new Hashtable<String, User>();
	/**
	 * Lookup of users by numeric id; a later user with the same id replaces the earlier entry.
	 */
	private Hashtable<Integer, User> userIds = new Hashtable<Integer, User>();
	private List<User> users = new ArrayList<User>();
	/**
	 * The adapter's backing list; it only grows, by appending loaded history and each confirmed
	 * sent message at the end.
	 */
	private List<TrainLessonMsg> msgs =  new ArrayList<TrainLessonMsg>();
	/**
	 * Subset of msgs with typeId 4, in list order; it is rebuilt by makeAudioMsgs and walked by
	 * playNextAudio for continuous playback.
	 */
	private List<TrainLessonMsg> audioMsgs =  new ArrayList<TrainLessonMsg>();
	private TrainMsgAdapter adapter = null;

	/**
	 * The message last tapped or auto-advanced to; stop and next-track logic locate it in msgs and
	 * audioMsgs by equality.
	 */
	private TrainLessonMsg selectedMsg = null;
	/**
	 * Highest message id seen so far, kept up to date by makeTimeInterval.
	 */
	private long recentMsgId = 0;
	/**
	 * Send time in epoch millis of the last message processed by makeTimeInterval; it starts at 0,
	 * so the first message's interval is its full epoch time.
	 */
	private long recentSendTime = 0;
	private int isTeacher = 0;
	private int teacherId = 0;
	private String timGroupId = "";

	//消息
	private static final int NEW_MSG = 0x2A95;
	/**
	 * Created on the thread that builds the activity. Work posted here runs in a later pass of
	 * that thread's loop, not inside the caller. Exceptions are logged so that one bad message
	 * does not stop later ones.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case NEW_MSG:
						newMsg();
						break;
					case MENU_SELECT:
						String menuName = msg.obj.toString();
						menuSelect(menuName);
						break;
				}
			} catch (Exception ex) {
				LogUtil.log(TAG, ex.getMessage(), ex);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Wraps data in a pooled Message and queues it; MENU_SELECT expects data to be the chosen menu
	 * label.
	 */
	private void sendMessage(int id, Object data) {
		Message message = Message.obtain();
		message.what = id;
		message.obj = data;
		msgHandler.sendMessage(message);
	}

	private void sendMessage(int id) {
		Message message = Message.obtain();
		message.what = id;
		msgHandler.sendMessage(message);
	}

	/**
	 * Replaced by a fresh instance on every start and set to null by stopPlayAudio, so any code
	 * using it must check for null.
	 */
	private MediaPlayer audioPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If userId, classId or trainClass is missing, setup stops after reading extras: no
		// adapter, no send listener and no network load.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_qtrain_msg);
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);

			tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
			rvItems = (RecyclerView) findViewById(R.id.rvItems);
			divSendBar = (LinearLayout) findViewById(R.id.divSendBar);
			editContent = (EditText) findViewById(R.id.editContent);
			btnSend = (Button) findViewById(R.id.btnSend);

			//菜单选项
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			// Defaults to 0, meaning a non-teacher, when the key was never stored.
			isTeacher = pref.getInt(Const.KEY_IS_TEACHER, 0);
			if (isTeacher == 1) {
				menus = new String[]{MENU_CAPTURE_PICTURE, MENU_CAPTURE_AUDIO, MENU_CAPTURE_VIDEO, MENU_SELECT_PICTURE, MENU_SELECT_VIDEO, MENU_SELECT_AUDIO};
			} else {
				menus = new String[]{MENU_CAPTURE_PICTURE, MENU_CAPTURE_AUDIO, MENU_SELECT_PICTURE};
			}
			//上一页参数
			Bundle extras = getIntent().getExtras();
			userId = extras.getInt("userId", 0);
			classId = extras.getInt("classId", 0);
			lessonId = extras.getInt("lessonId", 0);
			timGroupId = extras.getString("timGroupId", "");
			title = extras.getString("title", "在线学习");
			tvActivityTitle.setText(title);
			action = extras.getString("action", "room_look");//room_look查看当前课堂
			trainClass = (TrainClass) extras.getSerializable("trainClass");
			// Both ids must be positive and the class must be present before anything that depends
			// on them is wired up.
			if (userId > 0 && classId > 0 && trainClass != null) {
				teacherId = trainClass.getTeacherId();
				trainLesson = (TrainClassLesson) extras.getSerializable("trainLesson");
				//章节参数
				if (trainLesson != null) {
					lessonOrder = trainLesson.getLessonOrder();
					lessonTitle = trainLesson.getTitle();
					lessonDesc = trainLesson.getDescription();
				}

				//用于图片选择器
				mediaUploadParams.setParams(userId, Const.IMG_CACHE_ENTITY, Const.IMG_CACHE_FIELD, 0);
				//子类是否要裁图
				mediaUploadParams.setParams(Const.PICTURE_CAN_CROP, false, false, 3, 4, 480, 640);
				//接收回调
				mediaUploadListener = this;

				//音频播放器
				audioPlayer = new MediaPlayer();

				//发送栏
				editContent.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						try {
							String content = editContent.getText().toString();
							if (content.length() == 0) {
								// An empty box shows "…" instead of "发送", and pressing it then
								// opens the media menu; with text it sends the text.
								btnSend.setText("…");
							} else {
								btnSend.setText("发送");
							}
						} catch (Exception ex) {
							LogUtil.log(TAG, ex.getMessage());
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				// The adapter must exist before loadPageInfo, because its response handler calls
				// adapter.notifyDataSetChanged.
				bindAdapters();
				//信息
				openRoom();
				//发送按钮
				btnSend.setOnClickListener(this);
				//页头信息
				loadPageInfo();
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops playback, releases the player and clears every voice message's playing flag before
		// the adapter drops its data.
		super.onDestroy();
		try {
			//停止音频
			stopPlayAudio();
			if (adapter != null) {
				//释放消息数据
				adapter.clearEx();
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage());
		}
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(activity, mColor, mAlpha);
		StatusBarUtil.setLightMode(activity);
	}

	@Override
	public void onClick(View v) {
		try {
			// The content is trimmed here, but the text watcher checks the untrimmed length.
			// Whitespace-only input therefore shows the send label, yet pressing the button opens
			// the media menu.
			if (v.getId() == R.id.btnSend) {
				String content = editContent.getText().toString().trim();
				if (Utils.isEmpty(content)) {
					//无文字时弹出菜单
					showMenu();
				} else {
					saveMsg(1, "", content, "", "");
				}
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage());
		}
	}

	@Override
	public void onMediaUploadFinish(String title, String data) {
		try {
			int typeId = 0;
			// Action ids map to message types. CAPTURE_PICTURE and SELECT_PICTURE are pictures
			// (type 2), CAPTURE_VIDEO and SELECT_VIDEO are videos (type 3), and CAPTURE_AUDIO and
			// SELECT_AUDIO are audio (type 4). Any other id sends type 0.
			if (mediaActionId == CAPTURE_PICTURE || mediaActionId == SELECT_PICTURE) {
				typeId = 2;//图片
			} else if (mediaActionId == CAPTURE_VIDEO || mediaActionId == SELECT_VIDEO) {
				typeId = 3;//视频
			} else if (mediaActionId == CAPTURE_AUDIO || mediaActionId == SELECT_AUDIO) {
				typeId = 4;//音频
			}
			// The uploaded data string becomes the message content, while typeName, url and code
			// are empty.
			saveMsg(typeId, "", data, "", "");
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage());
		}
	}

	@Override
	public void onMediaUploadError(String title, String message) {
		try {
			DialogUtils.alert(activity, title, message);
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage());
		}
	}

	//绑定列表
	private void bindAdapters() {
		try {
			// With stack-from-end, a short list sits at the bottom of the view, as chat messages
			// do.
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
			layoutManager.setSmoothScrollbarEnabled(true);
			layoutManager.setStackFromEnd(true);//列表从底部开始展示
			rvItems.setLayoutManager(layoutManager);
			adapter = new TrainMsgAdapter(activity, userId, R.layout.item_train_msg, msgs, 0, 0, false);
			adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					try {
						// Taps outside the list bounds are ignored, which guards against stale
						// positions.
						if (position >= 0 && position < msgs.size()) {
							if (audioPlayer != null && selectedMsg != null) {
								if (selectedMsg.isAudioPlaying()) {
									//停止正在播放的语音，点的是同一条则不再启播
									stopPlayAudio();
									// Tapping the message that is already playing acts as a stop
									// toggle; tapping another message stops the current one and
									// goes on to handle the new tap.
									if (msgs.indexOf(selectedMsg) == position) {
										return;
									}
								}
							}
							selectedMsg = msgs.get(position);
							if (selectedMsg != null) {
								int typeId = selectedMsg.getTypeId();
								// Only typeIds 2 to 5 carry a file; other types, such as text (1),
								// do nothing on tap.
								if (typeId >= 2 && typeId <= 5) {
									String contentKey = selectedMsg.getContent();
									Date lastModified = selectedMsg.getLastModified();
									// The content key must be non-empty and a last-modified date
									// present, because both are needed to build the file name and
									// decide whether to download.
									if (Utils.isEmpty(contentKey) == false && lastModified != null) {
										String fileName = Utils.toFileName(contentKey);
										if (typeId == 2) {
											//图片
											showImageActivity(fileName);
										} else if (typeId == 3) {
											//视频
											showVideoActivity(contentKey, lastModified);
										} else if (typeId == 4) {
											if (selectedMsg.isAudioPlaying()) {
												//播放中停止
												stopPlayAudio();
											} else {
												//查下载，显示或播放
												downloadFile(contentKey, lastModified, typeId);
											}
										} else {
											//其他查下载，显示或打开操作
											downloadFile(contentKey, lastModified, typeId);
										}
									}
								}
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

	//进入房间
	private void openRoom() {
		//看课时隐藏发送栏
		if (action.equals("room_look")) {
			divSendBar.setVisibility(View.GONE);
		}
	}

	//离开房间
	private void closeRoom() {
	}

	//时间间隔处理
	private void makeTimeInterval(List<TrainLessonMsg> list) {
		// Each message's interval is measured from the one before it, and the chain carries across
		// calls. Example: with recentSendTime at 1000 and messages sent at 1500 and 4000, the
		// intervals become 500 and 2500, and recentSendTime ends at 4000.
		if (list != null && list.size() > 0) {
			long id;
			Date sendTime;
			for (int i = 0; i < list.size(); i++) {
				TrainLessonMsg msg = list.get(i);
				id = msg.getId();
				sendTime = msg.getSendTime();//datetime类型
				if (id > recentMsgId) {
					this.recentMsgId = id;
				}
				msg.setTimeInterval(sendTime.getTime() - recentSendTime);
				recentSendTime = sendTime.getTime();
			}
		}
	}

	//加载页信息
	private void loadPageInfo() {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("clientTypeId", Const.CLIENT_TYPE_ID));
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("classId", String.valueOf(classId)));
		params.add(new BasicNameValuePair("lessonId", String.valueOf(lessonId)));
		String url = "/hw/appPageService/getInfoMsg.action";
		// The server returns the page's users and message history as one JSON object, with dates
		// in Const.DATETIME_FORMAT.
		HttpUtil.doPost(activity, "", url, params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					if (Utils.isEmpty(response) == false) {
						Gson gson = new GsonBuilder()
								.setDateFormat(Const.DATETIME_FORMAT)
								.create();
						PageInfoMsg pageInfo = gson.fromJson(
								response,
								new TypeToken<PageInfoMsg>() {
								}.getType()
						);
						if (pageInfo != null) {
							List<User> userList = pageInfo.getUsers();
							if (userList != null && userList.size() > 0) {
								users.addAll(userList);//所有用户
								// This loops over the whole users list, not just the new batch, so
								// earlier users are re-put into both maps and overwrite their
								// entries.
								for (User user : users) {
									// This local userId hides the field of the same name inside
									// the loop.
									int userId = user.getId();
									String timUserId = user.getTimUserId();
									userIds.put(userId, user);
									if (Utils.isEmpty(timUserId) == false) {
										timUserIds.put(timUserId, user);
									}
								}
							}
							List<TrainLessonMsg> msgList = pageInfo.getMsgs();
							if (msgList != null && msgList.size() > 0) {
								//补充计算时间间隔，当前最后消息时间为下一个计算的开始时间
								makeTimeInterval(msgList);
								// Intervals are computed before the history is appended, so the
								// chain continues from any messages already shown.
								msgs.addAll(msgList);
								//筛选出音频消息
								makeAudioMsgs();
								// The adapter wraps msgs, so a single full refresh after the
								// append is enough.
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (Exception ex) {
					LogUtil.log(TAG, ex.getMessage(), ex);
				}
			}

			@Override
			public void onError(Exception e) {
				LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
			}
		});
	}

	//发送消息，保存到云
	private void saveMsg(final int typeId, final String typeName, final String content, final String url, final String code) {
		// Posts the message with id 0 and waits for the server's stored record; the UI changes
		// only once that record parses.
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "0"));
		params.add(new BasicNameValuePair("classId", String.valueOf(classId)));
		params.add(new BasicNameValuePair("lessonId", String.valueOf(lessonId)));
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		params.add(new BasicNameValuePair("typeId", String.valueOf(typeId)));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("url", url));
		params.add(new BasicNameValuePair("code", code));
		String urlPath = "/hw/trainLessonMsgService/set.action";
		HttpUtil.doPost(activity, "", urlPath, params, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				boolean isError = true;
				try {
					if (Utils.isEmpty(response) == false) {
						Gson gson = new GsonBuilder()
								.setDateFormat(Const.DATETIME_FORMAT)
								.create();
						// The response is read as the saved TrainLessonMsg, so its id and send
						// time come from the server, not the device.
						TrainLessonMsg msg = gson.fromJson(response, TrainLessonMsg.class);
						if (msg != null) {
							isError = false;
							//信发
							sendMsg(typeId, typeName, content, url, code);
							//置空对话框
							editContent.setText("");
							// Clearing the input just above also fires the text watcher, which
							// sets the button back to the menu label.
							List<TrainLessonMsg> newMsgs = new ArrayList<TrainLessonMsg>();
							newMsgs.add(msg);
							makeTimeInterval(newMsgs);//补充计算时间间隔，当前最后消息时间为下一个计算的开始时间
							msgs.addAll(newMsgs);
							//筛选出音频消息
							makeAudioMsgs();
							adapter.notifyDataSetChanged();
							// Scrolls to the newly appended message at the end of the list.
							rvItems.scrollToPosition(msgs.size() - 1);
						}
					}
				} catch (Exception ex) {
					isError = true;
					LogUtil.log(TAG, ex.getMessage(), ex);
				}
				//失败提示
				if (isError) {
					// Shown when the response is empty, parses to null or throws while being
					// processed; transport failures go to onError instead.
					DialogUtils.alert(activity, "发送失败");
				}
			}

			@Override
			public void onError(Exception e) {
				// Network or server failure is logged and then reported to the user with its own
				// title.
				LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
				//失败
				DialogUtils.alert(activity, "服务端错误", "发送失败");
			}
		});
	}

	//选择发送什么类型消息，图片、语音、视频
	private void showMenu() {
		// The dialog lists the current menus array, so the choices depend on the teacher flag.
		DialogUtils.selectAtBottom(activity, menus, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Bounds are checked against menus at click time, because the array is static
					// and may have been reassigned.
					if (which >= 0 && which < menus.length) {
						String menuName = menus[which];
						// The label is passed through the handler, and menuSelect then matches on
						// that same string.
						sendMessage(MENU_SELECT, menuName);
					}
				} catch (Exception ex) {
					LogUtil.log(TAG, ex.getMessage());
				}
			}
		});
	}

	//处理选择项
	private void menuSelect(String menuName) {
		// Dispatch is by label text, so each branch must use the same constant that built the
		// menus array.
		if (menuName.equals(MENU_SELECT_PICTURE)) {
			//选取
			selectPicture(menuName, "发送图片消息");
		} else if (menuName.equals(MENU_SELECT_VIDEO)) {
			selectVideo(menuName, "发送视频消息");
		} else if (menuName.equals(MENU_SELECT_AUDIO)) {
			selectAudio(menuName, "发送语音消息");
		} else if (menuName.equals(MENU_CAPTURE_PICTURE)) {
			//拍照
			capturePicture(menuName, "发送图片消息");
		} else if (menuName.equals(MENU_CAPTURE_AUDIO)) {
			//录音
			captureAudio(menuName, "发送语音消息");
		} else if (menuName.equals(MENU_CAPTURE_VIDEO)) {
			//录像
			captureVideo(menuName, "发送视频消息");
		} else {
			// Reached only by a label that matches no branch above.
			DialogUtils.alert(activity, "实现中");
		}
	}

	//发消息
	private void sendMsg(int typeId, String typeName, String content, String url, String code) {
	}

	//收到消息
	private void newMsg() {
	}

	//查看图片
	private void showImageActivity(String fileName) {
		// The image screen receives only the local file name derived from the content key.
		Intent intent = new Intent(activity, TrainImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	//查看视频
	private void showVideoActivity(String contentKey, Date lastModified) {
		// The video screen gets the remote URL, the local file name, the raw key and the
		// modification time in epoch millis.
		String contentUrl = Utils.toUrl(contentKey);
		String fileName = Utils.toFileName(contentKey);
		Intent intent = new Intent(activity, TrainVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		bundle.putString("contentKey", contentKey);
		bundle.putString("contentUrl", contentUrl);
		bundle.putLong("lastModified", lastModified.getTime());
		// Always marked true for videos started from this screen.
		bundle.putBoolean("isCos", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	//筛选目前显示的消息中的音频消息
	private void makeAudioMsgs() {
		// When msgs is empty, audioMsgs is left as it was rather than cleared.
		if (msgs != null && msgs.size() > 0) {
			if (audioMsgs.size() > 0) {
				audioMsgs.clear();
			}
			for (TrainLessonMsg msg : msgs) {
				if (msg.getTypeId() == 4) {
					audioMsgs.add(msg);
				}
			}
		}
	}

	//音频状态更新
	private void setAudioPlaying(boolean isAudioPlaying) {
		//更新消息状态
		if (audioMsgs != null && audioMsgs.size() > 0) {
			// Every voice message is reset first, so at most selectedMsg is marked as playing.
			// When audioMsgs is empty, nothing changes and the adapter is not refreshed.
			for (TrainLessonMsg msg : audioMsgs) {
				msg.setAudioPlaying(false);
			}
			if (selectedMsg != null) {
				selectedMsg.setAudioPlaying(isAudioPlaying);
			}
			// One refresh redraws the play state of every row.
			adapter.notifyDataSetChanged();
		}
	}

	//播放下一个音频
	private void playNextAudio() {
		// Continuous playback depends on selectedMsg still being the message that just finished,
		// since its position in audioMsgs picks the next one.
		if (audioMsgs != null && audioMsgs.size() > 0 && selectedMsg != null) {
			//找到之前选中的音频，下标加加，播放下一个音频
			int index = audioMsgs.indexOf(selectedMsg);
			// The last voice message has no successor, so playback ends there.
			if (index >= 0 && index < audioMsgs.size() - 1) {
				selectedMsg = audioMsgs.get(index + 1);
				int typeId = selectedMsg.getTypeId();
				String contentKey = selectedMsg.getContent();
				Date lastModified = selectedMsg.getLastModified();
				if (Utils.isEmpty(contentKey) == false && lastModified != null) {
					//查下载，显示或播放
					downloadFile(contentKey, lastModified, typeId);
				} else {
					//连续播放
					if (index < audioMsgs.size() - 1) {
						// Skips a voice message with no file: selectedMsg has already moved on, so
						// the next call goes one further. Example: for A, B, C, with A finished
						// and B lacking content, B is skipped and C is downloaded.
						playNextAudio();
					}
				}
			}
		}
	}

	//启播
	private void startPlayAudio(String fileName) {
		try {
			// A missing or empty file name does nothing, so no playing flag is set.
			if (Utils.isEmpty(fileName) == false) {
				File file = new File(fileName);
				if (file.exists()) {
					Uri uri = Uri.fromFile(file);
					// A new player is created for each track; stopPlayAudio releases the previous
					// one and sets it to null.
					audioPlayer = new MediaPlayer();
					audioPlayer.reset();
					audioPlayer.setDataSource(activity, uri);
					audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							try {
								mp.start();
							} catch (Exception ex) {
								LogUtil.log(TAG, ex.getMessage(), ex);
							}
						}
					});
					// When a track ends, the player is released and the flags are cleared, and
					// then the next voice message is started.
					audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							//播放结束
							try {
								stopPlayAudio();
								//连续播放
								playNextAudio();
							} catch (Exception e) {
								LogUtil.log(TAG, e.getMessage(), e);
							}
						}
					});
					// This prepares the player synchronously on the calling thread before the row
					// is marked as playing.
					audioPlayer.prepare();
					//更新消息状态
					setAudioPlaying(true);
				}
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}

	//停播
	private void stopPlayAudio() {
		// Safe to call with no player; it still clears all playing flags through setAudioPlaying.
		if (audioPlayer != null) {
			if (audioPlayer.isPlaying()) {
				audioPlayer.stop();
			}
			audioPlayer.reset();
			// A released player cannot be reused, which is why the field is set to null right
			// after.
			audioPlayer.release();
			audioPlayer = null;
		}
		//更新消息状态
		setAudioPlaying(false);
	}

	//下载文件，typeId为4启播音频，为5用office打开
	private void downloadFile(final String contentKey, final Date lastModified, final int typeId) {
		// The remote URL and the local path both come from the same content key.
		final String contentUrl = Utils.toUrl(contentKey);
		final String fileName = Utils.toFileName(contentKey);
		//查下载
		if (Utils.hasModified(pref, fileName, lastModified)) {
			// Downloads only when Utils.hasModified reports a change for this file against the
			// stored preference; otherwise the local copy is used directly.
			HttpUtil.doDownload(
					activity,
					"下载中",
					contentUrl,
					fileName,
					new HttpUtilListener() {
						@Override
						public void onFinish(String response) {
							try {
								// The stored download time is updated only when the file exists
								// after the download, so a failed download is tried again next
								// time.
								File file = new File(fileName);
								if (file.exists()) {
									//置下载时间
									Utils.setModified(pref, fileName, lastModified);
									// Only voice (4) and other files (5) are acted on here; images
									// and videos are handled before downloadFile is reached.
									if (typeId == 4) {
										startPlayAudio(fileName);
									} else if (typeId == 5) {
										showOtherActivity(fileName);
									}
								}
							} catch (Exception ex) {
								LogUtil.log(TAG, ex.getMessage(), ex);
							}
						}

						@Override
						public void onError(Exception e) {
							LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
						}
					}
			);
		} else {
			// Same dispatch as after a download, applied to the cached file.
			if (typeId == 4) {
				startPlayAudio(fileName);
			} else if (typeId == 5) {
				showOtherActivity(fileName);
			}
		}
	}

	//跳转office应用
	private void showOtherActivity(String fileName) {
		//指定用office打开
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Lets any app that handles the type open the file.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Starts the viewer as a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file is opened by path, with the MIME type of its extension, or any type when the
		// extension is unknown.
		Uri uri = Uri.fromFile(new File(fileName));
		String mimeType = Utils.mimeType(fileName);
		intent.setDataAndType(uri, mimeType);
		startActivity(intent);
	}
}
