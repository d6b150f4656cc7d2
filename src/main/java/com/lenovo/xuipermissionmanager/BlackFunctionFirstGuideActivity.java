/*
 * Shows a three-page swipeable guide whose pages are inflated from one item layout up front and
 * handed to an inner PagerAdapter. When a page becomes selected, the row of three position dots is
 * redrawn and that page's image is switched from its starting background to the shared guide
 * animation, which is started on a later main-thread turn. initView runs the same two steps for
 * page 0 directly, so the first page is marked and animated without waiting for a selection
 * callback. The page views, their image views and the dots are held in fields that the selection
 * callback reads.
 */
package com.lenovo.xuipermissionmanager;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BlackFunctionFirstGuideActivity extends Activity {

    private ViewPager mViewPager;
    private MyViewPagerAdapter mMyViewPagerAdapter;
    /**
     * Page views in pager order; index i is page i and matches index i of mImageViewList.
     */
    private List<View> mListView;
    private ImageView mImageView1, mImageView2, mImageView3;
    /**
     * Lets playGuideAnimation look up a page's image by the pager position.
     */
    private List<ImageView> mImageViewList;
    private ImageView mImageViewPosition1, mImageViewPosition2, mImageViewPosition3;

    /**
     * Created in initView during onCreate on the main thread, so runnables posted to it run on the
     * UI thread.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blackblock_feature_first_guide);
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        LayoutInflater mInflater = getLayoutInflater();
		mInflater = LayoutInflater.from( this );
        mListView = new ArrayList<View>();
        // Each page is a separate inflation of the same layout, so every page has its own
        // image_guide view; with a null parent the view is attached later by the adapter.
        View guideItem1 = mInflater.inflate(R.layout.blackblock_feature_first_guide_item, null);
        mListView.add(guideItem1);
        mImageView1 = (ImageView) guideItem1.findViewById(R.id.image_guide);

        View guideItem2 = mInflater.inflate(R.layout.blackblock_feature_first_guide_item, null);
        mListView.add(guideItem2);
        mImageView2 = (ImageView) guideItem2.findViewById(R.id.image_guide);

        View guideItem3 = mInflater.inflate(R.layout.blackblock_feature_first_guide_item, null);
        mListView.add(guideItem3);
        mImageView3 = (ImageView) guideItem3.findViewById(R.id.image_guide);

        mImageViewList = new ArrayList<ImageView>();
        mImageViewList.add(mImageView1);
        mImageViewList.add(mImageView2);
        mImageViewList.add(mImageView3);

        // Starting backgrounds shown before a page's animation runs; playGuideAnimation clears the
        // background of the page it animates, so a visited page keeps the animation drawable
        // instead.
        mImageView1.setBackgroundResource(R.drawable.fmsafe_circle_red_zui12_old);
        mImageView2.setBackgroundResource(R.drawable.fmsafe_circle_red_zui12);
        mImageView3.setBackgroundResource(R.drawable.fmsafe_circle_white_old);

        mMyViewPagerAdapter = new MyViewPagerAdapter(mListView);
        mViewPager.setAdapter(mMyViewPagerAdapter);
        // Only page selection matters here; scroll progress and scroll-state changes are ignored.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePositionIcons(position);
                playGuideAnimation(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The dots belong to the activity layout, not to the pages, so they stay in place while
        // pages swipe.
        mImageViewPosition1 = (ImageView) findViewById(R.id.position_indication_1);
        mImageViewPosition2 = (ImageView) findViewById(R.id.position_indication_2);
        mImageViewPosition3 = (ImageView) findViewById(R.id.position_indication_3);
        mHandler = new Handler();
        mViewPager.setCurrentItem(0);
        updatePositionIcons(mViewPager.getCurrentItem());
        playGuideAnimation(mViewPager.getCurrentItem());
    }

    private void playGuideAnimation(int currentItem) {
        // Positions outside 0..2 would throw IndexOutOfBoundsException; the pager only reports
        // positions below getCount, which is 3 here.
        final ImageView targetImageView = mImageViewList.get(currentItem);
        // Resource id 0 removes the background so only the animated image shows; revisiting a page
        // loads the drawable again and starts it again.
        targetImageView.setBackgroundResource(0);
        targetImageView.setImageDrawable(getDrawable(R.drawable.blackblock_guide_animation));
        // Start the animation once the new drawable has been attached
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = targetImageView.getDrawable();
                // Only an Animatable drawable can be started; any other drawable is just shown as
                // a still image.
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
            }
        });
    }

    /**
     * Marks the dot for the given position with the new icon and the other two with the old icon;
     * e.g. position 1 gives old, new, old. Any position other than 0, 1 or 2 leaves the dots
     * unchanged.
     */
    private void updatePositionIcons(int position) {
        switch (position) {
            case 0:
                mImageViewPosition1.setBackgroundResource(R.drawable.main_logs_new_icon);
                mImageViewPosition2.setBackgroundResource(R.drawable.main_logs_old_icon);
                mImageViewPosition3.setBackgroundResource(R.drawable.main_logs_old_icon);
                break;
            case 1:
                mImageViewPosition2.setBackgroundResource(R.drawable.main_logs_new_icon);
                mImageViewPosition1.setBackgroundResource(R.drawable.main_logs_old_icon);
                mImageViewPosition3.setBackgroundResource(R.drawable.main_logs_old_icon);
                break;
            case 2:
                mImageViewPosition3.setBackgroundResource(R.drawable.main_logs_new_icon);
                mImageViewPosition1.setBackgroundResource(R.drawable.main_logs_old_icon);
                mImageViewPosition2.setBackgroundResource(R.drawable.main_logs_old_icon);
                break;
            default:
                break;
        }
    }

    /**
     * Serves the prebuilt page views without recycling: the same View object is added when a page
     * is instantiated and removed when it is destroyed.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Index 0 only affects child order inside the container; the returned key is the view
            // itself, which isViewFromObject compares by identity.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            // Three for this activity, matching the three dots.
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
