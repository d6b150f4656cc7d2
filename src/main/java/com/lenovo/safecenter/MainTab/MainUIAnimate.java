/*
 * Runs the transitions of a two-page main screen, where page A shrinks and fades out while page B
 * slides in, and the reverse, using property animators on views passed in at construction. One
 * constructor wires the views for a vertical variant (AtoBAnimate and BtoAAnimate, moving along Y
 * and swapping an arrow image). The other wires a horizontal variant (RightAtoBAnimate and
 * RightBtoAAnimate, moving along X and passing a page indicator to the interpolator of page B's
 * slide); each of these four methods reads fields that only its own constructor sets. Forward
 * transitions chain each sub-view's motion through end listeners: a short step further off-screen,
 * a 330 ms slide to -dip2px(7), then a 264 ms settle at 0. animationToLogs separately slides and
 * fades a layout away, reveals the log list at zero alpha and posts message 5 to the shared
 * handler.
 */
package com.lenovo.safecenter.MainTab;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lenovo.safecenter.utils.CommonUtils;
import com.zenderen.utils.Interpolator.QuartInterpolator;
import com.zenderen.utils.log.LogUtil;
import com.nineoldandroids.view.ViewHelper;
import com.syteza.safecenter.R;

public class MainUIAnimate {
	private static final String TAG = "MainUIAnimate";
	/**
	 * Used only as the argument to CommonUtils.dip2px when offsets are computed.
	 */
	private Context mContext = null;
	/**
	 * Receives message 5 once animationToLogs has finished hiding its layout.
	 */
	private Handler mHandler = null;
	private RelativeLayout mRlayoutBPageView = null;
	private RelativeLayout mRlayoutAPageView = null;
	/**
	 * A RelativeLayout that is animated alongside the page groups and enabled or disabled with the
	 * two image views whenever page B finishes moving.
	 */
	private RelativeLayout	mImageVirus = null;
	private ImageView	mImageNotSafe = null;
	private ImageView	mImageSafe = null;
	/**
	 * Set only by the first constructor; the vertical methods swap its drawable between
	 * page_change_down and page_change_up.
	 */
	private ImageView  mImageArrow = null;
	private LinearLayout mLayoutListLog = null;
	/**
	 * Set only by the first constructor; together with mBelowHalfPage these are the staggered
	 * parts of page B in AtoBAnimate.
	 */
	private LinearLayout mAboveHalfPage = null;
	private LinearLayout mBelowHalfPage = null;
	/**
	 * Set only by the second constructor; in RightAtoBAnimate the three groups enter one after
	 * another, one before two before three.
	 */
	private LinearLayout mOnePageGroup = null;
	private LinearLayout mTwoPageGroup = null;
	private LinearLayout mThreePageGroup = null;
	/**
	 * Set only by the second constructor and passed to QuadInterpolator for page B's horizontal
	 * slide in both directions.
	 */
	private DraggablePageIndicator mPageIndicator = null;
	
	
	/**
	 * Wires the views for the vertical transitions and leaves the page groups and indicator null,
	 * so only AtoBAnimate, BtoAAnimate and animationToLogs may be called on an instance built
	 * here.
	 */
	public MainUIAnimate(Context context,Handler handler,RelativeLayout rlayoutAPageView,
			RelativeLayout rlayoutBPageView,LinearLayout aPageHead,LinearLayout aPageBottom,ImageView imageSafeView,ImageView imageNotSafeView,RelativeLayout imageVirusView ,ImageView imageArrowView,LinearLayout listLogView) 
	{
		mContext = context;
		mHandler = handler;
		mRlayoutAPageView = rlayoutAPageView;
		mRlayoutBPageView = rlayoutBPageView;
		mAboveHalfPage = aPageHead;
		mBelowHalfPage = aPageBottom;
		mImageVirus = imageVirusView;
		mImageNotSafe = imageNotSafeView;
		mImageSafe = imageSafeView;
		mImageArrow = imageArrowView;
		mLayoutListLog = listLogView;
	}
	/**
	 * Wires the views for the horizontal transitions and leaves mImageArrow and the half-page
	 * layouts null, so only RightAtoBAnimate, RightBtoAAnimate and animationToLogs may be called
	 * on an instance built here.
	 */
	public MainUIAnimate(Context context,Handler handler,RelativeLayout rlayoutAPageView,
			RelativeLayout rlayoutBPageView,LinearLayout onePageGroup,LinearLayout twoPageGroup,LinearLayout threePageGroup,ImageView imageSafeView,ImageView imageNotSafeView,RelativeLayout imageVirusView ,LinearLayout listLogView ,DraggablePageIndicator pageIndicator) 
	{
		mContext = context;
		mHandler = handler;
		mRlayoutAPageView = rlayoutAPageView;
		mRlayoutBPageView = rlayoutBPageView;
		mOnePageGroup = onePageGroup;
		mTwoPageGroup = twoPageGroup;
		mThreePageGroup = threePageGroup;
		mImageVirus = imageVirusView;
		mImageNotSafe = imageNotSafeView;
		mImageSafe = imageSafeView;
		mLayoutListLog = listLogView;
		mPageIndicator = pageIndicator;
	}	
	
	/**
	 * Brings page B in from the right: A fades and shrinks to half size over 264 ms while B slides
	 * from dip2px(720) to 0 over 330 ms, and mImageVirus and the three page groups follow their
	 * own chains. All first-stage animators start together. The images are re-enabled when B's own
	 * 330 ms slide ends, while the page-group chains (up to 99 + 330 + 264 ms) are still running.
	 */
	public void RightAtoBAnimate()
	{
		
		PropertyValuesHolder alpha1 = PropertyValuesHolder.ofFloat("alpha", 1.0f,0.0f);    
	    PropertyValuesHolder scalex1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.5f);  
	    PropertyValuesHolder scaley1 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.5f);  	    
	    ObjectAnimator animationA1 = ObjectAnimator.ofPropertyValuesHolder(mRlayoutAPageView, alpha1,scalex1,scaley1); 
	    animationA1.setInterpolator(new QuartInterpolator((byte) 0));
	    animationA1.setDuration(264).start();
		   
	    // Holding alpha at 1 for the whole run restores full opacity after RightBtoAAnimate has
	    // left page B at 0.5.
	    PropertyValuesHolder alpha2 = PropertyValuesHolder.ofFloat("alpha", 1.0f,1.0f);
	    PropertyValuesHolder translationY2 = PropertyValuesHolder.ofFloat("translationX",CommonUtils.dip2px(mContext, 720),0);
	    ObjectAnimator animationBRootLayout = ObjectAnimator.ofPropertyValuesHolder(mRlayoutBPageView,alpha2,translationY2);
	    // The page indicator and context are passed only to the interpolators of page B's own
	    // slide, here and in RightBtoAAnimate; the sub-view animators get none.
	    animationBRootLayout.setInterpolator(new QuadInterpolator((byte) 1, mPageIndicator, mContext));
	    animationBRootLayout.setDuration(330).start();
	    
	    // The listener is attached after start(), which still works because the end callback comes
	    // on a later animation frame, after this method has returned.
	    animationBRootLayout.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			// Enabling only at the end keeps the images inert while page B is still sliding in.
			@Override
			public void onAnimationEnd(Animator animation) {
				mImageSafe.setEnabled(true);
				mImageNotSafe.setEnabled(true);
				mImageVirus.setEnabled(true);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});
	    
	    // Each page group starts a further step off-screen, so the groups arrive staggered
	    int h = 30;
	    // Worked example: if dip2px(7) were 21, this is (1080 - (30 - 21)) / 10 = 107.1, so the
	    // first steps end at 1187.1, 1294.2 and 1401.3. Here h is the plain value 30, whereas
	    // AtoBAnimate uses dip2px(405).
	    final float disPerFrame = ((1080f - (h-CommonUtils.dip2px(mContext, 7)))/10);
	    LogUtil.d("test1", "disPerFrame = " +disPerFrame);
	    // No interpolator is set on the first steps, so the default applies. Durations of 33, 66
	    // and 99 ms go with 1, 2 and 3 times disPerFrame, so every group moves at the same rate
	    // during its first step and only the end points differ.
	    PropertyValuesHolder translationY31 = PropertyValuesHolder.ofFloat("translationX",1080,1080+disPerFrame);
	    ObjectAnimator  animation31 = ObjectAnimator.ofPropertyValuesHolder(mOnePageGroup ,translationY31);
	    animation31.setDuration(33).start();
	    animation31.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Starts exactly where the first step ended, so the group does not jump, and
				// overshoots past rest to -dip2px(7).
				PropertyValuesHolder translationY32 = PropertyValuesHolder.ofFloat("translationX",1080+disPerFrame,-CommonUtils.dip2px(mContext, 7));
			    ObjectAnimator  animation32 = ObjectAnimator.ofPropertyValuesHolder(mOnePageGroup ,translationY32);
			    animation32.setInterpolator(new QuadInterpolator((byte) 1));
			    animation32.setDuration(330).start();
			    animation32.addListener(new AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
						
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						// Settles from the -dip2px(7) overshoot back to rest at 0 over 264 ms.
						PropertyValuesHolder translationY33 = PropertyValuesHolder.ofFloat("translationX",-CommonUtils.dip2px(mContext, 7),0);
					    ObjectAnimator  animation33 = ObjectAnimator.ofPropertyValuesHolder(mOnePageGroup ,translationY33);
					    animation33.setInterpolator(new QuadInterpolator((byte) 2));
					    animation33.setDuration(264).start();	
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
						
					}
				});
				
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});
	    
	    
	    // Two steps over 66 ms, so this group begins its main slide 33 ms after mOnePageGroup and
	    // from further to the right.
	    PropertyValuesHolder translationY21 = PropertyValuesHolder.ofFloat("translationX",1080,1080+disPerFrame*2);
	    ObjectAnimator  animation21 = ObjectAnimator.ofPropertyValuesHolder(mTwoPageGroup ,translationY21);
	    animation21.setDuration(66).start();
	    animation21.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Same overshoot-then-settle shape as the first group, shifted later in time by
				// the longer first step.
				PropertyValuesHolder translationY22 = PropertyValuesHolder.ofFloat("translationX",1080+disPerFrame*2,-CommonUtils.dip2px(mContext, 7));
			    ObjectAnimator  animation22 = ObjectAnimator.ofPropertyValuesHolder(mTwoPageGroup ,translationY22);
			    animation22.setInterpolator(new QuadInterpolator((byte) 1)); 
			    animation22.setDuration(330).start();
			    animation22.addListener(new AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						PropertyValuesHolder translationY24 = PropertyValuesHolder.ofFloat("translationX",-CommonUtils.dip2px(mContext, 7),0);
					    ObjectAnimator  animation24 = ObjectAnimator.ofPropertyValuesHolder(mTwoPageGroup ,translationY24);
					    animation24.setInterpolator(new QuadInterpolator((byte) 2)); 
					    animation24.setDuration(264).start();						
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
						
					}
				});
				
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});
	    
	    
	    // mImageVirus has no preliminary step and slides from 1080 straight away, so its main
	    // slide starts before any of the page groups' main slides.
	    PropertyValuesHolder translationY11 = PropertyValuesHolder.ofFloat("translationX",1080,-CommonUtils.dip2px(mContext, 7) );
	    ObjectAnimator  animation11 = ObjectAnimator.ofPropertyValuesHolder(mImageVirus ,translationY11);
	    animation11.setInterpolator(new QuadInterpolator((byte) 1));
	    animation11.setDuration(330).start();
	    animation11.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				PropertyValuesHolder translationY12 = PropertyValuesHolder.ofFloat("translationX",-CommonUtils.dip2px(mContext, 7),0);
			    ObjectAnimator  animation12 = ObjectAnimator.ofPropertyValuesHolder(mImageVirus ,translationY12);
			    animation12.setInterpolator(new QuadInterpolator((byte) 2));
			    animation12.setDuration(264).start();				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});
	    // Three steps over 99 ms make this group the last to start its main slide and so the last
	    // to settle.
	    PropertyValuesHolder translationY41 = PropertyValuesHolder.ofFloat("translationX",1080,1080+disPerFrame*3 );
	    ObjectAnimator  animation41 = ObjectAnimator.ofPropertyValuesHolder(mThreePageGroup ,translationY41);
	    animation41.setDuration(99).start();
	    animation41.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				PropertyValuesHolder translationY42 = PropertyValuesHolder.ofFloat("translationX",1080+disPerFrame*3,-CommonUtils.dip2px(mContext, 7));
			    ObjectAnimator  animation42 = ObjectAnimator.ofPropertyValuesHolder(mThreePageGroup ,translationY42);
			    animation42.setInterpolator(new QuadInterpolator((byte) 1)); 
			    animation42.setDuration(330).start();
			    animation42.addListener(new AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						PropertyValuesHolder translationY44 = PropertyValuesHolder.ofFloat("translationX",-CommonUtils.dip2px(mContext, 7),0);
					    ObjectAnimator  animation44 = ObjectAnimator.ofPropertyValuesHolder(mThreePageGroup ,translationY44);
					    animation44.setInterpolator(new QuadInterpolator((byte) 2)); 
					    animation44.setDuration(264).start();						
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
						
					}
				});
					
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});
	}
	
	/**
	 * Sends page B back out to the right while page A grows from half size and fades in over 264
	 * ms. B ends at alpha 0.5. The page groups are not moved here, because the next
	 * RightAtoBAnimate sets each one's start to 1080 itself.
	 */
	public void RightBtoAAnimate()
	{
		
		 PropertyValuesHolder alpha1 = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
		    PropertyValuesHolder scalex1 = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.0f);
		    PropertyValuesHolder scaley1 = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1.0f);
		    
		    ObjectAnimator animationA = ObjectAnimator.ofPropertyValuesHolder(mRlayoutAPageView, alpha1,scalex1,scaley1); 
		    // No interpolator is set for A's return, so the default applies, unlike the
		    // QuartInterpolator used when A leaves.
		    animationA.setDuration(264).start();
		    
		    PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f,0.5f);   
		    PropertyValuesHolder translationY2 = PropertyValuesHolder.ofFloat("translationX",0,CommonUtils.dip2px(mContext, 720));
		    ObjectAnimator animationBRootLayout = ObjectAnimator.ofPropertyValuesHolder(mRlayoutBPageView,alpha,translationY2); 
		    animationBRootLayout.setInterpolator(new QuadInterpolator((byte) 0, mPageIndicator, mContext));
		    animationBRootLayout.setDuration(330).start();
		    animationBRootLayout.addListener(new AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
					
				}
				
				// Disabling at the end of B's exit means the images stop responding only once page
				// B has fully left.
				@Override
				public void onAnimationEnd(Animator animation) {
					mImageSafe.setEnabled(false);
					mImageNotSafe.setEnabled(false);
					mImageVirus.setEnabled(false);
					
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
					
				}
			});
	}
	
	/**
	 * Vertical counterpart of RightAtoBAnimate: A fades and shrinks while B rises from dip2px(405)
	 * to 0, and mAboveHalfPage, mBelowHalfPage and mImageVirus follow with the same step,
	 * overshoot and settle chains along translationY. Needs the first constructor, since it uses
	 * mImageArrow and the half-page layouts.
	 */
	public void AtoBAnimate()
	{
		PropertyValuesHolder alpha1 = PropertyValuesHolder.ofFloat("alpha", 1.0f,0.0f);    
	    PropertyValuesHolder scalex1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.5f);  
	    PropertyValuesHolder scaley1 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.5f);  
	    
	    ObjectAnimator animationA1 = ObjectAnimator.ofPropertyValuesHolder(mRlayoutAPageView, alpha1,scalex1,scaley1);
	    animationA1.setInterpolator(new QuartInterpolator((byte) 0));
	    animationA1.setDuration(264).start();
	   
	    PropertyValuesHolder alpha2 = PropertyValuesHolder.ofFloat("alpha", 1.0f,1.0f);    
	    PropertyValuesHolder translationY2 = PropertyValuesHolder.ofFloat("translationY",CommonUtils.dip2px(mContext, 405),0);
	    ObjectAnimator animationBRootLayout = ObjectAnimator.ofPropertyValuesHolder(mRlayoutBPageView,alpha2,translationY2); 
	    animationBRootLayout.setInterpolator(new QuadInterpolator((byte) 1));
	    animationBRootLayout.setDuration(330).start();
	    animationBRootLayout.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// The arrow switches to its down drawable only after B has fully arrived;
				// BtoAAnimate sets page_change_up when B leaves.
				mImageArrow.setImageResource(R.drawable.page_change_down);
				mImageSafe.setEnabled(true);
				mImageNotSafe.setEnabled(true);
				mImageVirus.setEnabled(true);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});
	    
	    float h = CommonUtils.dip2px(mContext, 405);
	    // Worked example: if dip2px(405) were 1215 and dip2px(7) were 21, this gives (1215 - (30 -
	    // 21)) / 10 = 120.6, so the upper half first moves to 1335.6 and the lower half to 1456.2.
	    final float disPerFrame = ((h - (30-CommonUtils.dip2px(mContext, 7)))/10);
	    LogUtil.d("test1", "disPerFrame = " +disPerFrame);
	    // One step in 33 ms for the upper half against two in 66 ms for the lower half, so the
	    // lower half starts its main slide later and from further down.
	    PropertyValuesHolder translationY31 = PropertyValuesHolder.ofFloat("translationY",CommonUtils.dip2px(mContext, 405),CommonUtils.dip2px(mContext, 405) +disPerFrame);
	    ObjectAnimator  animation31 = ObjectAnimator.ofPropertyValuesHolder(mAboveHalfPage ,translationY31);
	    animation31.setDuration(33).start();
	    animation31.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Continues from the end of the first step and overshoots above rest to -dip2px(7)
				// before the 264 ms settle.
				PropertyValuesHolder translationY32 = PropertyValuesHolder.ofFloat("translationY",CommonUtils.dip2px(mContext, 405)+disPerFrame,-CommonUtils.dip2px(mContext, 7));
			    ObjectAnimator  animation32 = ObjectAnimator.ofPropertyValuesHolder(mAboveHalfPage ,translationY32);
			    animation32.setInterpolator(new QuadInterpolator((byte) 1));
			    animation32.setDuration(330).start();
			    animation32.addListener(new AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						PropertyValuesHolder translationY33 = PropertyValuesHolder.ofFloat("translationY",-CommonUtils.dip2px(mContext, 7),0);
					    ObjectAnimator  animation33 = ObjectAnimator.ofPropertyValuesHolder(mAboveHalfPage ,translationY33);
					    animation33.setInterpolator(new QuadInterpolator((byte) 2));
					    animation33.setDuration(264).start();	
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
						
					}
				});
				
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});
	    
	    PropertyValuesHolder translationY21 = PropertyValuesHolder.ofFloat("translationY",CommonUtils.dip2px(mContext, 405),CommonUtils.dip2px(mContext, 405)+disPerFrame*2);
	    ObjectAnimator  animation21 = ObjectAnimator.ofPropertyValuesHolder(mBelowHalfPage ,translationY21);
	    animation21.setDuration(66).start();
	    animation21.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				PropertyValuesHolder translationY22 = PropertyValuesHolder.ofFloat("translationY",CommonUtils.dip2px(mContext, 405)+disPerFrame*2,-CommonUtils.dip2px(mContext, 7));
			    ObjectAnimator  animation22 = ObjectAnimator.ofPropertyValuesHolder(mBelowHalfPage ,translationY22);
			    animation22.setInterpolator(new QuadInterpolator((byte) 1)); 
			    animation22.setDuration(330).start();
			    animation22.addListener(new AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						PropertyValuesHolder translationY24 = PropertyValuesHolder.ofFloat("translationY",-CommonUtils.dip2px(mContext, 7),0);
					    ObjectAnimator  animation24 = ObjectAnimator.ofPropertyValuesHolder(mBelowHalfPage ,translationY24);
					    animation24.setInterpolator(new QuadInterpolator((byte) 2)); 
					    animation24.setDuration(264).start();						
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
						
					}
				});
				
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});
	    
	    
	    // As in the horizontal version, mImageVirus skips the preliminary step and slides from the
	    // bottom offset straight to the overshoot.
	    PropertyValuesHolder translationY11 = PropertyValuesHolder.ofFloat("translationY",CommonUtils.dip2px(mContext, 405),-CommonUtils.dip2px(mContext, 7) );
	    ObjectAnimator  animation11 = ObjectAnimator.ofPropertyValuesHolder(mImageVirus ,translationY11);
	    animation11.setInterpolator(new QuadInterpolator((byte) 1));
	    animation11.setDuration(330).start();
	    animation11.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				PropertyValuesHolder translationY12 = PropertyValuesHolder.ofFloat("translationY",-CommonUtils.dip2px(mContext, 7),0);
			    ObjectAnimator  animation12 = ObjectAnimator.ofPropertyValuesHolder(mImageVirus ,translationY12);
			    animation12.setInterpolator(new QuadInterpolator((byte) 2));
			    animation12.setDuration(264).start();				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});
	}
	
	/**
	 * Sends page B down while A grows and fades back in. B moves from translationY 30, not 0, to
	 * dip2px(405) and ends at half alpha, with no interpolator set, so the default applies. The
	 * arrow and image states change only when B's slide ends.
	 */
	public void BtoAAnimate()
	{
		PropertyValuesHolder alpha1 = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
	    PropertyValuesHolder scalex1 = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1.0f);
	    PropertyValuesHolder scaley1 = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1.0f);
	    
	    ObjectAnimator animationA = ObjectAnimator.ofPropertyValuesHolder(mRlayoutAPageView, alpha1,scalex1,scaley1); 
	    animationA.setDuration(264).start();
	    
	    PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f,0.5f);   
	    PropertyValuesHolder translationY2 = PropertyValuesHolder.ofFloat("translationY",30,CommonUtils.dip2px(mContext, 405));
	    ObjectAnimator animationBRootLayout = ObjectAnimator.ofPropertyValuesHolder(mRlayoutBPageView,alpha,translationY2); 
	    animationBRootLayout.setDuration(330).start();
	    animationBRootLayout.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mImageArrow.setImageResource(R.drawable.page_change_up);
				mImageSafe.setEnabled(false);
				mImageNotSafe.setEnabled(false);
				mImageVirus.setEnabled(false);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});   
	    
	    int h = CommonUtils.dip2px(mContext, 405);
	    
	    
	    // Only this short 30-to-0 move is applied to the upper half, and mBelowHalfPage is not
	    // moved at all; the next AtoBAnimate sets both halves' starting offsets itself.
	    PropertyValuesHolder translationY31 = PropertyValuesHolder.ofFloat("translationY",30,0);
	    ObjectAnimator  animation31 = ObjectAnimator.ofPropertyValuesHolder(mAboveHalfPage ,translationY31);
	    animation31.setDuration(33).start();
	    animation31.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
			
				
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});
	    
	   
	    // mImageVirus ends at -30 rather than 0. That offset does not carry over, because
	    // AtoBAnimate restarts it from dip2px(405).
	    PropertyValuesHolder translationY11 = PropertyValuesHolder.ofFloat("translationY",30,-30);
	    ObjectAnimator  animation11 = ObjectAnimator.ofPropertyValuesHolder(mImageVirus ,translationY11);
	    animation11.setDuration(66).start();
	    animation11.addListener(new AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				
							
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
				
			}
		});
	}
	
	

	/**
	 * Slides ll down by its current height while fading it out over 300 ms, then hides it and
	 * shows mLayoutListLog in its place. The height is read when this method runs, so a layout
	 * that has not been measured yet has height 0 and only fades.
	 */
	public void animationToLogs(final LinearLayout ll) { 
		Log.e("dev_trace", "Height=" + ll.getHeight());

		// Passing true makes every child animation use the set's interpolator, which is set below.
		AnimationSet animationSet = new AnimationSet(true);

		TranslateAnimation translateAnimation = 
				new TranslateAnimation(0.0F, 0.0F, 0.0F, (float)ll.getHeight()); 
		
		AlphaAnimation alpha = new AlphaAnimation(1.0f,0.0f);
		
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alpha);
		animationSet.setInterpolator(new QuadInterpolator((byte) 0));
		// With fill-after off, ll returns to its resting, opaque state when the set ends, which is
		// why onAnimationEnd sets it to GONE.
		animationSet.setFillAfter(false); 
		animationSet.setAnimationListener(new AnimationListener(){  
		 
		    @Override  
		    public void onAnimationStart(Animation animation) {  
		    }  
		      
		    @Override  
		    public void onAnimationRepeat(Animation animation) {  
		    }  
		 
		    @Override  
		    public void onAnimationEnd(Animation animation) {  
		    	try { 
			         ll.setVisibility(View.GONE); 
			         // The log list becomes visible but fully transparent, so it takes its place
			         // in the layout without showing; nothing in this method fades it in.
			         ViewHelper.setAlpha(mLayoutListLog,0);
			         mLayoutListLog.setVisibility(View.VISIBLE); 
			          
			         // Message 5 tells the handler the swap is done. It is not sent if an earlier
			         // call in this try block throws, and that exception is only logged.
			         mHandler.sendEmptyMessage(5);
		    	}catch(Exception e)
		    	{
		    		LogUtil.d(TAG, e.getMessage(), e);
		    	}
		    } 
		 
		});
		animationSet.setDuration(300); 
		ll.startAnimation(animationSet); 

	} 
	
	/**
	 * Empty body, so a call has no effect on oPageView.
	 */
	public static void RightAtoBAnimateExt(View oPageView,Context context)
	{
	}
	/**
	 * Empty body as well, so the view, context and isLandscape are all ignored.
	 */
	public static void initBPos(View oPageView,Context context, boolean isLandscape)
	{
	}
	
}
