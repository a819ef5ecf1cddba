/*
 * Lets the user browse a module's article library first by age group and then by author. onCreate
 * binds two RecyclerViews, derives kindId from the moduleId extra and posts kindId to the server.
 * The JSON reply fills the age list; tapping an age fills the three-column author grid from that
 * age's embedded authors, and tapping an author opens ArticleCategoryActivity with the module,
 * kind and author as the filter. The lists and adapters live in fields that the click callbacks
 * read, and every step logs and swallows its exceptions.
 */
package com.lordedex.hwas.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.adapter.ArticleCategoryAgeAdapter;
import com.lordedex.hwas.adapter.ArticleCategoryAuthorAdapter;
import com.lordedex.hwas.entity.ArticleCategoryAge;
import com.lordedex.hwas.entity.ArticleCategoryAuthor;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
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

public class ArticleFilterActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ArticleFilterActivity.class
			.getSimpleName();

	private Toolbar mToolbar;
	private TextView tvActivityTitle;
	private ViewGroup divSearch;
	private Button btnBookmark;
	private RecyclerView rvAges;
	private RecyclerView rvAuthors;

	private int mColor = 0xFDFDFD;
	private int mAlpha = 0;

	private SharedPreferences pref;
	private int userId = 0;
	/**
	 * 1 when moduleId is 362, otherwise 2; sent in the request and forwarded to the category
	 * screen.
	 */
	private int kindId = 0;
	private int moduleId = 0;
	private String moduleName = "";

	private ArticleCategoryAgeAdapter ageAdapter;
	/**
	 * Replaced wholesale by each server reply and never null once a reply has been handled.
	 */
	private List<ArticleCategoryAge> ageItems;
	private ArticleCategoryAuthorAdapter authorAdapter;
	/**
	 * Refers to the authors list of the last tapped age, or to a new empty list when that age has
	 * none.
	 */
	private List<ArticleCategoryAuthor> authorItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_article_filter);
			mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);

			tvActivityTitle = (TextView) findViewById(R.id.tvActivityTitle);
			divSearch = (ViewGroup) findViewById(R.id.divSearch);
			btnBookmark = (Button) findViewById(R.id.btnBookmark);
			rvAges = (RecyclerView) findViewById(R.id.rvAges);
			rvAuthors = (RecyclerView) findViewById(R.id.rvAuthors);

			// The title is shown while the search box and bookmark button are hidden; they get
			// click listeners later but cannot be tapped while gone.
			tvActivityTitle.setVisibility(View.VISIBLE);
			divSearch.setVisibility(View.GONE);
			btnBookmark.setVisibility(View.GONE);

			LinearLayoutManager llmAge = new LinearLayoutManager(activity,
					LinearLayoutManager.VERTICAL, false);
			llmAge.setSmoothScrollbarEnabled(true);
			rvAges.setLayoutManager(llmAge);
			rvAges.setHasFixedSize(true);
			// Nested scrolling is turned off so the list hands scroll gestures to its parent
			// instead of scrolling on its own.
			rvAges.setNestedScrollingEnabled(false);
			rvAges.setItemAnimator(new DefaultItemAnimator());
			rvAges.addItemDecoration(new SpacesItemDecoration(0));

			// Authors are laid out three per row.
			GridLayoutManager gmlAuthor = new GridLayoutManager(activity, 3);
			gmlAuthor.setSmoothScrollbarEnabled(true);
			rvAuthors.setLayoutManager(gmlAuthor);
			rvAuthors.setHasFixedSize(true);
			rvAuthors.setNestedScrollingEnabled(false);
			rvAuthors.setItemAnimator(new DefaultItemAnimator());
			rvAuthors.addItemDecoration(new SpacesItemDecoration(0));

			pref = PreferenceManager.getDefaultSharedPreferences(activity);
			userId = pref.getInt(Const.KEY_USER_ID, 0);
			// Without a user id or extras the screen stays empty, with no listeners attached and
			// no request sent.
			if (userId <= 0) {
				return;
			}

			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				return;
			}
			divSearch.setOnClickListener(this);
			btnBookmark.setOnClickListener(this);

			moduleId = extras.getInt("moduleId", 0);
			// The module name falls back to "文库" when the extra is missing; it builds the title
			// and is passed on to the category screen.
			moduleName = extras.getString("moduleName", "文库");
			tvActivityTitle.setText("浏览" + moduleName);
			setTitle("浏览" + moduleName);
			if (moduleId == 362) {
				kindId = 1;
			} else {
				kindId = 2;
			}

			loadAgeData();
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if(ageAdapter!=null){
				ageAdapter.clearEx();
			}
			if(authorAdapter!=null){
				authorAdapter.clearEx();
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage());
		}
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setColor(ArticleFilterActivity.this, mColor, mAlpha);
		StatusBarUtil.setLightMode(ArticleFilterActivity.this);
	}

	@Override
	public void onClick(View v) {
		try {
			final int id = v.getId();
			// Both branches only show an alert naming the clicked view and the module; a click on
			// any other registered view matches neither branch and does nothing.
			if (id == R.id.btnFilter) {
				DialogUtils.alert(activity, "btnFilter-" + moduleId + "-"
						+ moduleName);
			} else if (id == R.id.divSearch) {
				DialogUtils.alert(activity, "divSearch-" + moduleId + "-"
						+ moduleName);
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.getMessage(), ex);
		}
	}

	private void loadAgeData() {
		// The POST carries only kindId and an empty progress label; the reply is parsed as a JSON
		// array of ages whose entries hold their authors.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("kindId", String.valueOf(kindId)));
		String url = "/hw/articleCategoryAgeService/findWithAuthorByKindId.action";
		HttpUtil.doPost(ArticleFilterActivity.this, "", url, params,
				new HttpUtilListener() {
					@Override
					public void onFinish(String response) {
						try {
							if (!Utils.isEmpty(response)) {
								// Dates in the reply must match Const.DATETIME_FORMAT or Gson
								// throws; the catch logs it and showAgeData is skipped, so the
								// list stays as it was.
								Gson gson = new GsonBuilder().setDateFormat(
										Const.DATETIME_FORMAT).create();
								ageItems = gson
										.fromJson(
												response,
												new TypeToken<List<ArticleCategoryAge>>() {
												}.getType());
							}
							// An empty reply or a JSON null still leaves an empty list, so
							// showAgeData always gets a non-null list.
							if (ageItems == null) {
								ageItems = new ArrayList<ArticleCategoryAge>();
							}
							showAgeData();
						} catch (Exception ex) {
							LogUtil.log(TAG, ex.getMessage(), ex);
						}
					}

					@Override
					public void onError(Exception ex) {
						// On failure nothing is shown and no retry is made.
						LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
					}
				});
	}

	private void showAgeData() {
		try {
			// A new adapter is built for each reply instead of updating the current one.
			ageAdapter = new ArticleCategoryAgeAdapter(activity,
					R.layout.item_article_age, ageItems);
			ageAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					try {
						// Positions outside the list, such as -1, are ignored.
						if (position >= 0 && position < ageItems.size()) {
							ArticleCategoryAge item = ageItems.get(position);
							// The author grid is rebuilt on every age tap, so it always shows the
							// authors of the most recently tapped age.
							authorItems = item.getAuthors();
							if (authorItems == null) {
								authorItems = new ArrayList<ArticleCategoryAuthor>();
							}
							showAuthorData();
						}
					} catch (Exception ex) {
						LogUtil.log(TAG, ex.getMessage());
					}
				}
			});
			rvAges.setAdapter(ageAdapter);
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	private void showAuthorData() {
		try {
			authorAdapter = new ArticleCategoryAuthorAdapter(activity,
					R.layout.item_article_author, authorItems);
			authorAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					try {
						if (position >= 0 && position < authorItems.size()) {
							ArticleCategoryAuthor item = authorItems
									.get(position);
							// Null entries in the author list are skipped.
							if (item == null) {
								return;
							}
							// Filter type 2 with the label "作者" marks an author filter; the
							// author's id and name become filterId and filterName.
							showCategoryActivity(2, "作者", item.getId(),
									item.getName());
						}
					} catch (Exception ex) {
						LogUtil.log(TAG, ex.getMessage());
					}
				}
			});
			rvAuthors.setAdapter(authorAdapter);
		} catch (Exception e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	private void showCategoryActivity(final int filterTypeId,
			final String filterTypeName, final int filterId,
			final String filterName) {
		Intent intent = new Intent(activity, ArticleCategoryActivity.class);
		Bundle bundle = new Bundle();
		// Tells the category screen it was opened from here, using this class's simple name.
		bundle.putString("fromAct", TAG);
		bundle.putInt("moduleId", moduleId);
		bundle.putString("moduleName", moduleName);
		bundle.putInt("kindId", kindId);
		bundle.putInt("filterTypeId", filterTypeId);
		bundle.putString("filterTypeName", filterTypeName);
		bundle.putInt("filterId", filterId);
		bundle.putString("filterName", filterName);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
