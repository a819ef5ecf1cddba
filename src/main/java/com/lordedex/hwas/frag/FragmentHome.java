/*
 * Builds the home screen. onCreateView reads the stored user and organisation from the default
 * shared preferences, sets up a collapsing toolbar, a banner pager and four RecyclerViews (a
 * module grid, a horizontal teacher strip, and vertical lesson and goods lists), binds the
 * header-bar clicks, and then posts one request for the home page data. When the response arrives,
 * loadHomeInfo parses it with Gson into the list fields and calls the show methods in order. Each
 * show method builds an adapter whose item clicks open a detail activity, with the stored user id
 * in the extras. onDestroyView releases the banner and whichever adapters were created.
 */
package com.lordedex.hwas.frag;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.lordedex.hwas.activity.QTrainLessonActivity;
import com.lordedex.hwas.activity.SearchHomeActivity;
import com.lordedex.hwas.activity.ShopGoodsActivity;
import com.lordedex.hwas.activity.ShopListActivity;
import com.lordedex.hwas.activity.TeacherInfoActivity;
import com.lordedex.hwas.activity.TeacherListActivity;
import com.lordedex.hwas.activity.TrainSoonActivity;
import com.lordedex.hwas.adapter.HomeGoodAdapter;
import com.lordedex.hwas.adapter.HomeLessonAdapter;
import com.lordedex.hwas.adapter.HomeModuleAdapter;
import com.lordedex.hwas.adapter.HomeTeacherAdapter;
import com.lordedex.hwas.entity.ClientHeadline;
import com.lordedex.hwas.entity.Goods;
import com.lordedex.hwas.entity.Module;
import com.lordedex.hwas.entity.Organization;
import com.lordedex.hwas.entity.PageInfoHome;
import com.lordedex.hwas.entity.TrainClassLesson;
import com.lordedex.hwas.entity.User;
import com.lordedex.hwas.util.Const;
import com.lordedex.hwas.util.DialogUtils;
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

/**
 * Home tab fragment; it uses the inherited activity as the context for views, preferences, dialogs
 * and intents.
 */
public class FragmentHome
  extends FragmentBase
{
  private BannerPager         banner                  ;
  private RecyclerView        rvModules               ;
  private RecyclerView        rvTeachers              ;
  private RecyclerView        rvLessons               ;
  private RecyclerView        rvGoods                 ;
  private HomeModuleAdapter   moduleAdapter           ;
  private HomeTeacherAdapter  teacherAdapter          ;
  private HomeLessonAdapter   lessonAdapter           ;
  private HomeGoodAdapter     goodAdapter             ;
  /**
   * Lists filled from the server response. They keep their previous values when a response is
   * empty or parses to null, and each is swapped for an empty list before its show method runs, so
   * the click handlers can index them without null checks.
   */
  private List<Organization>  orgs                    ;
  private List<ClientHeadline> clientHeadlines        ;
  private List<Module>        modules                 ;
  private List<User>          teachers                ;
  private List<TrainClassLesson> lessons                 ;
  private List<Goods>         goods                   ;
  
  /**
   * Root organisation built from the stored id and name. The server's organisation list becomes
   * its children, and it is passed to module activities as a serializable extra.
   */
  private Organization        rootOrg                 ;
  private LinearLayout        divSearch               ;
  private LinearLayout        divTeachers             ;
  private LinearLayout        divLessons              ;
  private LinearLayout        divGoods                ;
  
  private LinearLayout        divTeachersBar          ;
  private LinearLayout        divLessonsBar           ;
  private LinearLayout        divGoodsBar             ;
  
  private SharedPreferences   pref                    ;
  private SharedPreferences.Editor  editor            ;

  /**
   * Local banner drawables. Their count caps how many banner items showBanner builds, and each
   * item uses the drawable at its own index.
   */
  private ArrayList<Integer>  imageList               = new ArrayList<Integer>();
  
  /**
   * Read from preferences in onCreateView. A userId of 0 means no stored user and turns off banner
   * click-through.
   */
  private int                 userId                  = 0                       ;
  private int                 orgId                   = 0                       ;
  private String              orgName                 = ""                      ;
  private static final String TAG = FragmentHome.class.getSimpleName()        ;

  public FragmentHome()
  {
    // Five images are registered, so the banner shows at most five slides whatever the number of
    // headlines.
    this.imageList.add(R.drawable.banner_img01);
    this.imageList.add(R.drawable.banner_img11);
    this.imageList.add(R.drawable.banner_img12);
    this.imageList.add(R.drawable.banner_img20);
    this.imageList.add(R.drawable.banner_img23);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
  {
    View view = null;
    try{
      view = inflater.inflate(R.layout.fragment_home, container, false);

      // The stored user id is sent with the home request and forwarded to every detail screen.
      // When nothing is stored, orgId defaults to 1 and orgName to the platform label.
      this.pref = PreferenceManager.getDefaultSharedPreferences(this.activity);
      this.userId    = this.pref.getInt   ("userId"   , 0   );
      this.orgId     = this.pref.getInt   ("orgId" , 1   );
      this.orgName   = this.pref.getString("orgName", "平台");
      this.rootOrg = new Organization();
      this.rootOrg.setId(this.orgId);
      this.rootOrg.setName(this.orgName);
      
      Toolbar toolbar  = (Toolbar)view.findViewById(R.id.tl_title);
      NestedScrollView scrollView = (NestedScrollView)view.findViewById(R.id.rv_main);
      /* 用这个toolbar替代activity中的actionbar */
      this.activity.setSupportActionBar(toolbar);
      CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.ctl_title);
      collapsingToolbarLayout.setExpandedTitleColor(Color.BLACK);        // 设置还没收缩时状态下字体颜色 
      collapsingToolbarLayout.setCollapsedTitleTextColor(Color.RED);     // 设置收缩后Toolbar上字体的颜色  
      
      this.banner = (BannerPager)view.findViewById(R.id.banner_top);
      this.divSearch = (LinearLayout)view.findViewById(R.id.divSearch);      
      this.rvModules = (RecyclerView)view.findViewById(R.id.rvModules);
      {
        // Four columns, so eight modules lay out as two rows.
        GridLayoutManager layout = new GridLayoutManager(this.activity, 4);
        layout.setSmoothScrollbarEnabled(true);
        this.rvModules.setLayoutManager(layout);
        this.rvModules.setHasFixedSize(true);
        // Nested scrolling is turned off in every list so the outer NestedScrollView scrolls the
        // whole page as one.
        this.rvModules.setNestedScrollingEnabled(false);
        this.rvModules.setItemAnimator(new DefaultItemAnimator());
        this.rvModules.addItemDecoration(new SpacesItemDecoration(0));
      }
      
      this.divTeachers    = (LinearLayout)view.findViewById(R.id.divTeachers);
      this.divTeachersBar = (LinearLayout)view.findViewById(R.id.divTeachersBar);
      this.rvTeachers     = (RecyclerView)view.findViewById(R.id.rvTeachers);
      {
        // Teachers scroll sideways in a single row, while lessons and goods below stack
        // vertically.
        LinearLayoutManager layout = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        layout.setSmoothScrollbarEnabled(true);
        this.rvTeachers.setLayoutManager(layout);
        this.rvTeachers.setHasFixedSize(true);
        this.rvTeachers.setNestedScrollingEnabled(false);
        this.rvTeachers.setItemAnimator(new DefaultItemAnimator());
        this.rvTeachers.addItemDecoration(new SpacesItemDecoration(0));        
      }
      
      /* 即将开课 */
      this.divLessons    = (LinearLayout)view.findViewById(R.id.divLessons);
      // The upcoming-lessons section starts hidden; showLessons only sets its adapter and leaves
      // this visibility as it is.
      this.divLessons.setVisibility(View.GONE);
      this.divLessonsBar = (LinearLayout)view.findViewById(R.id.divLessonsBar);
      this.rvLessons     = (RecyclerView)view.findViewById(R.id.rvLessons);
      {
        LinearLayoutManager layout = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        layout.setSmoothScrollbarEnabled(true);
        this.rvLessons.setLayoutManager(layout);
        this.rvLessons.setHasFixedSize(true);
        this.rvLessons.setNestedScrollingEnabled(false);
        this.rvLessons.setItemAnimator(new DefaultItemAnimator());
        this.rvLessons.addItemDecoration(new SpacesItemDecoration(0));        
      }
      
      this.divGoods    = (LinearLayout)view.findViewById(R.id.divGoods);
      this.divGoodsBar = (LinearLayout)view.findViewById(R.id.divGoodsBar);
      this.rvGoods     = (RecyclerView)view.findViewById(R.id.rvGoods);
      {
        LinearLayoutManager layout = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
        this.rvGoods.setLayoutManager(layout);
        this.rvGoods.setHasFixedSize(true);
        this.rvGoods.setNestedScrollingEnabled(false);
        this.rvGoods.setItemAnimator(new DefaultItemAnimator());
        this.rvGoods.addItemDecoration(new SpacesItemDecoration(0));        
      }

      // Listeners are bound before the request, so the header bars work even if loading fails. The
      // request comes last because its callback uses every view found above.
      this.bindClickListener();
      this.loadHomeInfo();
      
    }catch(Exception e){
      // Any failure while building the view is logged, and the view is still returned, possibly
      // null or partly wired.
      LogUtil.log(TAG, e.getMessage(), e);
    }
    
    return view;
  }


  @Override
  public void onDestroyView()
  {
    try{
      // The adapters are null-checked because each is created only after the home response
      // arrives, which may not happen before the view is destroyed.
      this.banner.clearEx();
      if(this.moduleAdapter   != null){
        this.moduleAdapter.clearEx();
      }
      if(this.teacherAdapter  != null){
        this.teacherAdapter.clearEx();
      }
      if(this.lessonAdapter   != null){
        this.lessonAdapter.clearEx();
      }
      if(this.goodAdapter     != null){
        this.goodAdapter.clearEx();
      }
    }catch(Exception e){
      LogUtil.log(TAG, e.getMessage(), e);
    }
    super.onDestroyView();
  }


  private void bindClickListener()
  {
    this.divSearch.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent i = new Intent(FragmentHome.this.activity, SearchHomeActivity.class);
        // Opens the search screen; the header bars below open the teacher list, the upcoming
        // lessons and the shop list.
        fragment.startActivity(i);
      }
    });
    
    this.divTeachersBar.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent i = new Intent(FragmentHome.this.activity, TeacherListActivity.class);
        fragment.startActivity(i);
      }
    });
    
    this.divLessonsBar.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try{
          Intent i = new Intent(FragmentHome.this.activity, TrainSoonActivity.class);
          fragment.startActivity(i);
          
        }catch(Exception e){
          LogUtil.log(TAG, e.getMessage(), e);
        }
      }
    });
    
    this.divGoodsBar.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent i = new Intent(FragmentHome.this.activity, ShopListActivity.class);
        Bundle b = new Bundle();
        // The shop list receives its screen title through the extras.
        b.putString("title", "商城");        
        i.putExtras(b);
        fragment.startActivity(i);
      }
    });
  }


  private void loadHomeInfo()
  {
    // Three form fields are posted: the client type constant, the stored user id (0 when none) and
    // a fixed priority of 1.
    List<NameValuePair> ps = new ArrayList<NameValuePair>();
    ps.add(new BasicNameValuePair("clientTypeId", Const.CLIENT_TYPE_ID));
    ps.add(new BasicNameValuePair("userId"      , String.valueOf(userId)));
    ps.add(new BasicNameValuePair("priority"    , "1"));
    
    String url = "/hw/appPageService/getInfoHome2.action";
    
    HttpUtil.doPost(this.activity, "", url, ps, new HttpUtilListener(){
      @Override
      public void onFinish(String response)
      {
        try{
          if(!Utils.isEmpty(response)){
            // The date format must match the server's date strings so that fields such as a
            // headline's last-modified date parse.
            Gson gson = new GsonBuilder().setDateFormat(Const.DATETIME_FORMAT).create();
            PageInfoHome info = gson.fromJson(response, new TypeToken<PageInfoHome>(){}.getType());
            // A null result leaves the fields as they were, so the views are rebuilt from earlier
            // data or, on a first load, from empty lists.
            if(info != null){
              orgs            = info.getOrgs();
              clientHeadlines = info.getClientHeadlines();
              modules         = info.getModules();
              teachers        = info.getTeachers();
              lessons         = info.getLessons();
              goods           = info.getGoods();
            }
          }
          
          // Each missing list becomes an empty one before its show method runs. Modules are left
          // to showModules, which handles null on its own.
          if(orgs == null){
            orgs = new ArrayList<Organization>();
          }
          // Children are attached before showModules runs, so the rootOrg passed to module
          // activities already carries the organisation list.
          rootOrg.setChildren(orgs);
          
          if(clientHeadlines == null){
            clientHeadlines = new ArrayList<ClientHeadline>();
          }
          showBanner();
          
          showModules();
          
          if(teachers == null){
            teachers = new ArrayList<User>();
          }
          showTeachers();
          
          if(lessons == null){
            lessons = new ArrayList<TrainClassLesson>();
          }
          showLessons();
          
          if(goods == null){
            goods = new ArrayList<Goods>();
          }
          showGoods();
          
        }catch(Exception e){
          LogUtil.log(TAG, e.getMessage(), e);
        }

      }
      
      @Override
      public void onError(Exception ex)
      {
        // Network or server failures are only logged. The sections keep whatever adapters they
        // had, and on a first failure none are created.
        LogUtil.log(TAG, "服务端错误：" + ex.getMessage(), ex);
      }
    });
  }
  
  
  private void showBanner()
  {
    try{
      // The slide count is the smaller of images and headlines. For example, five images and three
      // headlines give three slides; with seven headlines, only the first five appear.
      int minCount = Math.min(this.imageList.size(), this.clientHeadlines.size());
      // With no headlines the count is raised to 1, but the loop adds an item only when a headline
      // exists at that index, so the banner then receives an empty list.
      if(minCount <= 0){
        minCount = 1;
      }
      
      List<BannerItem> items = new ArrayList<BannerItem>();
      for(int i=0; i<minCount; i++){
        BannerItem item = new BannerItem();
        // The local drawable is set on every item, alongside the remote image set below.
        item.setImgResId(this.imageList.get(i));
        if(i < this.clientHeadlines.size()){
          ClientHeadline headline = this.clientHeadlines.get(i);
          // The headline content holds the image address. It yields both a local file name and a
          // full URL, and the last-modified date is passed along with them to the banner.
          String imgUrl = headline.getContent();
          Date lastModified = headline.getLastModified();
          String imgFileName = Utils.toFileName(imgUrl);
          imgUrl = Utils.toUrl(imgUrl);
          item.setImgUrl(imgUrl);
          item.setImgFileName(imgFileName);
          item.setImgLastModified(lastModified);
          items.add(item);
        }
      }
      
      this.banner.setOnBannerListener(new BannerPager.BannerClickListener(){
        @Override
        public void onBannerClick(int index)
        {
          try{
            // The click index is checked against the headline list, which lines up with the slides
            // because slide i was built from headline i.
            if(index >=0 && index < clientHeadlines.size()){
              ClientHeadline h = clientHeadlines.get(index);
              String title = h.getName();
              // Click-through needs a stored user and a non-empty headline name. It opens an
              // external url first, else an html id above 0, else shows the name in an alert.
              if(userId > 0 && !Utils.isEmpty(title)){
                String url = h.getUrl();
                if(!Utils.isEmpty(url)){
                  Utils.showWebUrlActivity(activity, userId, title, url);
                }else{
                  int htmlId = h.getHtmlId();
                  if(htmlId > 0){
                    Utils.showWebUrlActivity(activity, userId, title, htmlId);
                  }else{
                    DialogUtils.alert(activity, title);
                  }
                }
              }
            }
          }catch(Exception e){
            LogUtil.log(TAG, e.getMessage(), e);
          }
        }
      });
      this.banner.setBannerItems(items);
      
    }catch(Exception e){
      LogUtil.log(TAG, e.getMessage(), e);
    }
  }
  
  
  /* 展示模块 */
  private void showModules()
  {
    try{
      if(this.modules == null){
        this.modules = new ArrayList<Module>();
      }else{
        // Finds the last module whose uri contains UserNewsActivity after its first character and
        // removes only that one from the home grid. A null uri makes indexOf throw; the catch then
        // logs it before any adapter is set.
        int selectedModuleIndex = -1;
        for(int i=0; i<this.modules.size(); i++){
          int pos = this.modules.get(i).getUri().indexOf("UserNewsActivity");
          if(pos > 0){
            selectedModuleIndex = i;
          }
        }
        if(selectedModuleIndex >= 0){
          this.modules.remove(selectedModuleIndex);
        }
      }
      
      this.rvModules.setVisibility(View.VISIBLE);
      // The adapter wraps the same list the click handler indexes, so the removal above keeps
      // positions aligned with the shown items.
      this.moduleAdapter = new HomeModuleAdapter(this.activity, R.layout.item_home_module, this.modules, 0, 0, false);
      this.moduleAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position)
        {
          try{
            if(position >= 0 && position < modules.size()){
              Module m = modules.get(position);
              showActivityModule(m);
            }
          }catch(Exception e){
            LogUtil.log(TAG, e.getMessage(), e);
          }
        }
      });

      this.rvModules.setAdapter(this.moduleAdapter);

    }catch(Exception e){
      LogUtil.log(TAG, e.getMessage(), e);
    }
  }
  
  
  /* 展示老师 */
  private void showTeachers()
  {
    try{
      this.rvTeachers.setVisibility(View.VISIBLE);
      this.teacherAdapter = new HomeTeacherAdapter(this.activity, R.layout.item_home_teacher, this.teachers, 0, 0, false);
      this.teacherAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener(){
        @Override
        public void onItemClick(View view, int position)
        {
          try{
            if(position >= 0 && position < teachers.size()){
              User m = teachers.get(position);
              // Null entries in the teacher list are skipped rather than opened.
              if(m != null){
                showTeacherActivity(m);
              }
            }
          }catch(Exception e){
            LogUtil.log(TAG, e.getMessage(), e);
          }
        }
      });

      this.rvTeachers.setAdapter(this.teacherAdapter);

    }catch(Exception e){
      LogUtil.log(TAG, e.getMessage(), e);
    }
  }
  
  
  /* 展示课程 */
  private void showLessons()
  {
    try{
      // Unlike modules and teachers, the lesson and goods lists are not made visible here; they
      // only receive their adapters.
      this.lessonAdapter = new HomeLessonAdapter(this.activity, R.layout.item_home_lesson, this.lessons, 0, 0, false);
      this.lessonAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener(){
        @Override
        public void onItemClick(View view, int position)
        {
          try{
            if(position >= 0 && position < lessons.size()){
              TrainClassLesson m = lessons.get(position);
              showLessonActivity(m);
            }
          }catch(Exception e){
            LogUtil.log(TAG, e.getMessage(), e);
          }
        }
      });

      this.rvLessons.setAdapter(this.lessonAdapter);

    }catch(Exception e){
      LogUtil.log(TAG, e.getMessage(), e);
    }
  }
  
  
  /* 展示商品 */
  private void showGoods()
  {
    try{
      this.goodAdapter = new HomeGoodAdapter(this.activity, R.layout.item_home_good_list, this.goods, 0, 0, false);
      this.goodAdapter.setOnItemClickListener(new RecyclerExtras.OnItemClickListener(){
        @Override
        public void onItemClick(View view, int position)
        {
          try{
            if(position >= 0 && position < goods.size()){
              Goods good = goods.get(position);
              showGoodActivity(good);
            }
          }catch(Exception e){
            LogUtil.log(TAG, e.getMessage(), e);
          }
        }
      });

      this.rvGoods.setAdapter(this.goodAdapter);

    }catch(Exception e){
      LogUtil.log(TAG, e.getMessage(), e);
    }
  }
  
  
  private void showActivityModule(Module m)
  {
    // The module uri is treated as a fully qualified activity class name and loaded by reflection.
    // An empty uri, or one that fails to load, falls through to an alert showing the module name.
    String uri = m.getUri();
    
    Class clazz = null;
    if(!Utils.isEmpty(uri)){
      try{
        clazz = Class.forName(uri);
      }catch(Exception e){
        
      }
    }
    if(clazz != null){
      Intent i = new Intent(this.activity, clazz);
      Bundle b = new Bundle();
      // The target gets the module id, name and action, the stored user id, and the root
      // organisation with its children.
      b.putInt("moduleId"    , m.getId());
      b.putString("moduleName", m.getName());
      b.putInt("userId"      , this.userId);
      b.putString("action"   , m.getAction());
      b.putSerializable("rootOrg"  , rootOrg);
      i.putExtras(b);
      fragment.startActivity(i);
    }else{
      DialogUtils.alert(this.activity, m.getName());
    }
  }
  
  
  private void showTeacherActivity(User u)
  {
    // Detail screens get the stored user id plus the selected item's id.
    Intent i = new Intent(this.activity, TeacherInfoActivity.class);
    Bundle b = new Bundle();
    b.putInt("userId", this.userId);
    b.putInt("teacherId", u.getId());
    i.putExtras(b);
    startActivity(i);
  }
  
  
  private void showLessonActivity(TrainClassLesson o)
  {
    Intent i = new Intent(this.activity, QTrainLessonActivity.class);
    Bundle b = new Bundle();
    // Lessons open by their class id, so two lessons of the same class lead to the same screen.
    b.putInt("classId", o.getClassId());
    b.putInt("userId" , this.userId   );
    i.putExtras(b);
    startActivity(i);
  }
  
  
  private void showGoodActivity(Goods o)
  {
    Intent i = new Intent(this.activity, ShopGoodsActivity.class);
    Bundle b = new Bundle();
    b.putInt("userId", this.userId);
    b.putInt("goodsId", o.getId());
    // Besides its id, the whole goods object goes along as a serializable extra.
    b.putSerializable("goods", o);
    i.putExtras(b);
    startActivity(i);
  }
  
}
