/*
 * Plays one training video from a local file whose path, remote key or URL and modification time
 * arrive as intent extras. onCreate reads the extras and, when a file name is given, wires the
 * control buttons and queues a DOWNLOAD_VIDEO message. The handler then calls downloadVideo, which
 * either plays the existing file or fetches it through QCosUtil or HttpUtil, depending on isCos,
 * before handing the path to loadVideo. Once prepared, the player clears the view background at
 * the first rendered frame and restarts itself on completion, so playback loops. Tapping the root
 * layout shows or hides the button bar.
 */
package com.lordedex.hwas.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.QCosUtil;
import com.lordedex.hwas.util.QCosUtilListener;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

import java.io.File;
import java.util.Date;

public class TrainVideoActivity
							extends BaseActivity
							implements View.OnClickListener {
	
	private static final String TAG = "TrainVideoActivity";
	
	/**
	 * Message codes for msgHandler: DOWNLOAD_VIDEO ignores its payload, and LOAD_VIDEO carries the
	 * file path as msg.obj.
	 */
	private static final int DOWNLOAD_VIDEO 	= 10901;
	private static final int LOAD_VIDEO 		= 10902;
	
	private Toolbar mToolbar;
	private TextView tvActivityTitle;
	private FrameLayout divRoot;
	private VideoView videoView;
	
	private LinearLayout divBtnBar;
	private Button btnVideoPlay;
	private Button btnVideoPause;
	private Button btnVideoReplay;
	private Button btnVideoDownload;
	
	private SharedPreferences pref;
	
	/**
	 * Passed unchanged to StatusBarUtil.setColor in setStatusBar.
	 */
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;
	
	/**
	 * Filled from the intent extras in onCreate. fileName is both the download target and the path
	 * given to the VideoView, and an empty fileName disables loading and the playback buttons.
	 */
	private String fileName			= "";
	private String contentKey		= "";
	private String contentUrl		= "";
	private Date lastModified		= null;
	/**
	 * Chooses the download route: true uses QCosUtil with contentKey, false uses HttpUtil with
	 * contentUrl.
	 */
	private boolean isCos			= false;
	
	@SuppressLint("HandlerLeak")
	private Handler msgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case DOWNLOAD_VIDEO:
					downloadVideo();
					break;
					
				case LOAD_VIDEO:
					// LOAD_VIDEO needs a non-null obj; the callers pass the file path.
					loadVideo(msg.obj.toString());
					break;
					
				default:
					break;
				}
			} catch (Exception e) {
				LogUtil.log(TAG, e.getMessage(), e);
			}
			
			super.handleMessage(msg);
		}
	};
	
	private void sendMessage(int what, Object obj) {
		// Message.obtain takes a message from the global pool instead of allocating one per
		// request.
		Message msg = Message.obtain();
		
		msg.what = what;
		msg.obj = obj;
		
		msgHandler.sendMessage(msg);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_train_video);
			
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);
			
			tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
			videoView		= (VideoView) findViewById(R.id.videoView);
			divRoot			= (FrameLayout) findViewById(R.id.divRoot);
			divBtnBar		= (LinearLayout) findViewById(R.id.divBtnBar);
			
			btnVideoPlay 	= (Button) findViewById(R.id.btnVideoPlay);
			btnVideoPause	= (Button) findViewById(R.id.btnVideoPause);
			btnVideoReplay	= (Button) findViewById(R.id.btnVideoReplay);
			btnVideoDownload= (Button) findViewById(R.id.btnVideoDownload);
			
			// Shared with Utils.hasModified and Utils.setModified in downloadVideo.
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					try {
						mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
							@Override
							public boolean onInfo(MediaPlayer mp, int what, int extra) {
								// Drop the placeholder background once the first frame is rendered
								if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
									try {
										videoView.setBackgroundColor(Color.TRANSPARENT);
									} catch (Exception e) {
										LogUtil.log(TAG, e.getMessage());
									}
								}
								return true;
							}
						});
						
						// Loop playback
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								try {
									// start is called only once the player has stopped at the end;
									// after completion it restarts from the beginning, which keeps
									// the video looping.
									if (!mp.isPlaying()) {
										mp.start();
									}
								} catch (Exception e) {
									LogUtil.log(TAG, e.getMessage());
								}
							}
						});
						
					} catch (Exception e) {
						LogUtil.log(TAG, e.getMessage());
					}
				}
			});
			
			divRoot.setOnClickListener(this);
			
			// getExtras returns null when the intent has no extras; the resulting exception is
			// caught below and the screen stays with nothing loaded.
			Bundle bundle = this.getIntent().getExtras();
			
			contentKey	= bundle.getString("contentKey", "");
			contentUrl	= bundle.getString("contentUrl", "");
			fileName	= bundle.getString("fileName", "");
			// A missing lastModified extra falls back to the current time.
			lastModified= new Date(bundle.getLong("lastModified", new Date().getTime()));
			isCos		= bundle.getBoolean("isCos", false);
			
			// Without a file name there is nothing to play, so the playback buttons get no
			// listener and no download starts; tapping the root still toggles the bar.
			if (!Utils.isEmpty(fileName)) {
				btnVideoPlay.setOnClickListener(this);
				btnVideoPause.setOnClickListener(this);
				btnVideoReplay.setOnClickListener(this);
				btnVideoDownload.setOnClickListener(this);
				
				// Posting instead of calling downloadVideo directly lets onCreate finish first;
				// the empty string is not read for this message.
				sendMessage(DOWNLOAD_VIDEO, "");
			}
			
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// suspend is called only while playing; a paused or stopped view is left as it is.
			if(videoView != null && videoView.isPlaying())
			    videoView.suspend();
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}
	
	protected void setStatusBar() {
		StatusBarUtil.setColor(activity, mColor, mAlpha);
		StatusBarUtil.setDarkMode(activity);
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.divRoot:
				// Tapping anywhere on the root flips the bar between GONE and VISIBLE.
				if (divBtnBar.getVisibility() == View.GONE) {
					divBtnBar.setVisibility(View.VISIBLE);
				}else {
					divBtnBar.setVisibility(View.GONE);
				}
				break;
				
			case R.id.btnVideoPlay:
				if (!videoView.isPlaying()) {
					videoView.start();
				}
				break;
				
			case R.id.btnVideoPause:
				if (videoView.isPlaying()) {
					videoView.pause();
				}
				break;
				
			// Replay starts a stopped video or suspends a playing one, and then calls resume in
			// both cases to reopen the current path.
			case R.id.btnVideoReplay:
				if (!videoView.isPlaying()) {
					videoView.start();
				}else {
					videoView.suspend();
				}
				videoView.resume();
				break;
				
			case R.id.btnVideoDownload:
				// Playback is suspended first; downloadVideo then re-checks the file and plays it
				// again.
				if (videoView.isPlaying()) {
					videoView.suspend();
				}
				downloadVideo();
				break;
				
			default:
				break;
			}
			
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}
	
	private void downloadVideo() {
		// Utils.hasModified decides from pref, fileName and lastModified whether the file must be
		// fetched again; false means the local file is played as it is.
		boolean isModified = Utils.hasModified(pref, fileName, lastModified);
		if (!isModified) {
			sendMessage(LOAD_VIDEO, fileName);
			loadVideo(fileName);
		}
		
		if (isModified) {
			// Both branches download into fileName and call Utils.setModified only after checking
			// that the file exists, so a download that produced no file is not recorded in pref.
			if (isCos) {
				QCosUtil.doDownload(activity, "\u52a0\u8f7d\u4e2d", contentKey, fileName, new QCosUtilListener() {
					@Override
					public void onFinish(String result) {
						try {
							if (new File(fileName).exists()) {
								Utils.setModified(pref, fileName, lastModified);
								// The COS callback posts LOAD_VIDEO through msgHandler instead of
								// calling loadVideo itself.
								sendMessage(LOAD_VIDEO, fileName);
							}
						} catch (Exception e) {
							LogUtil.log(TAG, e.getMessage(), e);
							DialogUtils.alert(activity, "\u52a0\u8f7d\u51fa\u9519");
						}
					}

					@Override
					public void onError(Exception e) {
						LogUtil.log(TAG, "\u670d\u52a1\u7aef\u9519\u8bef\uff1a"+e.getMessage(), e);
						DialogUtils.alert(activity, "\u52a0\u8f7d\u5931\u8d25");
					}
				});
			}else {
				HttpUtil.doDownload(activity, "\u52a0\u8f7d\u4e2d", contentUrl, fileName, new HttpUtilListener() {
					@Override
					public void onFinish(String result) {
						try {
							if (new File(fileName).exists()) {
								Utils.setModified(pref, fileName, lastModified);
								// The HTTP callback calls loadVideo directly.
								loadVideo(fileName);
							}
						} catch (Exception e) {
							LogUtil.log(TAG, e.getMessage(), e);
							DialogUtils.alert(activity, "\u52a0\u8f7d\u51fa\u9519");
						}
					}

					@Override
					public void onError(Exception e) {
						LogUtil.log(TAG, "\u670d\u52a1\u7aef\u9519\u8bef\uff1a"+e.getMessage(), e);
						DialogUtils.alert(activity, "\u52a0\u8f7d\u5931\u8d25");
					}
				});
			}
		}
	}
	
	private void loadVideo(String fileName) {
		// setVideoPath prepares asynchronously. VideoView remembers the start request and begins
		// playback once prepared, which also fires the listeners set in onCreate.
		videoView.setVideoPath(fileName);
		videoView.start();
	}
	
}
