/*
 * Builds a shop home screen: a banner of headline images over a two-column grid of up to eight
 * goods, with tap targets that open search, the full list, or one item's detail. onCreateView
 * finds the views, wires the two static click areas and starts one POST request. The response
 * callback fills the shared fields clientHeadlines, goods and goodsTop8, then calls showBanner and
 * showGoods, which must run after those lists are non-null. Both banner and grid taps end in
 * showActivity, which passes the chosen Goods to the detail screen.
 */
package com.lordedex.hwas.frag;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.activity.SearchGoodsActivity;
import com.lordedex.hwas.activity.ShopGoodsActivity;
import com.lordedex.hwas.activity.ShopListActivity;
import com.lordedex.hwas.adapter.HomeGoodGridAdapter;
import com.lordedex.hwas.entity.ClientHeadline;
import com.lordedex.hwas.entity.Goods;
import com.lordedex.hwas.entity.PageInfoShop;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.BannerItem;
import com.lordedex.hwas.widget.BannerPager;
import com.lordedex.hwas.widget.RecyclerExtras;
import com.lordedex.hwas.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentShop extends FragmentBase {
	private static final String TAG = FragmentShop.class.getSimpleName();
	private SharedPreferences pref;

	private LinearLayout divSearch;
	private LinearLayout divGoodsBar;
	private BannerPager banner;
	private RecyclerView rvGoods;

	private HomeGoodGridAdapter goodAdapter;

	/**
	 * Local drawables paired by index with headlines; its size caps how many banner slides are
	 * built.
	 */
	private ArrayList<Integer> imageList = new ArrayList<Integer>();
	private List<ClientHeadline> clientHeadlines;
	private List<Goods> goods;
	private List<Goods> goodsTop8;

	private int userId = 0;
	/**
	 * Grid limit: more goods than this are cut down to the first eight for goodsTop8.
	 */
	private int TOP_ROWS_CNT = 8;

	/**
	 * Fills imageList with five drawables, so the banner shows at most five slides.
	 */
	public FragmentShop() {
		imageList.add(R.drawable.banner_img03);
		imageList.add(R.drawable.banner_img24);
		imageList.add(R.drawable.banner_img25);
		imageList.add(R.drawable.banner_img26);
		imageList.add(R.drawable.banner_img32);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		try {
			rootView = inflater.inflate(R.layout.fragment_shop, container,
					false);
			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			// A missing stored id falls back to 0, which is still sent to the server as "0".
			this.userId = pref.getInt("userId", 0);

			Toolbar toolBar = (Toolbar) rootView.findViewById(R.id.tl_title);
			NestedScrollView nsvMain = (NestedScrollView) rootView
					.findViewById(R.id.rv_main);

			activity.setSupportActionBar(toolBar);

			banner = (BannerPager) rootView.findViewById(R.id.banner_top);
			divSearch = (LinearLayout) rootView.findViewById(R.id.divSearch);
			divGoodsBar = (LinearLayout) rootView
					.findViewById(R.id.divGoodsBar);
			rvGoods = (RecyclerView) rootView.findViewById(R.id.rvGoods);

			bindClickListener();
			// Runs last so the click areas and views it fills are already found; any failure above
			// skips it and may return a null view.
			loadHomeInfo();

		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		try {
			// goodAdapter is still null if the request never finished, hence its check; banner has
			// no check and a throw is only logged.
			banner.clearEx();
			if (goodAdapter != null) {
				goodAdapter.clearEx();
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
		super.onDestroyView();
	}

	private void bindClickListener() {
		divSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, SearchGoodsActivity.class);
				fragment.startActivity(it);
			}
		});

		divGoodsBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, ShopListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "卓冠精选");
				it.putExtras(bundle);
				fragment.startActivity(it);
			}
		});
	}

	private void loadHomeInfo() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("clientTypeId",
				Const.CLIENT_TYPE_ID));
		// The request sends only the client type id and the user id read in onCreateView.
		params.add(new BasicNameValuePair("userId", String.valueOf(this.userId)));
		HttpUtil.doPost(activity, "",
				"/hw/appPageService/getInfoShop.action", params,
				new HttpUtilListener() {
					@Override
					public void onFinish(String response) {
						try {
							// An empty response leaves the lists as they were, and the null checks
							// below turn a first-time failure into empty lists so the views still
							// bind.
							if (!Utils.isEmpty(response)) {
								Gson g = new GsonBuilder()
										.setDateFormat(Const.DATETIME_FORMAT)
										.create();
								PageInfoShop info = g
										.fromJson(
												response,
												new TypeToken<PageInfoShop>() {
												}.getType());

								if (null != info) {
									clientHeadlines = info.getClientHeadlines();
									goods = info.getGoods();
								}
							}
							if (null == clientHeadlines) {
								clientHeadlines = new ArrayList<ClientHeadline>();
							}
							if (null == goods) {
								goods = new ArrayList<Goods>();
							}

							// Top rows
							if (goods.size() > TOP_ROWS_CNT) {
								goodsTop8 = new ArrayList<Goods>();
								Goods g;
								for (int i = 0; i < goods.size(); i++) {
									g = goods.get(i);
									goodsTop8.add(g);
									if (i >= TOP_ROWS_CNT - 1) {
										break;
									}
								}
							} else {
								goodsTop8 = goods;
							}
							// bind to ui
							showBanner();
							showGoods();

						} catch (Exception ex) {
							LogUtil.log(TAG, ex.getMessage(), ex);
						}
					}

					@Override
					public void onError(Exception ex) {
						LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
					}
				});
	}

	private void showBanner() {
		try {
			// With 7 headlines this is min(5, 7) = 5 slides, for headlines 0 to 4.
			int cnt = Math.min(imageList.size(), clientHeadlines.size());
			if (cnt <= 0) {
				// With no headlines the loop still makes one pass, but the size check below adds
				// nothing, so the banner receives an empty list.
				cnt = 1;
			}
			List<BannerItem> items = new ArrayList<BannerItem>();
			ClientHeadline ch;
			for (int i = 0; i < cnt; i++) {
				BannerItem item = new BannerItem();
				// Each slide gets its local drawable by position as well as the remote URL, file
				// name and date taken from the headline.
				item.setImgResId(imageList.get(i));
				if (i < clientHeadlines.size()) {
					ch = clientHeadlines.get(i);
					String imgPath = ch.getContent();
					Date imgLastModified = ch.getLastModified();
					String imgFileName = Utils.toFileName(imgPath);
					item.setImgUrl(Utils.toUrl(imgPath));
					item.setImgFileName(imgFileName);
					item.setImgLastModified(imgLastModified);
					items.add(item);
				}
			}
			banner.setOnBannerListener(new BannerPager.BannerClickListener() {
				@Override
				public void onBannerClick(int index) {
					try {
						// index is a banner slide position, mapped straight to the headline at the
						// same position.
						if (index >= 0 && index < clientHeadlines.size()) {
							ClientHeadline ch = clientHeadlines.get(index);
							int refId = ch.getId();
							String tblName = ch.getTblName();
							Goods g;
							// Only headlines pointing at the "Goods" table with a positive id open
							// anything; the id is looked up in the full goods list, not just the
							// top eight, and the first match wins.
							if (refId > 0 && tblName.equals("Goods")
									&& null != goods && goods.size() > 0) {
								for (int i = 0; i < goods.size(); i++) {
									g = goods.get(i);
									if (g.getId() == refId) {
										showActivity(g);
										break;
									}
								}

							}
						}
					} catch (Exception ex) {
						LogUtil.log(TAG, ex.getMessage(), ex);
					}
				}
			});
			this.banner.setBannerItems(items);
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}

	private void showGoods() {
		try {
			final GridLayoutManager layoutManager = new GridLayoutManager(
					activity, 2);
			layoutManager.setSmoothScrollbarEnabled(true);
			rvGoods.setLayoutManager(layoutManager);
			rvGoods.setHasFixedSize(true);
			rvGoods.setNestedScrollingEnabled(true);

			// The adapter is built on goodsTop8, so grid positions match the indexes used by the
			// click handler below.
			goodAdapter = new HomeGoodGridAdapter(activity, R.layout.item_home_good_grid, this.goodsTop8, 0, 0, false);
			goodAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					try {
						// Guards against a position outside goodsTop8 before reading it.
						if (position >= 0 && position < goodsTop8.size()) {
							Goods g = goodsTop8.get(position);
							showActivity(g);
						}
					} catch (Exception ex) {
						LogUtil.log(TAG, ex.getMessage(), ex);
					}
				}
			});

			rvGoods.setAdapter(goodAdapter);
			rvGoods.setItemAnimator(new DefaultItemAnimator());
			rvGoods.addItemDecoration(new SpacesItemDecoration(0));
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}

	private void showActivity(Goods g) {
		Intent it = new Intent(activity, ShopGoodsActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen receives the user id, the goods id and the whole Goods object, which
		// Bundle stores through Serializable.
		bundle.putInt("userId", userId);
		bundle.putInt("goodsId", g.getId());
		bundle.putSerializable("goods", g);
		it.putExtras(bundle);
		startActivity(it);
	}
}
