/*
 * Collects one participant's entry for a game and posts it to the server: contact details,
 * location, a work title and up to nine uploaded images. onCreate builds a GameCalligraphy draft
 * from stored preferences and from the intent's userId and game, and showCalligraphy renders it.
 * Each detail row opens GameCalligraphyEditActivity with the draft, and onActivityResult replaces
 * the draft with the copy that comes back. Uploaded images arrive through the MediaUploadListener
 * callbacks into the shared items list, which feeds the grid adapter and decides whether the add
 * button is shown. doSubmit validates the draft and copies image urls into url1 to url9; after the
 * user confirms, submitCalligraphy posts everything and returns the created record's id to the
 * caller.
 */
package com.lordedex.hwas.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.UserNewsImgAdapter;
import com.lordedex.hwas.entity.Game;
import com.lordedex.hwas.entity.GameCalligraphy;
import com.lordedex.hwas.entity.UserNewsImg;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * mediaUploadParams, mediaUploadListener, activity, capturePicture, selectPicture and
 * showMediaUploadError come from MediaUploadActivity. Assigning this as mediaUploadListener in
 * onCreate sends finished uploads back to onMediaUploadFinish and onMediaUploadError below.
 */
public class GameJoinActivity extends MediaUploadActivity implements View.OnClickListener, MediaUploadListener {
    private static final String TAG = GameJoinActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult. onActivityResult handles all five the same way, so
     * they differ only in the action string and title sent to the editor.
     */
    private static final int EDIT_SCHOOL = 10201;
    private static final int EDIT_USER = 10202;
    private static final int EDIT_PHONE = 10203;
    private static final int EDIT_ADDRESS = 10204;
    private static final int EDIT_DESC = 10205;

    private SharedPreferences pref;
    private Toolbar mToolbar;
    /**
     * Status bar colour and alpha read by setStatusBar; with alpha 0 the near-white colour is
     * applied with no opacity.
     */
    private int mColor = 0xFDFDFD;
    private int mAlpha = 0;
    private TextView tvActivityTitle;
    private Button btnSubmit;

    private ViewGroup divSchool;
    private TextView tvSchool;
    private ViewGroup divUser;
    private TextView tvUser;
    private ViewGroup divPhone;
    private TextView tvPhone;
    private ViewGroup divAddress;
    private TextView tvAddress;

    private ViewGroup divDesc;
    private TextView tvDesc;
    private RecyclerView rvItems;
    private Button btnAddImg;

    /**
     * Stays 0 unless the intent supplies a positive id, and onCreate wires up the form only when
     * it is positive.
     */
    private int userId = 0;
    private Game game = null;
    private GameCalligraphy gameCalligraphy = null;
    /**
     * Cap on attached images. It also bounds the reflective loop in doSubmit, which expects
     * setters setUrl1 to setUrl9, and submitCalligraphy sends exactly url1 to url9, so these three
     * must change together.
     */
    private int maxImgCnt = 9;
    /**
     * Ordered image list shared with the adapter. At submit time, position i is written to slot
     * urlN with N = i + 1.
     */
    private List<UserNewsImg> items = new ArrayList<UserNewsImg>();
    private UserNewsImgAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup is inside the try, so any failure is only logged and the screen keeps whatever
        // was bound before the exception.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_game_join);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
            btnSubmit = (Button) findViewById(R.id.btnSubmit);

            divSchool = (ViewGroup) findViewById(R.id.divSchool);
            tvSchool = (TextView) findViewById(R.id.tvSchool);
            divUser = (ViewGroup) findViewById(R.id.divUser);
            tvUser = (TextView) findViewById(R.id.tvUser);
            divPhone = (ViewGroup) findViewById(R.id.divPhone);
            tvPhone = (TextView) findViewById(R.id.tvPhone);
            divAddress = (ViewGroup) findViewById(R.id.divAddress);
            tvAddress = (TextView) findViewById(R.id.tvAddress);

            divDesc = (ViewGroup) findViewById(R.id.divDesc);
            tvDesc = (TextView) findViewById(R.id.tvDesc);
            rvItems = (RecyclerView) findViewById(R.id.rvItems);
            btnAddImg = (Button) findViewById(R.id.btnAddImg);

            pref = PreferenceManager.getDefaultSharedPreferences(this.activity);
            // This preference value is replaced a few lines below by the intent's userId, so the
            // intent decides which user submits.
            userId = pref.getInt(Const.KEY_USER_ID, 0);

            String userName = pref.getString(Const.KEY_USER_NAME, "");
            String userPhone = pref.getString(Const.KEY_LOGIN_NAME, "");
            int provinceId = pref.getInt(Const.KEY_PROVINCE_ID, 0);
            String provinceName = pref.getString(Const.KEY_PROVINCE_NAME, "");
            int cityId = pref.getInt(Const.KEY_CITY_ID, 0);
            String cityName = pref.getString(Const.KEY_CITY_NAME, "");
            int districtId = pref.getInt(Const.KEY_DISTRICT_ID, 0);
            String districtName = pref.getString(Const.KEY_DISTRICT_NAME, "");

            // If the intent has no extras, getExtras returns null and the next line throws. The
            // catch logs it, and no listeners are attached.
            Bundle extras = this.getIntent().getExtras();
            userId = extras.getInt("userId", 0);
            game = (Game) extras.getSerializable("game");
            // Without both a positive userId and a game, no click listener is set and
            // gameCalligraphy stays null, so nothing can be edited or submitted.
            if (userId > 0 && game != null) {
                btnSubmit.setOnClickListener(this);

                divSchool.setOnClickListener(this);
                divUser.setOnClickListener(this);
                divPhone.setOnClickListener(this);
                divAddress.setOnClickListener(this);

                divDesc.setOnClickListener(this);
                btnAddImg.setOnClickListener(this);

                // The inherited upload parameters are set with this user's id and the image cache
                // constants before any picture is taken or picked.
                mediaUploadParams.setParams(this.userId, Const.IMG_CACHE_ENTITY, Const.IMG_CACHE_FIELD, 0);
                mediaUploadParams.setParams(Const.PICTURE_CAN_CROP, false, false, 0, 0, 0, 0);
                mediaUploadListener = this;

                // The draft is prefilled from preferences with name, login name as phone, and
                // province, city and district. Sex defaults to "男" and age to 0, and doSubmit
                // rejects age 0, so the participant row must be edited before submitting.
                gameCalligraphy = new GameCalligraphy();
                gameCalligraphy.setSchool("");
                gameCalligraphy.setTeacher("");
                gameCalligraphy.setName(userName);
                gameCalligraphy.setSex("男");
                gameCalligraphy.setAge(0);
                gameCalligraphy.setPhone(userPhone);
                gameCalligraphy.setProvinceId(provinceId);
                gameCalligraphy.setProvinceName(provinceName);
                gameCalligraphy.setCityId(cityId);
                gameCalligraphy.setCityName(cityName);
                gameCalligraphy.setDistrictId(districtId);
                gameCalligraphy.setDistrictName(districtName);
                gameCalligraphy.setAddress("");

                gameCalligraphy.setTitle("");
                gameCalligraphy.setDescription("");

                showCalligraphy();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter exists only after the first upload has run showData, so it may still be null
        // here.
        super.onDestroy();

        try {
            if (adapter != null) {
                adapter.clearEx();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    @Override
    protected void setStatusBar() {
        // The colour comes first, then setLightMode, both through StatusBarUtil on the inherited
        // activity.
        StatusBarUtil.setColor(this.activity, mColor, mAlpha);
        StatusBarUtil.setLightMode(this.activity);
    }

    @Override
    public void onClick(View view) {
        try {
            // The five detail rows all go through editUserInfo with their own request code, action
            // string and title, for example "editPhone" with EDIT_PHONE.
            switch (view.getId()) {
                case R.id.btnAddImg: {
                    addImg();
                    break;
                }
                case R.id.btnSubmit: {
                    doSubmit();
                    break;
                }
                case R.id.divSchool: {
                    editUserInfo(EDIT_SCHOOL, "editSchool", "修改学校老师");
                    break;
                }
                case R.id.divUser: {
                    editUserInfo(EDIT_USER, "editUser", "修改参赛者信息");
                    break;
                }
                case R.id.divPhone: {
                    editUserInfo(EDIT_PHONE, "editPhone", "修改手机号");
                    break;
                }
                case R.id.divAddress: {
                    editUserInfo(EDIT_ADDRESS, "editAddress", "修改地址");
                    break;
                }
                case R.id.divDesc: {
                    editUserInfo(EDIT_DESC, "editDesc", "修改作品信息");
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            // Calling super first lets the inherited handler see every result, including request
            // codes this switch ignores.
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == this.RESULT_OK) {
                if (data != null) {
                    final Bundle extras = data.getExtras();
                    if (extras != null) {
                        switch (requestCode) {
                            case EDIT_SCHOOL:
                            case EDIT_USER:
                            case EDIT_PHONE:
                            case EDIT_ADDRESS:
                            case EDIT_DESC: {
                                // The returned draft replaces the field as a whole. If the extra
                                // is missing, the field becomes null and the display is not
                                // refreshed, and doSubmit then does nothing until a later edit
                                // returns a draft.
                                gameCalligraphy = (GameCalligraphy) extras.getSerializable("gameCalligraphy");
                                if (gameCalligraphy != null) {
                                    showCalligraphy();
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure here is reported to the user through the inherited upload error dialog
            // with the title "图片处理失败".
            LogUtil.log(TAG, ex.getMessage(), ex);
            showMediaUploadError("图片处理失败", ex.getMessage());
        }
    }

    /**
     * Sends the current draft, userId, action and title to the editor. editType doubles as the
     * request code, so the edited draft returns to onActivityResult.
     */
    private void editUserInfo(int editType, String action, String title) {
        Intent intent = new Intent(this.activity, GameCalligraphyEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("gameCalligraphy", gameCalligraphy);
        bundle.putInt("userId", userId);
        bundle.putString("action", action);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        startActivityForResult(intent, editType);
    }

    /**
     * Each row shows its draft value or the placeholder "请输入". The participant row appends the age
     * and "岁", so name "Li", sex "男" and age 0 show as "Li 男 0岁".
     */
    private void showCalligraphy() {
        if (gameCalligraphy != null) {
            String str = "";

            str = gameCalligraphy.getSchool() + " " + gameCalligraphy.getTeacher();
            if (Utils.isEmpty(str)) {
                str = "请输入";
            }
            tvSchool.setText(str);

            str = gameCalligraphy.getName() + " " + gameCalligraphy.getSex();
            if (Utils.isEmpty(str)) {
                str = "请输入";
            } else {
                str += " " + gameCalligraphy.getAge() + "岁";
            }
            tvUser.setText(str);

            // The three ids are read here, but only the names and the address text reach
            // Utils.toAddress. Parts are joined with a space, and "请选择" is the placeholder.
            int provinceId = gameCalligraphy.getProvinceId();
            String provinceName = gameCalligraphy.getProvinceName();
            int cityId = gameCalligraphy.getCityId();
            String cityName = gameCalligraphy.getCityName();
            int districtId = gameCalligraphy.getDistrictId();
            String districtName = gameCalligraphy.getDistrictName();
            String address = gameCalligraphy.getAddress();
            str = Utils.toAddress(provinceName, cityName, districtName, address, " ", "请选择");
            tvAddress.setText(str);

            str = gameCalligraphy.getPhone();
            if (Utils.isEmpty(str)) {
                str = "请输入";
            }
            tvPhone.setText(str);

            str = gameCalligraphy.getTitle();
            if (Utils.isEmpty(str)) {
                str = "请输入";
            }
            tvDesc.setText(str);
        }
    }

    /**
     * Builds a 3-column grid and a new adapter over the shared items list. It runs after every
     * finished upload, so each call replaces the previous adapter. A tap does nothing, and a long
     * press offers deletion.
     */
    private void showData() {
        try {
            final GridLayoutManager mgr = new GridLayoutManager(this.activity, 3);
            mgr.setSmoothScrollbarEnabled(true);
            rvItems.setLayoutManager(mgr);

            adapter = new UserNewsImgAdapter(this.activity, R.layout.item_user_news_img, items, 0,0,false);
            adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }
            });
            adapter.setOnItemLongClickListener(new RecyclerExtras.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, int position) {
                    try {
                        // The position is checked against the current list size before the delete
                        // prompt is opened.
                        if (position >= 0 && position < items.size()) {
                            delImg(position);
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

    /**
     * data is the uploaded image's reference, stored as the item's icon. The id is the list size
     * plus one, so the third image gets id 3. When the ninth image arrives, the add button is
     * hidden.
     */
    @Override
    public void onMediaUploadFinish(String title, String data) {
        try {
            UserNewsImg item = new UserNewsImg();
            item.setId(items.size() + 1);
            item.setIcon(data);
            item.setLastModified(new Date());

            items.add(item);
            if (items.size() >= maxImgCnt) {
                btnAddImg.setVisibility(View.GONE);
            } else {
                btnAddImg.setVisibility(View.VISIBLE);
            }

            // Rebuilding the grid here makes the new item visible.
            showData();
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Upload failures reported by the inherited flow are shown as a plain alert with the given
     * title and message.
     */
    @Override
    public void onMediaUploadError(String title, String msg) {
        try {
            DialogUtils.alert(this.activity, title, msg);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * Opens a bottom sheet with one option, "删除". The local array shadows the items field, so the
     * list is reached through GameJoinActivity.this.
     */
    private void delImg(final int position) {
        final String[] items = new String[]{
                "删除",
        };
        DialogUtils.selectAtBottom(this.activity, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    try {
                        // The bounds are checked again because the list may have changed while the
                        // sheet was open.
                        if (position >= 0 && position < GameJoinActivity.this.items.size()) {
                            GameJoinActivity.this.items.remove(position);
                            // After a removal the size is below nine, so the add button becomes
                            // visible again.
                            if (GameJoinActivity.this.items.size() >= maxImgCnt) {
                                btnAddImg.setVisibility(View.GONE);
                            } else {
                                btnAddImg.setVisibility(View.VISIBLE);
                            }

                            // The adapter holds the same list object, so notifying it is enough
                            // and no new adapter is needed.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                    }
                }
            }
        });
    }

    /**
     * Offers "拍照" (index 0, camera) or "从相册选择" (any other index, gallery). The chosen label and
     * the fixed title "发布参赛作品" are passed to the inherited picture flow.
     */
    private void addImg() {
        final String[] items = new String[]{
                "拍照",
                "从相册选择",
        };
        DialogUtils.selectAtBottom(this.activity, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String title = "发布参赛作品";
                    if (which == 0) {
                        capturePicture(items[which], title);
                    } else {
                        selectPicture(items[which], title);
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                }
            }
        });
    }

    /**
     * Checks run in order: participant, phone, region, title, images. The first one that fails
     * shows its alert and returns. Age and all three region ids must be positive, and at least one
     * image is required.
     */
    private void doSubmit() {
        if (userId > 0 && game != null && gameCalligraphy != null) {
            if (Utils.isEmpty(gameCalligraphy.getName()) ||
                    Utils.isEmpty(gameCalligraphy.getSex()) ||
                    gameCalligraphy.getAge() <= 0) {
                DialogUtils.alert(this.activity, "参赛者不能为空");
                return;
            }

            if (Utils.isEmpty(gameCalligraphy.getPhone())) {
                DialogUtils.alert(this.activity, "联系方式不能为空");
                return;
            }

            if (gameCalligraphy.getProvinceId() <= 0 ||
                    gameCalligraphy.getCityId() <= 0 ||
                    gameCalligraphy.getDistrictId() <= 0) {
                DialogUtils.alert(this.activity, "所在城市区县不能为空");
                return;
            }

            if (Utils.isEmpty(gameCalligraphy.getTitle())) {
                DialogUtils.alert(this.activity, "作品标题不能为空");
                return;
            }

            if (items.size() <= 0) {
                DialogUtils.alert(this.activity, "作品图片不能为空");
                return;
            }

            // Slots 1 to 9 are filled through reflection. With two images, setUrl1 and setUrl2
            // receive their urls and setUrl3 to setUrl9 receive null. getMethod throws instead of
            // returning null when a setter is missing, and the catch logs it and moves on to the
            // next slot.
            for (int i = 0; i < maxImgCnt; i++) {
                int j = i + 1;
                String methodName = "setUrl" + j;
                try {
                    // The url fields past items.size() are cleared, so a slot left over from an
                    // earlier submit attempt does not keep its old value when the list gets shorter.
                    Method ms = GameCalligraphy.class.getMethod(methodName, new Class[]{String.class});
                    if (ms != null) {
                        if (i >= items.size()) {
                            ms.invoke(gameCalligraphy, (Object) null);
                            continue;
                        }
                        final UserNewsImg item = items.get(i);
                        String url = item.getIcon();
                        Date lastModified = item.getLastModified();
                        ms.invoke(gameCalligraphy, url);

                        // This is overwritten for each image, so the draft ends with the last
                        // image's timestamp.
                        gameCalligraphy.setLastModified(lastModified);
                    }
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.getMessage());
                }
            }

            // The urls are already copied into the draft before this prompt, so cancelling keeps
            // them. submitCalligraphy runs only from this listener.
            DialogUtils.confirmWithCancel(this.activity, "确认", "确定提交参赛作品吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        submitCalligraphy();
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                    }
                }
            });
        }
    }

    private void submitCalligraphy() {
        // The same guard as in doSubmit, because this runs later from a dialog callback.
        if (userId > 0 && game != null && gameCalligraphy != null) {
            String action = "/hw/gameCalligraphyService/set.action";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // id "0", roleTypeId "3" and typeId "2" are fixed values sent with every submission.
            // The other fields come from the draft as strings.
            params.add(new BasicNameValuePair("id", "0"));
            params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
            params.add(new BasicNameValuePair("gameId", String.valueOf(game.getId())));
            params.add(new BasicNameValuePair("roleTypeId", "3"));
            params.add(new BasicNameValuePair("school", gameCalligraphy.getSchool()));
            params.add(new BasicNameValuePair("teacher", gameCalligraphy.getTeacher()));
            params.add(new BasicNameValuePair("name", gameCalligraphy.getName()));
            params.add(new BasicNameValuePair("sex", gameCalligraphy.getSex()));
            params.add(new BasicNameValuePair("age", String.valueOf(gameCalligraphy.getAge())));
            params.add(new BasicNameValuePair("phone", gameCalligraphy.getPhone()));
            params.add(new BasicNameValuePair("provinceId", String.valueOf(gameCalligraphy.getProvinceId())));
            params.add(new BasicNameValuePair("provinceName", gameCalligraphy.getProvinceName()));
            params.add(new BasicNameValuePair("cityId", String.valueOf(gameCalligraphy.getCityId())));
            params.add(new BasicNameValuePair("cityName", gameCalligraphy.getCityName()));
            params.add(new BasicNameValuePair("districtId", String.valueOf(gameCalligraphy.getDistrictId())));
            params.add(new BasicNameValuePair("districtName", gameCalligraphy.getDistrictName()));
            params.add(new BasicNameValuePair("address", gameCalligraphy.getAddress()));
            params.add(new BasicNameValuePair("title", gameCalligraphy.getTitle()));
            params.add(new BasicNameValuePair("description", gameCalligraphy.getDescription()));
            params.add(new BasicNameValuePair("typeId", "2"));
            params.add(new BasicNameValuePair("url1", gameCalligraphy.getUrl1()));
            params.add(new BasicNameValuePair("url2", gameCalligraphy.getUrl2()));
            params.add(new BasicNameValuePair("url3", gameCalligraphy.getUrl3()));
            params.add(new BasicNameValuePair("url4", gameCalligraphy.getUrl4()));
            params.add(new BasicNameValuePair("url5", gameCalligraphy.getUrl5()));
            params.add(new BasicNameValuePair("url6", gameCalligraphy.getUrl6()));
            params.add(new BasicNameValuePair("url7", gameCalligraphy.getUrl7()));
            params.add(new BasicNameValuePair("url8", gameCalligraphy.getUrl8()));
            params.add(new BasicNameValuePair("url9", gameCalligraphy.getUrl9()));

            Date lastModified = gameCalligraphy.getLastModified();
            String dt = "";
            // A null lastModified is sent as an empty string. Otherwise it is formatted through
            // Utils.formatDateTime.
            if (lastModified != null) {
                dt = Utils.formatDateTime(lastModified);
            }
            params.add(new BasicNameValuePair("lastModified", dt));
            // The request is posted with the progress text "提交中", and the reply is handled in the
            // callbacks below.
            HttpUtil.doPost(this.activity, "提交中", action, params, new HttpUtilListener() {
                @Override
                public void onFinish(String response) {
                    try {
                        if (!Utils.isEmpty(response)) {
                            // The date format matches Const.DATETIME_FORMAT so that date fields in
                            // the response parse. The local gameCalligraphy shadows the field,
                            // which stays unchanged.
                            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
                            final GameCalligraphy gameCalligraphy = gson.fromJson(response, GameCalligraphy.class);
                            if (gameCalligraphy != null) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("myCalligraphyId", gameCalligraphy.getId());
                                intent.putExtras(bundle);
                                // On success the caller receives the new record's id as
                                // "myCalligraphyId" with RESULT_OK, and the screen closes. The
                                // return skips the failure alert.
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                return;
                            }
                        }

                        // Reached when the response is empty or parses to null, and the user sees
                        // "提交失败".
                        DialogUtils.alert(activity, "提交失败");
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                        DialogUtils.alert(activity, "提交失败");
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Network or server failures are logged with a "服务端错误" prefix and shown with
                    // the same failure alert.
                    LogUtil.log(TAG, "服务端错误：" + e.getMessage(), e);
                    DialogUtils.alert(activity, "提交失败");
                }
            });
        }
    }
}
