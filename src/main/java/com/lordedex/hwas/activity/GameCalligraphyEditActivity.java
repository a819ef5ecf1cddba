/*
 * Edits one section of a GameCalligraphy entry passed in through the intent and returns the
 * changed entry to the caller. onCreate reads userId, action, title and the serialized entry,
 * shows and fills only the section group that matches action, and registers the click listener.
 * Sex is picked from a bottom dialog and the region from AddressSelectActivity through
 * onActivityResult; both write into gameCalligraphy straight away. Pressing OK runs checkInput,
 * which validates the visible fields and copies them into the entry. doOK then returns the action
 * and the entry with RESULT_OK and finishes.
 */
package com.lordedex.hwas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.GameCalligraphy;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;

public class GameCalligraphyEditActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = GameCalligraphyEditActivity.class.getSimpleName();
	
    private int mColor = 0xfdfdfd;             //沉浸式导航栏颜色 
	private int mAlpha = 0;                    //透明度
	
	private Toolbar mToolbar;
    private TextView tvActivityTitle;
    
    private Button btnOK;
    
    /**
     * The action value selects which section group is shown and validated; the same value is put
     * back in the result under "action".
     */
    public static final String ACTION_EDIT_SCHOOL = "editSchool";
    public static final String ACTION_EDIT_USER = "editUser";
    public static final String ACTION_EDIT_PHONE = "editPhone";
    public static final String ACTION_EDIT_ADDRESS = "editAddress";
    public static final String ACTION_EDIT_DESC = "editDesc";
    
    private ViewGroup divSchool;
    private EditText editSchool;
    private EditText editTeacher;
    
    private ViewGroup divUser;
    private EditText editName;
    private EditText editSex;
    private EditText editAge;
    
    private ViewGroup divPhone;
    private EditText editPhone;
    
    private ViewGroup divAddress;
    private EditText editCity;
    private EditText editAddress;
    
    private ViewGroup divDesc;
    private EditText editTitle;
    private EditText editDesc;
    
    private int userId = 0;
    private String action,title;
    /**
     * The entry received from the caller and edited in place; doOK sends this object back.
     */
    private GameCalligraphy gameCalligraphy = null;

    /**
     * Choices offered by selectSex; the dialog index is checked against this array's length.
     */
    private String[] sexes = {"男","女"};
    
    /**
     * Request code for AddressSelectActivity, matched in onActivityResult.
     */
    private static final int SELECT_CITY  = 10234;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_game_calligraphy_edit);

		    //状态栏---------------------------------------------------------------------------------
		    mToolbar = (Toolbar) findViewById(R.id.toolbar);
		    setSupportActionBar(mToolbar);
            
		    //控件---------------------------------------------------------------------------------
		    tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
		    btnOK = (Button) findViewById(R.id.btnOK);
		    
		    divSchool = (ViewGroup) findViewById(R.id.divSchool);
		    editSchool = (EditText) findViewById(R.id.editSchool);
		    editTeacher = (EditText) findViewById(R.id.editTeacher);
		    
		    divUser = (ViewGroup) findViewById(R.id.divUser);
		    editName = (EditText) findViewById(R.id.editName);
		    editSex = (EditText) findViewById(R.id.editSex);
		    editAge = (EditText) findViewById(R.id.editAge);
		    
		    divPhone = (ViewGroup) findViewById(R.id.divPhone);
		    editPhone = (EditText) findViewById(R.id.editPhone);

		    divAddress = (ViewGroup) findViewById(R.id.divAddress);
		    editCity = (EditText) findViewById(R.id.editCity);
		    editAddress = (EditText) findViewById(R.id.editAddress);
		    
		    divDesc = (ViewGroup) findViewById(R.id.divDesc);
		    editTitle = (EditText) findViewById(R.id.editTitle);
		    editDesc = (EditText) findViewById(R.id.editDesc);
		    
		    //消息---------------------------------------------------------------------------------
            Bundle bundle = getIntent().getExtras();   
            
            userId = bundle.getInt("userId", 0);
            action = bundle.getString("action","");
            title = bundle.getString("title","");
            gameCalligraphy = (GameCalligraphy)bundle.getSerializable("gameCalligraphy");
            
            //显示---------------------------------------------------------------------------------
            if(userId > 0 &&  !Utils.isEmpty(action) && !Utils.isEmpty(title) && gameCalligraphy != null){
            	tvActivityTitle.setText(title);
            	// An action that matches none of the constants still sets the title and listeners
            	// but shows no section; checkInput then accepts it and OK returns the entry
            	// unchanged.
            	if(action.equals(GameCalligraphyEditActivity.ACTION_EDIT_SCHOOL)){
            		divSchool.setVisibility(View.VISIBLE);
            		editSchool.setText(gameCalligraphy.getSchool());
            		editTeacher.setText(gameCalligraphy.getTeacher());
            	}else if(action.equals(GameCalligraphyEditActivity.ACTION_EDIT_USER)){
            		divUser.setVisibility(View.VISIBLE);
            		editName.setText( gameCalligraphy.getName() );
            		editSex.setText(gameCalligraphy.getSex());
            		// The int age is shown as text, so an age of 0 appears as "0".
            		editAge.setText(""+gameCalligraphy.getAge());
            	}else if(action.equals(GameCalligraphyEditActivity.ACTION_EDIT_PHONE)){
            		divPhone.setVisibility(View.VISIBLE);
            		editPhone.setText(gameCalligraphy.getPhone());
            	}else if(action.equals(GameCalligraphyEditActivity.ACTION_EDIT_ADDRESS)){
            		divAddress.setVisibility(View.VISIBLE);
        			// Joins the stored province, city and district names; "请选择城市区县" is the default
        			// text passed to Utils.toAddress.
        			String address = Utils.toAddress(gameCalligraphy.getProvinceName(), gameCalligraphy.getCityName(), gameCalligraphy.getDistrictName(), "", " ", "请选择城市区县");
        			editCity.setText(address);
        			editAddress.setText( gameCalligraphy.getAddress() );
            	}else if(action.equals(GameCalligraphyEditActivity.ACTION_EDIT_DESC)){
            		divDesc.setVisibility(View.VISIBLE);
            		editTitle.setText(gameCalligraphy.getTitle());
            		editDesc.setText( gameCalligraphy.getDescription() );
            	}
		    	// editSex and editCity act as buttons that open pickers; checkInput never reads
		    	// editCity's text and only checks that editSex is not empty.
		    	btnOK.setOnClickListener(this);
                editSex.setOnClickListener(this);
		    	editCity.setOnClickListener(this);
	    	}
		}catch(Exception ex){
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}
	
    //状态栏设置----------------------------------------------------------------------------------
	protected void setStatusBar() {
		StatusBarUtil.setColor(activity, this.mColor, this.mAlpha);    
		StatusBarUtil.setLightMode(activity);
	}

	//事件---------------------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		try{
			// Any exception from the handlers, including one from parseInt in checkInput, is
			// caught here and only logged, and the activity stays open.
			switch (v.getId()) {
			    case R.id.btnOK:
			    	doOK();
			    	break;
				case R.id.editSex:
					selectSex();
					break;
	            case R.id.editCity:
	            	selectCity();
	            	break;
			    default:
			    	break;
			}
		}catch(Exception ex){
			LogUtil.log(TAG, ex.getMessage());
		}
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		try{
			super.onActivityResult(requestCode, resultCode, data);
			// A cancelled or empty result leaves the entry untouched.
			if( resultCode != RESULT_OK || data == null )
				return;
			
			// 获取返回的数据
		    Bundle bundle = data.getExtras();
		    if( bundle == null )
		    	return;
	        
		    // Only SELECT_CITY is handled; other request codes are ignored.
		    switch ( requestCode ) {
	            case SELECT_CITY:
	            	// Missing keys give 0 for ids and null for names; checkInput rejects a 0 id
	            	// for the address action.
	            	int provinceId = bundle.getInt("provinceId");
	                String provinceName = bundle.getString("provinceName");
	                int cityId = bundle.getInt("cityId");
	                String cityName = bundle.getString("cityName");
	                int districtId = bundle.getInt("districtId");
	                String districtName = bundle.getString("districtName");
	                
	                // The choice is written into the entry at once, before OK is pressed;
	                // checkInput validates these ids, not the editCity text.
	                gameCalligraphy.setProvinceId(provinceId);
	                gameCalligraphy.setProvinceName(provinceName);
	                gameCalligraphy.setCityId(cityId);
	                gameCalligraphy.setCityName(cityName);
	                gameCalligraphy.setDistrictId(districtId);
	                gameCalligraphy.setDistrictName(districtName);

	                String address = Utils.toAddress(provinceName, cityName, districtName, "", " ", "请选择城市区县");
	                editCity.setText(address);
	                
	                break;
		    }
		}catch(Exception ex){
			LogUtil.log(TAG, ex.getMessage());
		}
		
	}

	
	//选择性别
	private void selectSex(){
		DialogUtils.selectAtBottom(activity, sexes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				try{
					// which is the index into sexes; values out of range are ignored.
					if(which>=0 && which<sexes.length){
						String sex = sexes[which];
						// The sex goes straight into the entry; checkInput only checks that
						// editSex is not empty.
						gameCalligraphy.setSex(sex);
						editSex.setText(sex);
					}
				}catch(Exception ex){
					LogUtil.log(TAG, ex.getMessage());
				}
			}
		});
	}
	
	//选择城市（省、市、区县三级）
	private void selectCity(){
		Intent intent = new Intent(activity, AddressSelectActivity.class);
		Bundle bundle= new Bundle();
		// levelId 3 is sent to the picker; onActivityResult reads back three id/name pairs for
		// province, city and district.
		bundle.putInt("levelId", 3);
		intent.putExtras(bundle);
        startActivityForResult(intent, SELECT_CITY);
	}
	
    private void doOK(){
    	// Nothing is returned unless checkInput passes; on failure an alert has already been shown
    	// and the screen stays open.
    	if( checkInput()){
    		Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            // The caller gets the action back along with the entry, under the same keys used to
            // open this screen.
            bundle.putSerializable("gameCalligraphy", gameCalligraphy);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
    	}
    }
    
    private boolean checkInput(){
    	// Fields are checked in order, and each valid value is written into the entry before the
    	// next check, so a later failure leaves earlier fields updated; e.g. a new school with an
    	// empty teacher keeps the new school in gameCalligraphy.
    	String text = "",error = "";
		
		if( action.equals(GameCalligraphyEditActivity.ACTION_EDIT_SCHOOL) ){
			text = editSchool.getText().toString();
			if(Utils.isEmpty(text)){
				error = "学校不能为空";
				DialogUtils.alert(activity, "提示",error);
				return false;
			}else{
				gameCalligraphy.setSchool(text);
			}
			text = editTeacher.getText().toString();
			if(Utils.isEmpty(text)){
				error = "老师不能为空";
				DialogUtils.alert(activity, "提示",error);
				return false;
			}else{
				gameCalligraphy.setTeacher(text);
			}
		}else if(action.equals(GameCalligraphyEditActivity.ACTION_EDIT_USER) ){
			text = editName.getText().toString();
			if(Utils.isEmpty(text)){
				error = "姓名不能为空";
				DialogUtils.alert(activity, "提示",error);
				return false;
			}else{
				gameCalligraphy.setName(text);
			}
			text = editSex.getText().toString();
			if(Utils.isEmpty(text)){
				error = "性别不能为空";
				DialogUtils.alert(activity, "提示",error);
				return false;
			}
			int age;
			text = editAge.getText().toString();
			if(Utils.isEmpty(text)){
				error = "年龄不能为空";
				DialogUtils.alert(activity, "提示",error);
				return false;
			}else{
				// parseInt throws on non-digit text such as "9a"; no alert is shown in that case,
				// and onClick's catch logs it.
				age = Integer.parseInt(text);
				// The accepted range is 1 to 100 inclusive: 0 and 101 are rejected, 100 is kept.
				if( age <= 0 || age > 100 ){
					error = "请输入有效的年龄（1~100）";
					DialogUtils.alert(activity, "提示",error);
					return false;
				}else{
					gameCalligraphy.setAge(age);
				}
			}
		}else if(action.equals(GameCalligraphyEditActivity.ACTION_EDIT_PHONE) ){
			text = editPhone.getText().toString();
			if(Utils.isEmpty(text)){
				error = "手机号不能为空";
				DialogUtils.alert(activity, "提示",error);
				return false;
			}else{
				// The format check is left to Utils.isPhone.
				if(!Utils.isPhone(text)){
					error = "请输入有效的手机号";
					DialogUtils.alert(activity, "提示",error);
					return false;
				}else{
					gameCalligraphy.setPhone(text);
				}
			}
		}else if(action.equals(GameCalligraphyEditActivity.ACTION_EDIT_ADDRESS) ){
			// The region is valid only when all three ids from the picker are positive, e.g. a
			// district id of 0 fails even if the names are set.
			if(gameCalligraphy.getProvinceId() <= 0 || gameCalligraphy.getCityId() <= 0 || gameCalligraphy.getDistrictId() <= 0 ){
				error = "请选择有效的城市区县";
				DialogUtils.alert(activity, "提示",error);
				return false;
			}
			text = editAddress.getText().toString();
			if(Utils.isEmpty(text)){
				error = "详细地址不能为空";
				DialogUtils.alert(activity, "提示",error);
				return false;
			}else{
				gameCalligraphy.setAddress(text);
			}
		}else if(action.equals(GameCalligraphyEditActivity.ACTION_EDIT_DESC)){
			text = editTitle.getText().toString();
			if(Utils.isEmpty(text)){
				error = "作品标题不能为空";
				DialogUtils.alert(activity, "提示",error);
				return false;
			}else{
				gameCalligraphy.setTitle(text);
			}
			text = editDesc.getText().toString();
			if(Utils.isEmpty(text)){
				error = "作品释文不能为空";
				DialogUtils.alert(activity, "提示",error);
				return false;
			}else{
				gameCalligraphy.setDescription(text);
			}
		}
		
    	// Also reached for an action that matches no branch, which returns true without changing
    	// the entry.
    	return true;
    } 
}
