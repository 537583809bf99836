/*
 * Shows four swipeable welcome pages in a ViewPager with a row of dot indicators, lighting the dot
 * of the selected page. Page images come from the background array by position. The first three
 * pages show only an image. The last page uses an action layout whose go button stores the current
 * version code under "dm_pref_display_guide", forwards the incoming "ky_bundle" extra to
 * MainActivity and finishes this screen. PAGES, the background array and the hard-coded split at
 * position 3 must stay in step.
 */
package com.brivanix.wificlient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivanix.wificlient.R;
import com.brivanix.wificlient.util.AppVersion;
import com.brivanix.wificlient.util.NetworkMonitor;

public class GuideActivity extends DmBaseActivity implements OnPageChangeListener{

	private LinearLayout pointLinear;
	private ViewPager pager;
	private GuidePagerAdapter pagerAdapter;
	/**
	 * Indexed by page position in instantiateItem, so it needs at least PAGES entries.
	 */
	private int[] background = new int[] { R.drawable.welcome_page1, R.drawable.welcome_page2, R.drawable.welcome_page3, R.drawable.welcome_page4 };
	private static final int PAGES = 4;
	/**
	 * Pixel spacing read from resources in onCreate before init runs, because init uses it when
	 * building the dots.
	 */
	private int marginLeft ;
	/**
	 * Starts at 0 because init lights dot 0 first.
	 */
	private int currentPage = 0;
	LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		inflater = LayoutInflater.from(getApplicationContext());
		marginLeft = getResources().getDimensionPixelSize(R.dimen.dm_dot_margin_left);
		// Must follow setContentView, since init looks up the pager and dot container by id.
		init();
	}

	 /**
     * 初始化
     */
    private void init(){
    	pagerAdapter = new GuidePagerAdapter();
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		// With four pages, a limit of 3 keeps every page attached, so the adapter is never asked
		// to remove one.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(this);
		
		pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		for(int i=0;i<PAGES;i++){
			ImageView point=new ImageView(getApplicationContext());
			// Dot 0 starts lit and the rest dimmed, matching currentPage 0.
			if(i==0){
				params.leftMargin = 0;
				point.setBackgroundResource(R.drawable.zapya_welcome_dot_current);
			}else{
				params.leftMargin = marginLeft;
				point.setBackgroundResource(R.drawable.zapya_welcome_dot_others);
			}
			pointLinear.addView(point, params);
		}
    }
    
    /**
     * currentPage tracks the highlighted dot. E.g. currentPage 0, selected 2: dot 0 is dimmed,
     * dot 2 is lit, currentPage becomes 2.
     */
    public void changePointView(int selected)  
    {  
        View currentDot = pointLinear.getChildAt(currentPage);  
        View selectedDot = pointLinear.getChildAt(selected);  
        // An index with no dot, such as 5 with four dots, leaves both dots and currentPage
        // unchanged.
        if(currentDot == null || selectedDot == null)  
            return;  
        currentDot.setBackgroundResource(R.drawable.zapya_welcome_dot_others);  
        selectedDot.setBackgroundResource(R.drawable.zapya_welcome_dot_current);  
        currentPage = selected;  
    }  
    
    
    /**
	 * 引导页面Adatper
	 */
	final class GuidePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return PAGES;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View v = null;
			// Positions 0 to 2 use the image-only layout; position 3 gets the layout with the go
			// button.
			if (position<3){
				LinearLayout ll=new LinearLayout(GuideActivity.this);
				ll.setGravity(Gravity.CENTER);
				v = View.inflate(GuideActivity.this, R.layout.guide_view_show, null);
				ImageView guidImageView = (ImageView) v.findViewById(R.id.guide_img);		
				guidImageView.setImageResource(background[position]);
				
				ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ll.addView(v,params);
				container.addView(ll, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				// The wrapper is returned because isViewFromObject compares by identity against
				// the view added to the container.
				v = ll;
			}else{
				LinearLayout ll=new LinearLayout(GuideActivity.this);
				ll.setGravity(Gravity.CENTER);
				v = View.inflate(GuideActivity.this, R.layout.guide_view_action, null);
				ImageView guidImageView = (ImageView) v.findViewById(R.id.guide_img);			
				guidImageView.setImageResource(background[position]);
				v.findViewById(R.id.go).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is saved before the jump so it is already stored when the guide
						// closes.
						saveGuideFlag();
						Bundle bundle = getIntent().getBundleExtra("ky_bundle");
						Intent intent = new Intent();
						intent.putExtra("ky_bundle", bundle);						
						intent.setClass(GuideActivity.this, MainActivity.class);
						GuideActivity.this.startActivity(intent);
						// Finishing removes the guide from the back stack, so back from
						// MainActivity does not return here.
						GuideActivity.this.finish();
					}
				});
				ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				ll.addView(v,params);
				// the inflated view already has ll as parent, so the wrapper is what goes into the pager
				container.addView(ll, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				v = ll;
			}
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			return view == obj;
		}
	}

    final void saveGuideFlag() {
    	// Stores the app's version code, not a boolean, under this key.
    	NetworkMonitor.getInstance().putInt("dm_pref_display_guide", AppVersion.getVersionCode(this));
    }

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The modulo keeps the index within 0 to 3; since getCount is PAGES, position already
		// falls in that range.
		changePointView(position%PAGES);
	}
}
