/*
 * Searches goods by name for the user whose userId is stored in the default SharedPreferences. The
 * click listeners and the list are wired only when that userId is positive. Each search posts the
 * name with page 1 and up to 1000 rows, parses the JSON reply into Goods with Gson, and appends
 * them to the items list that the adapter displays. A sequence number drops replies from
 * superseded searches. Tapping a row opens ShopGoodsActivity for that goods item.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.GoodsInfoAdapter;
import com.lordedex.hwas.entity.Goods;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = SearchGoodsActivity.class.getSimpleName();
	private SharedPreferences pref;

	private Toolbar mToolbar;

	private TextView tvActivityTitle;
	private EditText editSearch;
	private ImageView ivEditClear;
	private Button btnSearch;
	private RecyclerView rvItems;

	/**
	 * Passed with mAlpha to StatusBarUtil.setColor in setStatusBar.
	 */
	private int mColor = 0xfdfdfd;
	private int mAlpha = 0;
	private int userId = 0;
	private GoodsInfoAdapter adapter;
	/**
	 * The same list instance is handed to the adapter in showData, so it must be changed in place
	 * and followed by notifyDataSetChanged, not replaced.
	 */
	private List<Goods> items = new ArrayList<Goods>();
	private Goods selectedItem = null;	
	/**
	 * Incremented once per search request; only the reply carrying the latest value is applied.
	 */
	private int searchSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_search_goods);

			mToolbar = (Toolbar)findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);
			
			tvActivityTitle = (TextView)findViewById(R.id.tvActivityTitle);
			editSearch = (EditText)findViewById(R.id.editSearch);
			ivEditClear = (ImageView)findViewById(R.id.ivEditClear);
			btnSearch = (Button)findViewById(R.id.btnSearch);
			rvItems = (RecyclerView)findViewById(R.id.rvItems);
			
			// The stored userId of 0 (missing) leaves the screen inert: no listeners and no
			// adapter.
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			userId = pref.getInt("userId", 0);
			if (userId > 0)
			{
				ivEditClear.setOnClickListener(this);
				btnSearch.setOnClickListener(this);
				showData();
			}
			
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onDestroy() {
		// Calls the adapter's clearEx; clearAdapter skips this when no adapter was ever created.
		super.onDestroy();
		
		try {
			clearAdapter();
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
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
			switch (v.getId())
			{
				case R.id.btnSearch:
					doSearch();
					break;
				case R.id.ivEditClear:
					editSearch.setText("");
					break;
			}
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}	

	private void clearAdapter()
	{
		if (adapter != null) {
			adapter.clearEx();
		}
	}	

	private void doSearch()
	{
		// An empty search box does nothing; the previous results stay on screen.
		String name = editSearch.getText().toString(); 
		if (!Utils.isEmpty(name))
		{
			loadData(name);
		}
	}
	
	/**
	 * Calls clearEx and refreshes before the request, then uses the adapter created in showData.
	 */
	private void loadData(String name) {
		clearAdapter();
		adapter.notifyDataSetChanged();

		List<NameValuePair> listItems = new ArrayList<NameValuePair>();
		listItems.add(new BasicNameValuePair("name", name));
		listItems.add(new BasicNameValuePair("page", "1"));
		listItems.add(new BasicNameValuePair("rows", "1000"));
		
		String apiUrl = "/hw/goodsService/findByName.action";
		if (Utils.isEmpty(apiUrl))
		{
			return;
		}

		// Example: a search for "a" takes seq 1, then "b" takes seq 2. If the reply for "a"
		// arrives last, 1 no longer equals 2, so it is parsed but discarded.
		final int seq = ++searchSeq;
		HttpUtil.doPost(activity, "", apiUrl, listItems, new HttpUtilListener() {
			@Override
			public void onFinish(String response) {
				try {
					if (!Utils.isEmpty(response))
					{
						// Dates in the JSON are parsed with Const.DATETIME_FORMAT.
						GsonBuilder builder = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT);
						Gson gson = builder.create();
						Type type = new TypeToken<List<Goods>>() {
						}.getType();
						List<Goods> goodsList = (List<Goods>)gson.fromJson(response, type);
						if (seq != searchSeq)
						{
							return;
						}
						// A null or empty result adds nothing.
						if (goodsList != null && goodsList.size() > 0)
						{
							items.addAll(goodsList);
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					LogUtil.log(TAG, e.getMessage(), e);
				}
			}
			
			@Override
			public void onError(Exception ex) {
				LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
			}

		});				
	}

	private void showData()
	{
		try {
			  LinearLayoutManager manager = new LinearLayoutManager(activity);
			  manager.setOrientation(LinearLayoutManager.VERTICAL);
			  manager.setSmoothScrollbarEnabled(true);
			  rvItems.setLayoutManager(manager);
			  adapter = new GoodsInfoAdapter(activity, R.layout.item_goods_info, items, 0, 0, false);
			  adapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				  @Override
				  public void onItemClick(View view, int position) {
					  try {
						selectedItem = null;
						// Guards against a position outside the current list, for example after a
						// new search has changed items.
						if (position >= 0 && position < items.size())
						{
							selectedItem = items.get(position);
							if (selectedItem != null)
							{
								showActivity(selectedItem);
							}
						}
					} catch (Exception e) {
						LogUtil.log(TAG, e.getMessage());
					}
				  }
			  });
			  rvItems.setAdapter(adapter);
			  rvItems.setItemAnimator(new DefaultItemAnimator());
			  rvItems.addItemDecoration(new SpacesItemDecoration(0));

		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}


	/**
	 * Passes the whole Goods object as a Serializable extra, alongside its id and the current
	 * userId.
	 */
	private void showActivity(Goods goods)
	{
		Intent intent = new Intent(activity, ShopGoodsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userId", userId);
		bundle.putInt("goodsId", goods.getId());
		bundle.putSerializable("goods", goods);
		intent.putExtras(bundle);

		startActivity(intent);
		
	}

}
