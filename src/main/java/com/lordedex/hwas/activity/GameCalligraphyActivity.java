/*
 * Shows one calligraphy entry read-only. onCreate reads userId and myCalligraphyId from the
 * intent, and only when both are positive does loadCalligraphy post the id to the server. The JSON
 * reply is parsed into gameCalligraphy. showCalligraphy copies it into the text views, and
 * urlsToImgs turns it into a list of up to nine UserNewsImg items. When that list is non-empty,
 * showImgs binds it to a three-column grid, and a click on an item opens TrainImageActivity with a
 * file name derived from that image. onDestroy clears the adapter if one was created.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.UserNewsImgAdapter;
import com.lordedex.hwas.entity.GameCalligraphy;
import com.lordedex.hwas.entity.UserNewsImg;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 硬笔书法
 */
public class GameCalligraphyActivity extends BaseActivity {
	
	private static final String TAG = GameCalligraphyActivity.class.getSimpleName();
	
    /**
     * Colour handed to StatusBarUtil.setColor together with mAlpha in setStatusBar.
     */
    private int mColor = 0xfdfdfd;                   //沉浸式导航栏颜色 
	private int mAlpha = 0;                           //透明度
	
	private Toolbar mToolbar;
    private TextView tvActivityTitle;
    private TextView tvSchool;
    private TextView tvUser;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvDesc;
    
    private RecyclerView rvItems;                     //图片
    private UserNewsImgAdapter imgAdapter;            //适配器
    /**
     * Built by urlsToImgs; the click handler in showImgs looks items up in this list by the
     * clicked adapter position.
     */
    private List<UserNewsImg> userNewsImgs;
    
    private int userId = 0;
    /**
     * Id of the entry to load, sent as the "id" request parameter; it stays 0 when the extra is
     * absent, which stops loading.
     */
    private int myCalligraphyId = 0;
	
	/**
	 * Null until a server reply parses; showCalligraphy and urlsToImgs both read it.
	 */
	private GameCalligraphy gameCalligraphy = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_game_calligraphy);

		    //状态栏---------------------------------------------------------------------------------
		    mToolbar = (Toolbar) findViewById(R.id.toolbar);
		    setSupportActionBar(mToolbar);
            
		    //控件---------------------------------------------------------------------------------
		    tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
		    tvSchool = (TextView) findViewById(R.id.tvSchool);
		    tvUser = (TextView) findViewById(R.id.tvUser);
		    tvPhone = (TextView) findViewById(R.id.tvPhone);
		    tvAddress = (TextView) findViewById(R.id.tvAddress);
		    tvDesc = (TextView) findViewById(R.id.tvDesc);

		    rvItems = (RecyclerView) findViewById(R.id.rvItems);
		    
		    //消息---------------------------------------------------------------------------------
            Bundle bundle = getIntent().getExtras();
            userId = bundle.getInt("userId", 0);
            myCalligraphyId = bundle.getInt("myCalligraphyId", 0);
            
            //显示---------------------------------------------------------------------------------
            if(userId > 0 && myCalligraphyId > 0){
            	loadCalligraphy();
            }
		}catch(Exception ex){
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}
	
	//回收与销毁---------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	try{
    		// imgAdapter is only created when the entry has at least one usable image, so it can
    		// still be null here.
    		if( this.imgAdapter != null ) {
    			this.imgAdapter.clearEx();
    		}
        }catch(Exception ex){
        	LogUtil.log(TAG, ex.getMessage());
		}
    }
	
    //状态栏设置----------------------------------------------------------------------------------
	protected void setStatusBar() {
		StatusBarUtil.setColor(activity, this.mColor, this.mAlpha);    
		StatusBarUtil.setLightMode(activity);
	}

	//加载练习
	private void loadCalligraphy() {			        	
		 List<NameValuePair> params = new ArrayList<NameValuePair>();
         params.add(new BasicNameValuePair("id", String.valueOf(myCalligraphyId)));
        
         // The result comes back only through the listener: onFinish parses the body, and onError
         // only logs, so a failed request leaves the screen unfilled.
         HttpUtil.doPost( activity, "", "/hw/gameCalligraphyService/get.action", params, new HttpUtilListener() {
			    @Override
			    public void onFinish(String response) {
			    	try{
			    		if( !Utils.isEmpty(response) ){
					    	// Dates in the reply must match Const.DATETIME_FORMAT; a mismatch
					    	// makes fromJson throw, the catch logs it, and nothing is shown.
					    	Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
							gameCalligraphy = gson.fromJson(response, new TypeToken<GameCalligraphy>(){}.getType());
							if(gameCalligraphy != null){
								showCalligraphy();
								urlsToImgs();
							}
					    }
					}catch(Exception ex){
						LogUtil.log( TAG, ex.getMessage(), ex);
						return;
					}
			    }
			    @Override
			    public void onError(final Exception ex) {
			    		LogUtil.log( TAG, "服务端错误：" + ex.getMessage(), ex);
			    }
		 });
	}
	
	//display-------------------------------------------------------------------------------------
	private void showCalligraphy() {
			if( this.gameCalligraphy != null ){
				//显示练习信息
				String school = gameCalligraphy.getSchool() + " " + gameCalligraphy.getTeacher();
				if(Utils.isEmpty(school))
					school = "请输入";
				tvSchool.setText( school );
				
				String user = gameCalligraphy.getName() + " " + gameCalligraphy.getSex();
				if(Utils.isEmpty(user))
					user = "请输入";			
				else
					user = user + " " + gameCalligraphy.getAge() + "岁";
				tvUser.setText( user );
				
				int provinceId = gameCalligraphy.getProvinceId();
				String provinceName = gameCalligraphy.getProvinceName();
				int cityId = gameCalligraphy.getCityId();
				String cityName = gameCalligraphy.getCityName();
				int districtId = gameCalligraphy.getDistrictId();
				String districtName = gameCalligraphy.getDistrictName();
				String townName = "";
				String spaceStr = " ";
				String defaultStr = "请选择";
				// Province, city and district names are joined with single spaces and no town
				// part; Utils.toAddress is given "请选择" as the default text.
				String address = Utils.toAddress( provinceName, cityName, districtName, townName, spaceStr, defaultStr );
				
				tvAddress.setText( address );
				String phone = gameCalligraphy.getPhone();
				if(Utils.isEmpty(phone))
					phone = "请输入";
				tvPhone.setText( phone );
				
				String title = gameCalligraphy.getTitle();
				if(Utils.isEmpty(title))
					title = "请输入";
				// tvDesc shows the entry's title, not its description.
				tvDesc.setText( title );

	    	 }
	}
	
	// 将该实体对应的硬笔图片转成这个类使用
	private void urlsToImgs(){
	    // Images are built only for typeId 2; for any other type rvItems never gets an adapter.
	    if(gameCalligraphy != null && gameCalligraphy.getTypeId() == 2) {
	    	userNewsImgs = new ArrayList<UserNewsImg>();
	    	
	    	// Every URL also needs lastModified; when it is null the list stays empty and showImgs
	    	// is skipped.
	    	Date lastModifiedDate = gameCalligraphy.getLastModified();
	    	String url = gameCalligraphy.getUrl1();
		 	if(!Utils.isEmpty(url) && lastModifiedDate != null){
		 		// The first constructor argument is the URL's fixed slot number, not its list
		 		// position: with only url1 and url3 set, the list holds two items with slots 1 and
		 		// 3 at positions 0 and 1.
		 		userNewsImgs.add( new UserNewsImg(1,myCalligraphyId,url,lastModifiedDate) );
		 	}
	    	url = gameCalligraphy.getUrl2();
		 	if(!Utils.isEmpty(url) && lastModifiedDate != null){
		 		userNewsImgs.add( new UserNewsImg(2,myCalligraphyId,url,lastModifiedDate) );
		 	}
		 	url = gameCalligraphy.getUrl3();
		 	if(!Utils.isEmpty(url) && lastModifiedDate != null){
		 		userNewsImgs.add( new UserNewsImg(3,myCalligraphyId,url,lastModifiedDate) );
		 	}
		 	url = gameCalligraphy.getUrl4();
		 	if(!Utils.isEmpty(url) && lastModifiedDate != null){
		 		userNewsImgs.add( new UserNewsImg(4,myCalligraphyId,url,lastModifiedDate) );
		 	}
		 	url = gameCalligraphy.getUrl5();
		 	if(!Utils.isEmpty(url) && lastModifiedDate != null){
		 		userNewsImgs.add( new UserNewsImg(5,myCalligraphyId,url,lastModifiedDate) );
		 	}
		 	url = gameCalligraphy.getUrl6();
		 	if(!Utils.isEmpty(url) && lastModifiedDate != null){
		 		userNewsImgs.add( new UserNewsImg(6,myCalligraphyId,url,lastModifiedDate) );
		 	}
		 	url = gameCalligraphy.getUrl7();
		 	if(!Utils.isEmpty(url) && lastModifiedDate != null){
		 		userNewsImgs.add( new UserNewsImg(7,myCalligraphyId,url,lastModifiedDate) );
		 	}
		 	url = gameCalligraphy.getUrl8();
		 	if(!Utils.isEmpty(url) && lastModifiedDate != null){
		 		userNewsImgs.add( new UserNewsImg(8,myCalligraphyId,url,lastModifiedDate) );
		 	}
		 	url = gameCalligraphy.getUrl9();
		 	if(!Utils.isEmpty(url) && lastModifiedDate != null){
		 		userNewsImgs.add( new UserNewsImg(9,myCalligraphyId,url,lastModifiedDate) );
		 	}
	    	if(userNewsImgs.size()>0){
	    		showImgs();
	    	}
	    }
	}
	
	private void showImgs() {
		 try {
			 // 创建一个宫格显示的布局管理器   
			 GridLayoutManager glm = new GridLayoutManager(activity, 3);
			 glm.setSmoothScrollbarEnabled(true);
			 rvItems.setLayoutManager(glm);
			 
			 // 创建图片列表的适配器对象   
			 imgAdapter = new UserNewsImgAdapter( this.activity,R.layout.item_user_news_img,userNewsImgs,0,0,false );
			 // 让图片列表可以接受点击事件   
			 imgAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
	                 @Override
	                 public void onItemClick(View view, int position) {
	                	try{
	                		// Positions outside 0..size-1 are ignored.
	                		if(position >= 0 && position < GameCalligraphyActivity.this.userNewsImgs.size()){
		                		UserNewsImg userNewsImg = GameCalligraphyActivity.this.userNewsImgs.get(position);
		                		if(userNewsImg != null){

			                		String imgUrl = userNewsImg.getIcon();
			                        // The item's icon value is reduced to a file name by
			                        // Utils.toFileName before TrainImageActivity is opened.
			                        String fileName = Utils.toFileName( imgUrl );
			                        GameCalligraphyActivity.this.showImageActivity(fileName);
			                        
	                			}
		                	}
						}catch(Exception ex){
							LogUtil.log(TAG, ex.getMessage(), ex);
						}
	                 }
        	 });
			 
			 rvItems.setAdapter( imgAdapter );
			 
			 rvItems.setItemAnimator(new DefaultItemAnimator());
			 rvItems.addItemDecoration(new SpacesItemDecoration(0) );
			
		 }catch(Exception ex){
			LogUtil.log(TAG, ex.getMessage(), ex);
		 }
	}
	
	private void showImageActivity(String fileName) {
        Intent intent = new Intent( this.activity, TrainImageActivity.class);
        Bundle bundle= new Bundle();
        // Only the derived file name is passed, under the key "fileName", not the full URL.
        bundle.putString("fileName", fileName);
        intent.putExtras(bundle);
		GameCalligraphyActivity.this.startActivity(intent);
	}
}
