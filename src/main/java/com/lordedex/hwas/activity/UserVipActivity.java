package com.lordedex.hwas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.UserVipAdapter;
import com.lordedex.hwas.entity.UserVip;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserVipActivity extends BaseActivity implements View.OnClickListener  {
	private static final String TAG = "UserVipActivity";
	
	private Toolbar mToolbar;
	private TextView tvActivityTitle;
	private Button btnVipBuy, btnVipFee;
	private RecyclerView rvItems;
	
	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;
	
	private int userId = 0;
	private List<UserVip> items = new ArrayList<UserVip>();
	
	private UserVipAdapter adapter = null;
	
	private static final int REQ_VIP_BUY = 10231;
	private static final int REQ_VIP_FEE = 10232;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_user_vip);
	        
			// 获取组件
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
	        setSupportActionBar(mToolbar);
	        
	        tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
	        btnVipBuy = (Button) findViewById(R.id.btnVipBuy);
	        btnVipFee = (Button) findViewById(R.id.btnVipFee);
	        rvItems = (RecyclerView) findViewById(R.id.rvItems);
			
			// 设置Adapter
			setRvAdapter();
	        
			// 加载用户数据
			Bundle bundle = this.getIntent().getExtras();
			userId = bundle.getInt("userId", 0);
			if (userId > 0) 
			{
		        // 绑定单击事件
		        btnVipBuy.setOnClickListener(this);
		        btnVipFee.setOnClickListener(this);
		        
		        // 加载数据
		        this.loadData();
			}
		}
		catch(Exception e)
		{
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try
		{
			if (adapter != null) {
				adapter.clearEx();
			}
		}
		catch(Exception e)
		{
			LogUtil.log(TAG, e.getMessage());
		}
	}
	
	@Override
	protected void setStatusBar() 
	{
		StatusBarUtil.setColor(activity, mColor, mAlpha);
		StatusBarUtil.setLightMode(activity);
	}
	
    // 单击事件处理
 	@Override
 	public void onClick(View v) {
 		try
 		{
 			switch (v.getId()) 
 			{
 				case R.id.btnVipBuy:
 					showActivity(UserVipBuyActivity.class, REQ_VIP_BUY);
 					break;
 				case R.id.btnVipFee:
 					showActivity(UserVipFeeActivity.class, REQ_VIP_FEE);
 					break;
 			}
 		}
 		catch(Exception e)
 		{
 			LogUtil.log(TAG, e.getMessage(), e);
 		}
 	}
 	
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		try 
 		{
 			super.onActivityResult(requestCode, resultCode, data);
 			
 			if (resultCode == RESULT_OK) 
 			{
 				if (requestCode == REQ_VIP_BUY || requestCode == REQ_VIP_FEE) 
 				{
 					// 重新加载vip数据
 					loadData();
 				} 
 			}
 		} catch (Exception e) 
 		{
 			LogUtil.log(TAG, e.getMessage());
 		}
	}
 	
	/**
	 * 设置adapter
	 */
	private void setRvAdapter() {
		try {
			// 设置adapter
			this.adapter = new UserVipAdapter(activity, R.layout.item_user_vip, items);
			this.adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				public void onItemClick(View view, int position) {
					if (position >= 0) {
						try {
							items.size();
						} catch (Exception e) {
							LogUtil.log(TAG, e.getMessage());
						}
					}
				}
			});

			rvItems.setAdapter(adapter);
			
			// 设置布局
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
			layoutManager.setSmoothScrollbarEnabled(true);
			rvItems.setLayoutManager(layoutManager);
			
			// 设置动画
			rvItems.setItemAnimator(new DefaultItemAnimator());
			
			// 设置间距
			rvItems.addItemDecoration(new SpacesItemDecoration(0));
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// 请求参数
		List<NameValuePair> args = new ArrayList<NameValuePair>();
		args.add(new BasicNameValuePair("userId", String.valueOf(userId)));

		// POST获取JSON数据
		HttpUtil.doPost(
				activity, "",
				"/hw/userVipService/findWithNameByUserId.action",
				args, new HttpUtilListener() {
					public void onFinish(String response) {
						try {
							// 解析JSON数据
							if (!Utils.isEmpty(response)) {
								Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
								items = gson.fromJson(response, new TypeToken<List<UserVip>>() {}.getType());
							}

							// 列表显示数据
							adapter.setData(items);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							LogUtil.log(TAG, e.getMessage(), e);
						}
					}

					public void onError(Exception ex) {
						LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
					}
				});
	}
	
	/**
	 * 显示具体ACTIVITY
	 */
	private void showActivity(Class<?> activityClass, int reqCode) {
		Intent intent = new Intent(activity, activityClass);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		intent.putExtras(bundle);
		startActivityForResult(intent, reqCode);
	}
	
}
