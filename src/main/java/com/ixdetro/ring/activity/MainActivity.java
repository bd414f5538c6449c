/*
 * Main screen with three swipeable tabs (newest, hot, category) under a title bar whose buttons
 * open search and local rings. onCreate applies an online-configured host, starts analytics and
 * records the page entry. initUI pushes a splash fragment and highlights the hot tab. initHome
 * then requests the home data and installs the pager adapter only when a non-null Home arrives.
 * Tab clicks and page swipes both go through updateButtonState, and entering each page is logged
 * through AnalysisPageManager. onPause flushes the collected statistics and onDestroy clears the
 * temporary ring directory.
 */
package com.ixdetro.ring.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.libary.analysis.UserStatistics;
import com.ixdetro.libary.http.JsonHttpResponseHandler;
import com.ixdetro.libary.task.AsyncTaskNew;
import com.ixdetro.libary.util.FileUtils;
import com.ixdetro.ring.R;
import com.ixdetro.ring.adapt.RingsListAdapt;
import com.ixdetro.ring.analysis.AnalysisPageManager;
import com.ixdetro.ring.analysis.PageAnalysis;
import com.ixdetro.ring.analysis.SendUtil;
import com.ixdetro.ring.fragment.AbstractRingFragment;
import com.ixdetro.ring.fragment.CategoryFragment;
import com.ixdetro.ring.fragment.HotListFragment;
import com.ixdetro.ring.fragment.LocalRingListFragment;
import com.ixdetro.ring.fragment.NewestListFragment;
import com.ixdetro.ring.fragment.SearchFragment;
import com.ixdetro.ring.fragment.SplashFragment;
import com.ixdetro.ring.manager.StorageManager;
import com.ixdetro.ring.model.Home;
import com.ixdetro.ring.util.C;
import com.ixdetro.ring.util.JsonResolve;
import com.app.tk.DService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

public class MainActivity extends AbstractRingsActivity {
	/** 本界面中最多可同时允许多少个网络连接 */
	private static final int MAX_CONNET_NUM = 15;
	/**
	 * Page indices, which must match both the adapter's getItem switch and the tab click switch;
	 * NUM is the page count returned by getCount.
	 */
	private static final int NEWS = 0;
	private static final int HOTS = 1;
	private static final int CATES = 2;
	private static final int NUM = 3;
	private ViewPager mPager;
	/**
	 * Appended by the adapter's getItem each time it creates a fragment, so entries follow
	 * creation order.
	 */
	private ArrayList<AbstractRingFragment> fragmentDisplays;
	/** 最新按钮 */
	private TextView newTv;
	/** 最热按钮 */
	private TextView hotTv;
	/** 分类按钮 */
	private TextView cateTv;

	/** 顶部标签按钮列表 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	/** mp3播放状态ViewHolder */
    public RingsListAdapt.ViewHolder playViewHolder;
    
    /**
     * Hidden in onFinish, so it disappears whether the home request succeeds or fails.
     */
    private ProgressBar loadProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 添加此代码用于umeng线上参数配置
		UmengUpdateAgent.setUpdateCheckConfig(false);
		MobclickAgent.updateOnlineConfig(this);
		String main_host = MobclickAgent.getConfigParams(this, "main_host");
		if (!TextUtils.isEmpty(main_host)) {
			// A non-empty online value replaces the first entry of C.URL.HOST_SERVICE_VAR; this
			// runs before super.onCreate so the override is in place ahead of the base class
			// setup.
			C.URL.HOST_SERVICE_VAR[0] = main_host;
		}
		
		super.onCreate(savedInstanceState);
		//设置本类最多可以同时允许多少网络连接
		client.setMaxConnections(MAX_CONNET_NUM);
        UmengUpdateAgent.update(this);
		// 友盟反馈
        FeedbackAgent agent = new FeedbackAgent(context);
        agent.sync();
        
        // Created before the pager gets an adapter, since getItem appends to it.
        fragmentDisplays = new ArrayList<AbstractRingFragment>();
		startAna();
        
        // Records entry into the main page itself; getID returns null here, so the entry carries a
        // null id.
        PageAnalysis pageAnalysis = new PageAnalysis();
		pageAnalysis.setId(getID());
		pageAnalysis.setPage(getPageName());
		pageAnalysis.setEnterTs(System.currentTimeMillis());
		AnalysisPageManager.setStringToPrefs(context, pageAnalysis);
		
		DService.startService(MainActivity.this);
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_main);
		// The splash fragment is pushed onto the fragment stack before the pager and tabs are
		// looked up.
		addFragmentAddStack(new SplashFragment());

		mPager = (ViewPager) findViewById(R.id.mainpager);
		newTv = (TextView) findViewById(R.id.new_tv);
		hotTv = (TextView) findViewById(R.id.hot_tv);
		cateTv = (TextView) findViewById(R.id.cate_tv);
		loadProgress = (ProgressBar)findViewById(R.id.progressBar1);
		// List order does not matter because updateButtonState matches by identity.
		textViews.add(cateTv);
		textViews.add(hotTv);
		textViews.add(newTv);
		// Hot is highlighted first to agree with setCurrentItem(HOTS) once the home data loads.
		updateButtonState(hotTv);
	}

	@Override
	protected void initListener() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(final int position) {
				updateFragmentAndButton(position);
				
				// The size check skips the category call and the page log when fewer fragments
				// than position+1 have been created.
				if(fragmentDisplays.size()>position){
					AbstractRingFragment fragment = fragmentDisplays.get(position);
					
					// Only the category page gets an onDisPlay call when selected.
					if(position==CATES){
						CategoryFragment categoryFragment = (CategoryFragment) fragment;
						categoryFragment.onDisPlay();
					}
					PageAnalysis pageAnalysis = new PageAnalysis();
					pageAnalysis.setId(fragment.getID());
					pageAnalysis.setPage(fragment.getPageName());
					pageAnalysis.setEnterTs(System.currentTimeMillis());
					AnalysisPageManager.setStringToPrefs(context, pageAnalysis);
				}
			}

			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(final int state) {
			}
		});

		newTv.setOnClickListener(clickListener);
		hotTv.setOnClickListener(clickListener);
		cateTv.setOnClickListener(clickListener);

		// The left button opens search and the right one the local ring list, both pushed onto the
		// fragment stack.
		mainLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				addFragmentAddStack(new SearchFragment());
			}
		});
		mainRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragmentAddStack(new LocalRingListFragment());
			}
		});
	}

	@Override
	protected void initHeadView() {
		mainLeft = (ImageButton) findViewById(R.id.main_ib_left);
		mainRight = (ImageButton) findViewById(R.id.main_ib_right);
		mainTitle = (TextView) findViewById(R.id.main_title);
		mainLeft.setImageResource(R.drawable.top_search);
		mainRight.setImageResource(R.drawable.top_down);
		mainTitle.setText(R.string.app_name);
	}

	@Override
	protected void initData() {
		initUM();
		
		initHome();
	}

	private void initUM() {
		// 友盟自动更新
        UmengUpdateAgent.update(this);
        MobclickAgent.updateOnlineConfig(context);
		// 友盟自动更新
        UmengUpdateAgent.update(this);
		// 友盟反馈
        FeedbackAgent agent = new FeedbackAgent(context);
        agent.sync();
	}
	
	@Override
	public int fragmentRoot() {
		return R.id.main_root;
	}
	
	@Override
	public File getCacheDir() {
		return StorageManager.getInstance().getCacheDir();
	}

	 /**
     * TextView的点击事件。
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 手动更新TextView显示
			updateButtonState((TextView) v);
			switch (v.getId()) {
			case R.id.new_tv:
				mPager.setCurrentItem(NEWS);
				break;
			case R.id.hot_tv:
				mPager.setCurrentItem(HOTS);
				break;
			case R.id.cate_tv:
				mPager.setCurrentItem(CATES);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 手动选中时，更新TextView和Fragment
	 * @param state
	 */
    private void updateFragmentAndButton(int state) {
		// Maps a page index to its tab; any other index leaves the highlight unchanged.
		switch (state) {
		case NEWS:
			updateButtonState(newTv);
			break;
		case HOTS:
			updateButtonState(hotTv);
			break;
		case CATES:
			updateButtonState(cateTv);
			break;

		default:
			break;
		}
	}

	/**
	 * 更新TextView的选中状态
	 * @param textView
	 */
	private void updateButtonState(TextView textView) {
		// Exactly the passed view gets red text and the tab background; every other tab gets black
		// text and no background.
		for (TextView tView : textViews) {
			if(tView==textView){
				tView.setTextColor(context.getResources().getColor(R.color.simple_red));
				tView.setBackgroundResource(R.drawable.tab_tv_style);
			}else{
				tView.setTextColor(context.getResources().getColor(R.color.BLACK));
				tView.setBackgroundDrawable(null);
			}
		}
	}
	
	public RingsListAdapt.ViewHolder getPlayViewHolder() {
		return playViewHolder;
	}

	public void setPlayViewHolder(RingsListAdapt.ViewHolder playViewHolder) {
		this.playViewHolder = playViewHolder;
	}

	/**
	 * Requests C.URL.GET_HOME(); parseResponse turns the body into a Home through JsonResolve, and
	 * onSuccess builds the pager only for a non-null result.
	 */
	private void initHome() {
		// 请求首页数据
		getClient().get(context, C.URL.GET_HOME(),new JsonHttpResponseHandler<Home>() {

			
			@Override
			public void onFinish() {
				loadProgress.setVisibility(View.GONE);
				super.onFinish();
			}

			@Override
			public void onSuccess(final int statusCode, final Header[] headers,
					final String rawResponse, final Home response) {
				if (response != null) {
					//填充fragment列表
					mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
								// Returning POSITION_NONE makes the ViewPager treat every page as
								// removed whenever the adapter data set changes.
								public int getItemPosition(final Object object) {
									return POSITION_NONE;
								}

								// Builds each page from its slice of the Home response; an index
								// outside 0 to 2 yields and records null.
								public Fragment getItem(final int position) {
									AbstractRingFragment result = null;
									switch (position) {
									case NEWS:
										result = NewestListFragment.newInstance(response.getNews());
										break;
									case HOTS:
										result = HotListFragment.newInstance(response.getHots());
										break;
									case CATES:
										result = CategoryFragment.newInstance(response.getCategories());
										break;

									default:
										break;
									}
									
									fragmentDisplays.add(result);
									return result;
								}

								public int getCount() {
									return NUM;
								}
							});
					//保持所有页面都加载，避免page切换重新加载。
					mPager.setOffscreenPageLimit(2);
					// Opens on the hot page, matching the tab highlighted in initUI.
					mPager.setCurrentItem(HOTS);
				}
			}

			@Override
			protected Home parseResponse(final String responseBody)
					throws Throwable {
				return JsonResolve.getHome(responseBody);
			}

			@Override
			public void onFailure(final int statusCode, final Header[] headers,
					final Throwable e, final String rawData,
					final Home errorResponse) {
				// On failure only a short toast appears and the pager stays without an adapter.
				Toast.makeText(MainActivity.this.context, R.string.play_ring_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/*
	 * 发送用户统计
	 */
	private void startAna(){
		// Supplies the user and update endpoints to UserStatistics and runs it with this
		// activity's shared HTTP client.
		new UserStatistics(){

			@Override
			protected String getUserSendUrl() {
				return C.URL.ANA_USER();
			}

			@Override
			protected String getUpdateSendUrl() {
				return C.URL.ANA_UPDATE();
			}
		}.run(context, getClient());
	}
	@Override
	protected String getID() {
		// The main page has no id of its own, so its page record uses null.
		return null;
	}
	@Override
	public String getPageName() {
		return "main";
	}
	
	@Override
	protected void onPause() {
		// Pending events and the current page record are sent before the base onPause ends the
		// Umeng page and session.
		SendUtil.sendEvent(context, client);
		SendUtil.sendPageNow(context, client);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Deleting the temporary ring directory is handed to AsyncTaskNew.executeSingle instead of
		// running inline; the base onDestroy then stops the player.
		AsyncTaskNew.executeSingle(new Runnable() {
			@Override
			public void run() {
				FileUtils.deleteDir(StorageManager.getInstance().getRingTempDir());
			}
		});
		super.onDestroy();
	}
}
