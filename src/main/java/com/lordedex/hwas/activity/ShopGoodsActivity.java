/*
 * Shows one goods item. It takes the user id, goods id and goods object from the launching intent,
 * then fetches that item from the server with its child models, datums and client headlines, and
 * fills the banner, name, price, model line and detail area. The fetched root item is stripped of
 * its three lists, which are kept in separate fields; the root is put first in the model list and
 * made the current selection. Picking a model opens ShopModelActivity for a result that updates
 * the selection and quantity. Ordering opens ShopOrderActivity for a result whose order id is
 * passed to OrderActivity before this screen finishes. The detail area is either a web page, when
 * the selected item has an HTML id, or a column of picture datums built in code.
 */
package com.lordedex.hwas.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwas.R;
import com.lordedex.hwas.entity.ClientHeadline;
import com.lordedex.hwas.entity.Goods;
import com.lordedex.hwas.entity.GoodsDatum;
import com.lordedex.hwas.entity.Orders;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
import com.lordedex.hwas.util.DisplayUtils;
import com.lordedex.hwas.util.HttpUtil;
import com.lordedex.hwas.util.HttpUtilListener;
import com.lordedex.hwas.util.ImageLoader;
import com.lordedex.hwas.util.LogUtil;
import com.lordedex.hwas.util.StatusBarUtil;
import com.lordedex.hwas.util.Utils;
import com.lordedex.hwas.widget.BannerItem;
import com.lordedex.hwas.widget.BannerPager;
import com.lordedex.hwas.widget.WebViewEx;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopGoodsActivity  extends BaseActivity
        implements View.OnClickListener {

    private static final String TAG = ShopGoodsActivity.class.getSimpleName();
    // 请求码
    private static final int REQ_SELECT_MODEL = 10233;
    /**
     * Each screen launched for a result has its own code, so onActivityResult can tell a model
     * choice apart from a placed order.
     */
    private static final int REQ_SUBMIT_ORDER = 10234;

    // 顶部工具条
    private Toolbar mToolbar;
    // banner
    private BannerPager banner;
    // 图片资源id集合
    private ArrayList<Integer> imageList = new ArrayList<>();
    // 图片下载器
    private ImageLoader il = null;

    // 布局控件对象
    private TextView tvName;
    private TextView tvPrice;
    private LinearLayout divModel;
    private TextView tvModel;
    private TextView tvGoodsDetail;
    private TextView tvDesc;
    private LinearLayout divDatums;
    private WebViewEx webViewEx;
    private Button btnOrder;

    private SharedPreferences pref;

    // 用户id
    private int userId = 0;
    //商品id
    private int goodsId = 0;

    // 商品
    private Goods good = null;
    // 选中的商品
    private Goods selectedGood = null;
    // 商品购买数量
    private int quantity = 1;
    // 客户头条集合
    private List<ClientHeadline> clientHeadlines = new ArrayList<>();
    // 商品集合
    private List<Goods> goods = new ArrayList<>();
    // 资料集合
    private List<GoodsDatum> datums = new ArrayList<>();

    // 文字大小
    private int txSize = 18;
    // 文字颜色
    private int txColorBlack = Color.BLACK;
    private int colorGray = Color.GRAY;
    /**
     * Shorthands for the layout sizes used when datum views are created in code.
     */
    private int lpw = LinearLayout.LayoutParams.WRAP_CONTENT;
    private int lpm = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * tm is the vertical margin around each datum divider and caption, and tm1 is the divider's
     * height; both start as raw numbers and are replaced by density-scaled pixel values in
     * onCreate.
     */
    private int tm = 10;
    private int tm1 = 1;

    // 网页地址不为空时，商品详情按钮可点击
    private String webUrl = "";


    /**
     * Binds the views, scales the margins and reads the three required extras. Only when all three
     * are valid does it wire the click listeners and start the server request. Any exception,
     * including a missing extras bundle, ends in the catch and is only logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_shop_goods);

            // 初始化顶部工具条
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            banner = (BannerPager) findViewById(R.id.banner_top);
            tvName = (TextView) findViewById(R.id.tvName);
            tvPrice = (TextView) findViewById(R.id.tvPrice);
            divModel = (LinearLayout) findViewById(R.id.divModel);
            tvModel = (TextView) findViewById(R.id.tvModel);
            tvGoodsDetail = (TextView) findViewById(R.id.tvGoodsDetail);
            tvDesc = (TextView) findViewById(R.id.tvDesc);
            divDatums = (LinearLayout) findViewById(R.id.divDatums);
            webViewEx = (WebViewEx) findViewById(R.id.webViewEx);
            webViewEx.setActivity(activity);
            btnOrder = (Button) findViewById(R.id.btnOrder);

            // 不显示的控件先隐藏
            webViewEx.setVisibility(View.GONE);
            divDatums.setVisibility(View.GONE);

            // 初始化图片资源id集合
            initImageList();

            // 创建图片下载器
            il = new ImageLoader(this, 0, 0, false);

            // 获取颜色(兼容新系统)
            txColorBlack = ContextCompat.getColor(this, R.color.tx_black);
            colorGray = ContextCompat.getColor(this, R.color.highlight_gray);

            // 边距按屏幕密度换算为像素
            float density = DisplayUtils.getScreenDensity(this);
            // With a density of 3.0, tm becomes 30 pixels and tm1 becomes (int) 1.5 = 1 pixel.
            tm = (int) (10 * density);
            tm1 = (int) (0.5f * density);

            // 获取传递过来的参数
            Bundle bundle = getIntent().getExtras();

            // 取出用户id
            userId = bundle.getInt("userId", 0);
            goodsId = bundle.getInt("goodsId", 0);
            good = (Goods) bundle.getSerializable("goods");
            // With a missing user id, goods id or goods object the screen keeps its layout
            // defaults: no listener is attached and no data is requested, so taps do nothing.
            if(userId <= 0 || goodsId <= 0 || good == null) {
                return;
            }

            // 选择型号添加点击事件
            divModel.setOnClickListener(this);
            // 下单按钮添加点击事件
            btnOrder.setOnClickListener(this);
            // 商品详情按钮添加点击事件
            tvGoodsDetail.setOnClickListener(this);

            // 加载数据
            loadData();
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            banner.clearEx();

            if(il != null) {
                // 释放图片下载器资源
                il.clearEx();
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * 设置状态栏颜色
     */
    @Override
    protected void setStatusBar() {
        // 设置状态栏透明
        StatusBarUtil.setTranslucentForImageViewInFragment(activity, 0, null);
        // 设置状态栏黑色图标
        StatusBarUtil.setLightMode(activity);
    }

    /**
     * Listeners are set only after onCreate's checks pass, so this runs only on a screen that had
     * valid ids.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.divModel:
                    selectModel();
                    break;
                case R.id.btnOrder:
                    submitOrder();
                    break;

                // webUrl is set by showGoods only for items with an HTML id, so this reloads that
                // same page with the cache cleared.
                case R.id.tvGoodsDetail:
                    // 网页为空时，直接返回
                    if(Utils.isEmpty(webUrl)) {
                        return ;
                    }

                    // 清除网页缓存
                    webViewEx.clearCache();
                    // 加载网页
                    webViewEx.loadUrl(webUrl);
                    break;
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage());
        }
    }

    /**
     * 活动完成时回调
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            super.onActivityResult(requestCode, resultCode, data);

            // 数据为空时直接返回
            if(resultCode != Activity.RESULT_OK || data == null) {
                return ;
            }

            Bundle bundle = data.getExtras();
            if(bundle == null) {
                return ;
            }

            // Both cases are reached only with RESULT_OK and a non-null extras bundle.
            switch (requestCode) {
                case REQ_SELECT_MODEL:
                    // 从活动中获取商品集合并显示
                    Goods item = (Goods) bundle.getSerializable("good");
                    // This local quantity shadows the field, which is why the assignment below
                    // writes through this.
                    int quantity = bundle.getInt("quantity", 1);
                    // 商品为空或数量小于1时退出
                    if(item == null || quantity <= 0) {
                        return ;
                    }

                    // 选中的商品和购买数量
                    selectedGood = item;
                    this.quantity = quantity;
                    // 显示商品
                    showGoods();
                    break;

                case REQ_SUBMIT_ORDER:
                    // 从活动中获取订单
                    Orders order = (Orders) bundle.getSerializable("orders");
                    // 订单为空时直接返回
                    if(order == null) {
                        return;
                    }

                    // 进入显示订单界面
                    Intent intent = new Intent(activity, OrderActivity.class);
                    // Only the user id and the new order's id are passed on. Finishing this screen
                    // means going back from the order view does not land on the goods page again.
                    Bundle parm = new Bundle();
                    parm.putInt("userId", userId);
                    // 订单id
                    parm.putInt("orderId", order.getId());
                    intent.putExtras(parm);
                    startActivity(intent);
                    // 停止本活动
                    finish();
                    break;
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        }
    }

    /**
     * 初始化图片资源id集合
     */
    private void initImageList() {
        // 添加图片资源
        imageList.add(R.drawable.banner_img03);
        imageList.add(R.drawable.banner_img24);
        imageList.add(R.drawable.banner_img25);
        imageList.add(R.drawable.banner_img26);
        imageList.add(R.drawable.banner_img32);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Requests the goods item by id and, on a non-empty response, replaces the item received
        // from the intent with the parsed one.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("goodsId", String.valueOf(goodsId)));

        // 服务端请求
        HttpUtil.doPost(activity,
                "",    // 进度条显示信息
                "/hw/goodsService/getWithChildrenAndDatums.action",    // 接口地址
                params,      // 请求参数
                new HttpUtilListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            // 得到服务端返回的json对象，并解析
                            if(!Utils.isEmpty(response)) {
                                Gson gson = new GsonBuilder()
                                        .setDateFormat(Const.DATETIME_FORMAT)
                                        .create();
                                // Dates in the JSON are parsed with the app's datetime format. An
                                // empty response leaves good as the intent's object and
                                // selectedGood null, so the later showGoods call returns without
                                // filling the views.
                                good = gson.fromJson(response, new TypeToken<Goods>(){}.getType());

                                if (good != null) {
                                    List<ClientHeadline> list = good.getClientHeadlines();
                                    clientHeadlines = new ArrayList<>();
                                    // A response without headlines, children or datums leaves
                                    // the matching collection empty.
                                    if (list != null) {
                                        clientHeadlines.addAll(list);
                                    }
                                    // Clearing each list on the root after copying it means the
                                    // root, once placed in goods or used as the selection, carries
                                    // none of its headlines, children or datums.
                                    good.setClientHeadlines(null);

                                    List<Goods> list1 = good.getChildren();
                                    goods = new ArrayList<>();
                                    if (list1 != null) {
                                        goods.addAll(list1);
                                    }
                                    good.setChildren(null);

                                    List<GoodsDatum> list2 = good.getDatums();
                                    datums = new ArrayList<>();
                                    if (list2 != null) {
                                        datums.addAll(list2);
                                    }
                                    good.setDatums(null);
                                    // 添加根商品
                                    goods.add(0, good);
                                    // 选中的商品为根商品
                                    selectedGood = good;
                                }
                            }

                            // The collections are reassigned only when a goods object was parsed;
                            // these checks keep them non-null for the display calls either way.
                            if(clientHeadlines == null) {
                                clientHeadlines = new ArrayList<>();
                            }
                            if(goods == null) {
                                goods = new ArrayList<>();
                            }
                            if(datums == null) {
                                datums = new ArrayList<>();
                            }

                            // 显示banner
                            showBanner();
                            // 显示商品
                            showGoods();
                        } catch (Exception ex) {
                            // A malformed response throws inside fromJson and is only logged,
                            // leaving the banner and details unfilled.
                            LogUtil.log(TAG, ex.getMessage(), ex);
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        // Network or server failures are only logged; the screen keeps whatever it
                        // already showed.
                        LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
                    }
                });
    }

    /**
     * 显示banner
     */
    private void showBanner() {

        // Pairs local banner images with client headlines by index.
        try {
            // 开始下标
            int startIdx = 0;
            // 取两者长度较小的作为运行长度
            int len = Math.min(imageList.size(), clientHeadlines.size());
            // With 5 local images and 3 headlines, len is 3 and three items are built. With no
            // headlines, len becomes 1, but the size check inside the loop adds nothing, so the
            // banner receives an empty list.
            if(len <= 0) {
                // 若长度取0，默认为1
                len = 1;
            }

            // banner项集合
            List<BannerItem> list = new ArrayList<>();
            for(int i = startIdx;i<len;i++) {
                BannerItem item = new BannerItem();
                // 本地资源id
                item.setImgResId(imageList.get(i));

                // 网络资源url
                if (i < clientHeadlines.size()) {
                    ClientHeadline cci = clientHeadlines.get(i);
                    String imgUrl = cci.getContent();
                    Date imgLastModified = cci.getLastModified();
                    String imgFileName = Utils.toFileName(imgUrl);

                    item.setImgUrl(Utils.toUrl(imgUrl));
                    item.setImgFileName(imgFileName);
                    item.setImgLastModified(imgLastModified);
                    list.add(item);
                }
            }

            // 点击banner时触发
            banner.setOnBannerListener(new BannerPager.BannerClickListener() {
                @Override
                public void onBannerClick(int index) {
                    try {
                        // Taps outside the headline range are ignored; a valid tap shows the
                        // headline's name and url, joined by a comma, in an alert.
                        if(index < 0 || index >= clientHeadlines.size()) {
                            return ;
                        }

                        ClientHeadline cci = clientHeadlines.get(index);
                        String cciName = cci.getName();
                        String cciUrl = cci.getUrl();
                        String msg = cciName + "，" + cciUrl;
                        DialogUtils.alert(activity, msg);
                    } catch (Exception ex) {
                        LogUtil.log(TAG, ex.getMessage(), ex);
                    }
                }
            });
            // 设置banner项集合
            banner.setBannerItems(list);
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * 显示商品
     */
    private void showGoods() {
        // 选中的商品为空则直接返回
        if(selectedGood == null) {
            return ;
        }

        String goodName = selectedGood.getName();
        // Rounded half-up to two decimals, so a price of 12.345 shows as ¥12.35 and a price of 8
        // shows as ¥8.00.
        BigDecimal bd = selectedGood.getPrice().setScale(2, RoundingMode.HALF_UP);
        String goodPrice = "¥" + bd.toString();
        String goodDesc = selectedGood.getDescription();

        tvName.setText(goodName);
        tvPrice.setText(goodPrice);
        // With quantity 2 the model line reads the item name followed by " x2".
        tvModel.setText(goodName + " x" + quantity);

        // 商品描述不为空时才显示
        if(!Utils.isEmpty(goodDesc)) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(goodDesc);
        } else {
            tvDesc.setVisibility(View.GONE);
        }

        // The detail area follows the selected item, so choosing another model can switch between
        // the web page and the datums.
        int htmlId = selectedGood.getHtmlId();
        if(htmlId > 0) {
            // An HTML page replaces the picture material. Each branch shows its own area and
            // hides the other one.
            webUrl = String.format("https://files.shop.example/attach/HtmlFile/Content/Content%d.html", htmlId);

            divDatums.setVisibility(View.GONE);
            webViewEx.setVisibility(View.VISIBLE);
            webViewEx.loadUrl(webUrl);
        } else {
            // Clearing webUrl makes the detail button do nothing for items without a page.
            webUrl = "";
            webViewEx.setVisibility(View.GONE);
            divDatums.setVisibility(View.VISIBLE);
            showDatums();
        }
    }

    /**
     * 显示资料
     */
    private void showDatums() {
        // 资料为空时直接退出
        if(datums == null || datums.size() <= 0) {
            return ;
        }

        // 清除之前显示的资料，避免重复添加
        divDatums.removeAllViews();

        // Datums are set only from the root item's response and are not changed by model
        // selection, so every selected item without a page shows the same pictures.
        for (GoodsDatum datum : datums) {
            // 类型不是1时跳过
            if(datum.getTypeId() != 1) {
                continue ;
            }

            String datumName = datum.getName();
            String datumImgUrl = datum.getContent();
            Date datumLastModified = datum.getLastModified();

            // 图片url为空或修改时间为空时跳过
            if(Utils.isEmpty(datumImgUrl) || datumLastModified == null) {
                continue ;
            }

            // The file name is taken from the raw content before that content is turned into a
            // full URL.
            String datumImgFileName = Utils.toFileName(datumImgUrl);
            datumImgUrl = Utils.toUrl(datumImgUrl);

            // Each accepted datum adds three views in order: a thin gray divider with tm above and
            // below it, the picture at full width, and the centered name caption.
            View line= new View(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(lpm, tm1);
            lp.setMargins(0, tm, 0, tm);
            line.setLayoutParams(lp);
            line.setBackgroundColor(colorGray);
            divDatums.addView(line);

            ImageView iv = new ImageView(activity);
            lp = new LinearLayout.LayoutParams(lpm, lpw);
            iv.setLayoutParams(lp);
            iv.setAdjustViewBounds(true);
            // 拉伸填充显示
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            il.loadUrl(iv, datumImgFileName, datumImgUrl, datumLastModified);
            divDatums.addView(iv);

            TextView tv = new TextView(activity);
            lp = new LinearLayout.LayoutParams(lpm, lpw);
            lp.setMargins(0, tm, 0, 0);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            tv.setText(datumName);
            tv.setTextSize(txSize);
            tv.setTextColor(txColorBlack);
            divDatums.addView(tv);
        }
    }

    /**
     * 选择商品型号
     */
    private void selectModel() {
        // 进入选择型号界面
        Intent intent = new Intent(activity, ShopModelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);

        // A fresh wrapper carries only the current selection's id (0 when none) and the full model
        // list, root first, rather than a copy of the selected item.
        Goods good = new Goods();
        // 没有选中商品时，id设为0
        good.setId(0);
        // 选中商品时，id设为选中商品的id
        if(selectedGood != null) {
            good.setId(selectedGood.getId());
        }
        good.setChildren(goods);
        bundle.putSerializable("good", good);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_SELECT_MODEL);
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // 没有选中商品时，显示提示框
        if(selectedGood == null) {
            DialogUtils.alert(activity, "请先选择商品");
            return ;
        }

        // 用户id或商品数量小于1，直接退出
        if(userId <= 0 || quantity <= 0) {
            return ;
        }

        // 进入订单确认界面
        Intent intent = new Intent(activity, ShopOrderActivity.class);
        Bundle bundle = new Bundle();
        // 用户账号id
        bundle.putInt("userId", userId);
        // 商品购买数量
        bundle.putInt("quantity", quantity);
        // 选中的商品
        bundle.putSerializable("good", selectedGood);

        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_SUBMIT_ORDER);
    }
}
