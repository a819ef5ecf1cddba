/*
 * Builds the user's "me" page: it reads the stored user id and teacher flag, wires every menu
 * entry to one click handler, and fetches the user's page info from the server. The parsed
 * response is kept in info, drawn onto the header and menu counters by showInfo, and copied into
 * default shared preferences. Clicks are gated on a positive userId and, for most entries, on info
 * having loaded; each launched activity gets info and userId as extras. For the REQ_ codes,
 * results that come back with action "modified" trigger a reload, and "logout" from the user-info
 * screen exits the app.
 */
package com.lordedex.hwas.frag;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.activity.AddressActivity;
import com.lordedex.hwas.activity.ConfigActivity;
import com.lordedex.hwas.activity.GatherWordActivity;
import com.lordedex.hwas.activity.MainActivity;
import com.lordedex.hwas.activity.MemberCardActivity;
import com.lordedex.hwas.activity.OrderActivity;
import com.lordedex.hwas.activity.TrainClassActivity;
import com.lordedex.hwas.activity.TrainWorkActivity;
import com.lordedex.hwas.activity.UserInfoActivity;
import com.lordedex.hwas.activity.UserNewsActivity;
import com.lordedex.hwas.activity.UserNewsCommentActivity;
import com.lordedex.hwas.activity.UserNoticeActivity;
import com.lordedex.hwas.activity.UserVipActivity;
import com.lordedex.hwas.entity.PageInfoUser;
import com.lordedex.hwas.util.AppPermissionManagement;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentMe extends FragmentBase implements
		View.OnClickListener {

	private static final String TAG = "FragmentMe";
	/**
	 * Request codes passed to showActivityForResult; onActivityResult uses them to tell which
	 * screen returned.
	 */
	private static final int REQ_USER_INFO = 10101;
	private static final int REQ_USER_NOTICE = 10102;
	private static final int REQ_MEMBER_CARD = 10103;
	private static final int REQ_SHOP_ORDER = 10104;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	/**
	 * Read once in onCreateView; a value of 0 or less counts as not logged in and blocks every
	 * menu click.
	 */
	private int userId = 0;
	private int isTeacher = 0;

	/**
	 * Stays null until the first non-empty server response is parsed. While it is null, most menu
	 * clicks open a reload prompt instead of navigating.
	 */
	private PageInfoUser info = null;

	private TextView tvUserName, tvFollowCnt, tvFollowedCnt, tvMemberCardBalance, tvTrainClassCount;

	private ImageView ivUserIcon,ivMeMsgs,ivMeBadgeMsg,ivBadgeVip;

	private LinearLayout divMenuMemberCard,divMenuTrainClass,divMenuTrainWork,
			divMenuNewsPublish,divMenuAppUserProtocol,divMenuAppPrivacyProtocol,divMenuAppContactSupport,divMenuAppWithdrawPrivacy,
			divMenuShopOrder,divMenuUserVip, divMenuNewsComment, divMenuModelDesign, divMenuAddress;

	private FrameLayout divUserInfo;

	private ViewGroup divMeSetting;

	private ImageLoader il = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = null;
		try {
			v = inflater.inflate(R.layout.fragment_me, container, false);

			// 设置Toolbar
			Toolbar toolbar = (Toolbar) v.findViewById(R.id.tl_title);
			// The toolbar becomes the host activity's action bar, so the host must support a
			// support action bar.
			activity.setSupportActionBar(toolbar);

			// 头像图片加载
			il = new ImageLoader(activity, 0, 0, false);

			// The user id is read from the literal key "userId", while the teacher flag uses a
			// Const key; a value of 1 means teacher.
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			userId = pref.getInt("userId",0);
			isTeacher = pref.getInt(Const.KEY_IS_TEACHER,0);

			divUserInfo = (FrameLayout) v.findViewById(R.id.divUserInfo);

			tvUserName = (TextView) v.findViewById(R.id.tvUserName);
			ivBadgeVip = (ImageView) v.findViewById(R.id.ivBadgeVip);
			tvFollowCnt = (TextView) v.findViewById(R.id.tvFollowCnt);
			tvFollowedCnt = (TextView) v.findViewById(R.id.tvFollowedCnt);
			ivUserIcon = (ImageView) v.findViewById(R.id.ivUserIcon);

			divMeSetting = (ViewGroup) v.findViewById(R.id.divMeSetting);

			ivMeMsgs = (ImageView) v.findViewById(R.id.ivMeMsgs);
			ivMeBadgeMsg = (ImageView) v.findViewById(R.id.ivMeBadgeMsg);


			divMenuMemberCard = (LinearLayout) v.findViewById(R.id.divMenuMemberCard);
			tvMemberCardBalance = (TextView) v.findViewById(R.id.tvMemberCardBalance);
			divMenuTrainClass = (LinearLayout) v.findViewById(R.id.divMenuTrainClass);
			tvTrainClassCount = (TextView) v.findViewById(R.id.tvTrainClassCount);
			divMenuTrainWork = (LinearLayout) v.findViewById(R.id.divMenuTrainWork);
			divMenuModelDesign = (LinearLayout) v.findViewById(R.id.divMenuModelDesign);
			divMenuUserVip = (LinearLayout) v.findViewById(R.id.divMenuUserVip);
			divMenuNewsPublish = (LinearLayout) v.findViewById(R.id.divMenuNewsPublish);
			divMenuNewsComment = (LinearLayout) v.findViewById(R.id.divMenuNewsComment);
			divMenuShopOrder = (LinearLayout) v.findViewById(R.id.divMenuShopOrder);
			divMenuAddress = (LinearLayout) v.findViewById(R.id.divMenuAddress);
			divMenuAppUserProtocol = (LinearLayout) v.findViewById(R.id.divMenuAppUserProtocol);
			divMenuAppPrivacyProtocol= (LinearLayout) v.findViewById(R.id.divMenuAppPrivacyProtocol);
			divMenuAppContactSupport= (LinearLayout) v.findViewById(R.id.divMenuAppContactSupport);
			divMenuAppWithdrawPrivacy= (LinearLayout) v.findViewById(R.id.divMenuAppWithdrawPrivacy);

			// 绑定事件
			bindClickListener();

			// 加载主页信息
			loadHomeInfo();


		}catch(Exception e){
			// Any failure while inflating or binding is only logged, so the returned view may be
			// null.
			LogUtil.log(TAG,e.getMessage(),e);
		}

		return v;
	}

	@Override
	public void onDestroyView() {
		try {
			// 清除内存缓存
			if(il != null){
				// Releases the image loader's memory cache before the view is torn down.
				il.clearEx();
			}
		}catch(Exception e){
			LogUtil.log(TAG,e.getMessage(),e);
		}

		super.onDestroyView();
	}


	@Override
	public void onClick(View v) {

		try {
			// 判断是否登录
			boolean isOK = true;
			// This check runs before the switch, so a logged-out user cannot open any entry,
			// including the protocol pages and settings.
			if (userId <= 0) {
				isOK = false;
				DialogUtils.alert(activity,"用户未登录，请先登录");
			} else {
				// The user, privacy and support pages, the privacy-withdraw entry and settings
				// stay usable before info loads. Every other entry, including the user header and
				// the message icon, waits for it.
				if( v.getId() != R.id.divMenuAppUserProtocol &&
						v.getId() != R.id.divMenuAppPrivacyProtocol &&
						v.getId() != R.id.divMenuAppContactSupport &&
						v.getId() != R.id.divMenuAppWithdrawPrivacy &&
					v.getId() != R.id.divMeSetting &&
					info == null) {
					isOK = false;
					DialogUtils.confirm(activity,"提醒","用户信息加载中，请稍等", "重新加载", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The reload button resets HttpUtil state and then fetches the page
							// info again; the click that was blocked is not retried.
							HttpUtil.doReset(activity);
							loadHomeInfo();
						}
					});
				}
			}
			// Exactly one dialog has been shown when isOK is false, so no navigation happens.
			if (!isOK) return;

			switch (v.getId()) {
				case R.id.divUserInfo:
					showActivityForResult(UserInfoActivity.class, REQ_USER_INFO);
					break;
				case R.id.divMeSetting:
					showActivity(ConfigActivity.class);
					break;
				case R.id.ivMeMsgs:
					showActivityForResult(UserNoticeActivity.class, REQ_USER_NOTICE);
					break;
				case R.id.divMenuMemberCard:
					showActivityForResult(MemberCardActivity.class, REQ_MEMBER_CARD);
					break;
				case R.id.divMenuTrainClass:
					// The TrainClassActivity bundle also carries a fixed action and title;
					// showActivity adds info and userId on top of it.
					Bundle bd0 = new Bundle();
					bd0.putInt("userId", userId);
					bd0.putString("action", "train_learn");
					bd0.putString("title", "我的课程");
					showActivity(TrainClassActivity.class, 0, bd0, false);
					break;
				case R.id.divMenuTrainWork:
					Bundle bd = new Bundle();
					bd.putInt("userId", userId);
					// Teachers (isTeacher == 1) open the work screen in correcting mode, and
					// everyone else opens it in submitting mode.
					bd.putString("action", isTeacher == 1 ? "train_correct" : "train_submit");
					showActivity(TrainWorkActivity.class, 0, bd, false);
					break;
				case R.id.divMenuModelDesign:
					Bundle bd1 = new Bundle();
					bd1.putInt("userId", userId);
					showActivity(GatherWordActivity.class, 0, bd1, false);
					break;
				case R.id.divMenuAddress:
					showActivity(AddressActivity.class);
					break;
				case R.id.divMenuAppUserProtocol:
					Utils.showWebUrlActivity(activity,1,"用户协议","https://hw-files.example/app/agreement_user.html");
					break;
				case R.id.divMenuAppPrivacyProtocol:
					Utils.showWebUrlActivity(activity,1,"隐私政策","https://hw-files.example/app/agreement_privacy.html");
					break;
				case R.id.divMenuAppContactSupport:
					Utils.showWebUrlActivity(activity,1,"联系客服","https://hw-files.example/attach/HtmlFile/Content/Content11.html");
					break;
				case R.id.divMenuAppWithdrawPrivacy:
					// Opens the app's permission settings rather than a web page.
					AppPermissionManagement.GoToSetting(activity);
					break;
				case R.id.divMenuUserVip:
					Bundle bd2 = new Bundle();
					bd2.putInt("userId", userId);
					showActivity(UserVipActivity.class, 0, bd2, false);
					break;
				case R.id.divMenuShopOrder:
					showActivityForResult(OrderActivity.class, REQ_SHOP_ORDER);
					break;
				case R.id.divMenuNewsPublish:
					showActivity(UserNewsActivity.class);
					break;
				case R.id.divMenuNewsComment:
					showActivity(UserNewsCommentActivity.class);
					break;
			}

		}catch(Exception e){
			LogUtil.log(TAG,e.getMessage(),e);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK are ignored. With RESULT_OK, the extras must hold an
		// "action" string, or the exception is caught and logged.
		if (resultCode == Activity.RESULT_OK) {
			try{
				Bundle bd = data.getExtras();
				String action = bd.getString("action");
				switch (requestCode) {
					case REQ_USER_INFO:
						// From the user-info screen, "modified" reloads the page info. "logout"
						// ends the app only when the host is MainActivity; any other host ignores
						// it.
						if (action.equals("modified")) {
							// 重新加载信息
							loadHomeInfo();
						} else if (action.equals("logout") && activity instanceof MainActivity) {
							// App退出
							((MainActivity) activity).logoutApp();
							return;
						}
						break;
					case REQ_USER_NOTICE:
					// These three screens share one rule: reload only when they report "modified".
					case REQ_MEMBER_CARD:
					case REQ_SHOP_ORDER:
						if (action.equals("modified")) {
							// 重新加载信息
							loadHomeInfo();
						}
						break;

				}
			}catch(Exception e){
				LogUtil.log(TAG,e.getMessage(),e);
			}
		}
	}

	private void bindClickListener() {


		// Every view bound here routes to onClick, which dispatches on the view id. A view added
		// to the layout also needs a case there.
		divUserInfo.setOnClickListener(this);

		divMenuMemberCard.setOnClickListener(this);
		divMenuTrainClass.setOnClickListener(this);
		divMenuTrainWork.setOnClickListener(this);
		divMenuModelDesign.setOnClickListener(this);
		divMenuUserVip.setOnClickListener(this);
		divMenuNewsPublish.setOnClickListener(this);
		divMenuNewsComment.setOnClickListener(this);
		divMenuShopOrder.setOnClickListener(this);
		divMenuAddress.setOnClickListener(this);
		divMenuAppUserProtocol.setOnClickListener(this);
		divMenuAppPrivacyProtocol.setOnClickListener(this);
		divMenuAppContactSupport.setOnClickListener(this);
		divMenuAppWithdrawPrivacy.setOnClickListener(this);
		divMeSetting.setOnClickListener(this);
		ivMeMsgs.setOnClickListener(this);

	}

	// 加载主要信息
	private void loadHomeInfo() {

		List<NameValuePair> paramList = new ArrayList<>();
		// The request identifies the client type and the stored user id; for a logged-out user the
		// id is sent as "0".
		paramList.add(new BasicNameValuePair("clientTypeId", Const.CLIENT_TYPE_ID));
		paramList.add(new BasicNameValuePair("userId", String.valueOf(userId)));

		// The request goes out asynchronously; onFinish and onError run later, and info keeps its
		// old value until a response is parsed.
		HttpUtil.doPost(activity, "", "/hw/appPageService/getInfoUser.action", paramList, new HttpUtilListener() {

			@Override
			public void onFinish(String result) {

				try {

					// An empty result leaves info unchanged, but showInfo still redraws. With no
					// prior data that means zero counts and an empty name.
					if(!Utils.isEmpty(result)){
						Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
						info = gson.fromJson(result, new TypeToken<PageInfoUser>() {}.getType());
					}

					showInfo();
				}catch(Exception e){
					LogUtil.log(TAG,e.getMessage(),e);
				}
			}

			@Override
			public void onError(Exception e) {
				// Errors are only logged: no dialog is shown and info stays as it was, so menu
				// clicks keep prompting for a reload.
				LogUtil.log(TAG,"服务端错误："+e.getMessage(),e);
			}
		});
	}

	private void showInfo(){

		try{

			// These defaults are what the page shows while info is null, for example "关注 0" and
			// "¥0.00元".
			long followCount = 0;
			long followedCount = 0;
			long classCount = 0;
			BigDecimal cardBalance = new BigDecimal(0);
			String userFace = "";
			Date userLastModified = null;
			String userNickName = "";
			boolean hasUnreadMsg = false;
			int userLevelId = 0;

			if(info != null){
				followCount = info.getMyFollowCount();
				followedCount = info.getMyFollowedCount();
				classCount = info.getMyClassCount();
				cardBalance = info.getMyCardBalance();

				userFace = info.getUserIcon();
				userLastModified = info.getUserLastModified();
				userNickName = info.getUserNickName();
				// The unread badge shows only when the message-type list is non-null and has at
				// least one entry.
				hasUnreadMsg = info.getMsgTypes() != null && info.getMsgTypes().size() > 0;
				userLevelId = info.getUserLevelId();

				// 保存本地用户登录数据
				editor = pref.edit();
				// The profile fields from the response are saved into default preferences.
				editor.putInt(Const.KEY_USER_ID, info.getUserId());
				editor.putInt(Const.KEY_LOGIN_MODE, info.getLoginMode());
				editor.putString(Const.KEY_USER_NAME, info.getUserName());
				editor.putString(Const.KEY_NICK_NAME, info.getUserNickName());
				editor.putString(Const.KEY_LOGIN_NAME, info.getUserLoginName());
				editor.putString(Const.KEY_USER_SEX, info.getUserSex());
				editor.putString(Const.KEY_USER_JOB_NO, info.getUserJobNo());
				editor.putString(Const.KEY_USER_CARD_ID, info.getUserCardId());
				editor.putString(Const.KEY_USER_FACE, info.getUserFace());
				editor.putInt(Const.KEY_USER_LEVEL,info.getUserLevelId());
				editor.putInt(Const.KEY_PROVINCE_ID, info.getProvinceId());
				editor.putString(Const.KEY_PROVINCE_NAME, info.getProvinceName());
				editor.putInt(Const.KEY_CITY_ID, info.getCityId());
				editor.putString(Const.KEY_CITY_NAME, info.getCityName());
				editor.putInt(Const.KEY_DISTRICT_ID, info.getDistrictId());
				editor.putString(Const.KEY_DISTRICT_NAME, info.getDistrictName());
				// commit writes synchronously, so the saved values are on disk before the labels
				// are redrawn.
				editor.commit();
			}

			tvUserName.setText(userNickName);
			tvFollowCnt.setText("关注 "+followCount);
			tvFollowedCnt.setText("粉丝 "+followedCount);

			String tmp = "";
			// The balance is rounded half-up to two decimals: 12.345 gives "¥12.35元", and 7 gives
			// "¥7.00元".
			tmp = "¥" + cardBalance.setScale(2,RoundingMode.HALF_UP).toString()+"元";
			tvMemberCardBalance.setText(tmp);

			tvTrainClassCount.setText(classCount + "个");

			// The VIP badge appears only for user level 3 and is hidden for every other level.
			if(userLevelId == 3){
				ivBadgeVip.setVisibility(View.VISIBLE);
			}else{
				ivBadgeVip.setVisibility(View.GONE);
			}
			if(hasUnreadMsg){
				ivMeBadgeMsg.setVisibility(View.VISIBLE);
			}else{
				ivMeBadgeMsg.setVisibility(View.GONE);
			}

			// The avatar is taken from getUserIcon, not from the getUserFace value saved above. It
			// loads only when both the icon path and the modification date are present, and
			// otherwise the current image stays.
			if(!Utils.isEmpty(userFace) && userLastModified != null){
				// 加载用户头像图片
				String userFaceFileName = Utils.toFileName(userFace);
				String userFaceUrl = Utils.toUrl(userFace);
				// The loader receives a file name and a URL, both derived from the same icon path,
				// plus the modification date.
				il.loadUrl(ivUserIcon, userFaceFileName, userFaceUrl,userLastModified);
			}

		}catch(Exception e){
			LogUtil.log(TAG,e.getMessage(),e);
		}

	}

	/**
	 * Forwards with no extra bundle and forResult true, so the activity's result returns with the
	 * given request code.
	 */
	private void showActivityForResult(Class cls, int requestCode) {
		showActivity(cls, requestCode, null,true);
	}

	private void showActivity(Class cls) {
		showActivity(cls, 0, null,false);
	}

	private void showActivity(Class cls, int requestCode, Bundle bd, boolean forResult) {

		Intent intent = new Intent(activity, cls);

		// A null bundle is replaced so that the shared extras below can still be attached.
		if(bd == null){
			bd = new Bundle();
		}
		// Every launched screen gets the current info, possibly null, and userId. These overwrite
		// any same-named keys the caller put in the bundle.
		bd.putSerializable("info", info);
		bd.putInt("userId", userId);
		intent.putExtras(bd);

		// Only the result path uses requestCode; plain launches pass 0 and ignore it.
		if (forResult) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			fragment.startActivity(intent);
		}
	}

}
