/*
 * Runs a health-check screen that starts a scan as soon as it is created, then shows a score,
 * coloured backgrounds and a rotating disk image that follow the scan. onCreate builds the views,
 * creates the HealthCheckInterface and queues HANDLER_START_SCAN on mHandler; doScan then hands a
 * new HealthEventHandler to mHci.scan. That handler routes each HealthResultEvent by key to one of
 * the *RefreshUI methods through the static mInstance. Those methods store score, status and
 * progress in fields and post codes back to mHandler, which redraws from the fields when the
 * message runs. The disk button acts on mStatus: it pauses, or opens OptimizationActivity.
 */
package com.lenovo.safecenter.healthcheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.safecenter.healthcheck.external.HealthCheckInterface;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthClickEvent;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthResultEvent;
import com.zenderen.utils.log.LogUtil;

public class MainActivity extends Activity implements View.OnClickListener{
	public static final String TAG = "ZendeRenMainActivity";
	public final static int TESTDIALOG = 12;
	/**
	 * Message codes for mHandler; handleMessage reads the matching fields when the message runs,
	 * so the payload is only the detail text for HANDLER_REFRESH_HEALTH_DETAIL.
	 */
	public final static int HANDLER_REFRESH_HEALTH_DISK_BUTTON_TEXT = 0;
	public final static int HANDLER_REFRESH_HEALTH_DETAIL = 1;
	public final static int HANDLER_PROGRESS_CHANGED = 2;
	public final static int HANDLER_STATE_CHANGE = 3;
	public final static int HANDLER_SHOW_TOAST = 4;
	public final static int HANDLER_REFRESH_HEALTH_INDETERMINATE_PROGRESS = 5;
	public final static int NOT_FIRST_TOOLS_BOX = 6;
	public final static int HANDLER_START_OPTIMIZATION = 6;
	public final static int HANDLER_START_SCAN = 7;
	public static final int ALL_END = 11;
	public static final int LEFT_START = 7;
	public static final int LEFT_END = 8;
	public static final int RIGHT_START = 9;
	public static final int RIGHT_END = 10;
	
	private int mMaxProgress = 0;
	/**
	 * Scan progress as a percentage of mMaxProgress, computed in onProgressChangedRefreshUI.
	 */
	private int mScanProgress = 0;
	private int mScore = 0;
	/**
	 * Score held before the latest ON_SCORE_CHANGED event; mScore holds the new one.
	 */
	private int mLast = 0;
	/**
	 * Status id from the last ON_STATUS_CHANGED event. It selects the disk button action, the
	 * rotation image and which list groups expand. 1 and 2 follow the existing comments in
	 * onDiskButtonClick and doOptimization.
	 */
	private int mStatus = 0;
	
	private ViewGroup mMainLayout;
	private ImageView mImgBigRotate;
	private ImageView mImgSmallRotate;
	private RelativeLayout mBlackLayout;
	private TextView mTvScore;
	private ImageView mImgDiskBackground;
	private ImageView iv_close;
	private TextView mTvDescrip;
	private ExpandableListView mList;
	private Animation mOutAnimFromUp;
	private Animation mInAnimFromDown;
	private TextView mTvScanDetail;
	/**
	 * Static so the static HealthEventHandler can reach the live activity; set at the end of
	 * onCreate and cleared in onDestroy, and the handler drops every event while it is null.
	 */
	private static MainActivity mInstance = null;

	private Button btn_bless;

	private ImageView btnUpdate;

	private ImageView btnOpenSetting;


	private final int STATE_NORMAL = -1;
	private HealthCheckInterface mHci;

	
	private ImageView[] viewpagePoints;
	
	/**
	 * 下部分-静态，动态优化主事件
	 * @param event void
	 */
	private void onOperationTipsUpdatedRefreshUI(HealthResultEvent event){
		HealthItemResult result = event.getResult();
		if(result == null){
			return;
		}
		LogUtil.d(TAG,"mHealthCheckCallback onOneItemProcess result=" + result.toString());
		if(!TextUtils.isEmpty(result.getTitleDetail())){
			sendMessageToHandler(HANDLER_REFRESH_HEALTH_DETAIL,result.getTitleDetail(),mHandler);
		}
	}
	/**
	 * 下部分-扫描，优化，移动结果事件
	 * @param event void
	 */
	private void onPackageScanUpdatedRefreshUI(HealthResultEvent event){
		HealthItemResult result = event.getResult();
		if(result == null){
			return;
		}
		LogUtil.d(TAG,"mHealthCheckCallback onPackageScanUpdated result=" + result.toString());
		
		if(!TextUtils.isEmpty(result.getTitleDetail())){
			sendMessageToHandler(HANDLER_REFRESH_HEALTH_DETAIL, result.getTitleDetail(),mHandler);
		}
	}

	/**
	 * 下部分-获取结果状态回调
	 * @param event void
	 */
	private void onStatusChangedRefreshUI(HealthResultEvent event) {
		// Only stores the status; the UI work is deferred to mHandler, which refreshes from
		// mStatus when it runs.
		int status = event.getBundleInt("statusId");
		LogUtil.d(TAG,"mHealthCheckCallback onStatusChanged statusId=" + status);
		mStatus = status;
		sendMessageToHandler(HANDLER_STATE_CHANGE, null, mHandler);
	}
	/**
	 * 下部分-扫描数据总数回调
	 * @param event void
	 */
	private void onStartedRefreshUI(HealthResultEvent event) {
		int maxProgress = event.getBundleInt("maxProgress");
		int action = event.getBundleInt("action");
		// Kept as the denominator for later progress percentages.
		mMaxProgress = maxProgress;
		LogUtil.d(TAG,"mHealthCheckCallback onStarted action=" + action);	
	}
	/**
	 * 下部分-扫描进度条回调
	 * @param event void
	 */
	private void onProgressChangedRefreshUI(HealthResultEvent event) {
		int progress = event.getBundleInt("progress");
		LogUtil.d(TAG,"mHealthCheckCallback onProgressChanged progress=" + progress);
		//to change progress
		mScanProgress = progress * 100 / mMaxProgress;
		sendMessageToHandler(HANDLER_PROGRESS_CHANGED, null, mHandler);
	}
	/**
	 * 下部分-扫描结果回调
	 * @param event void
	 */
	private void onResultRefreshUI(HealthResultEvent event) {
		HealthItemResult result = event.getResult();
		if(result == null){
			return;
		}
		LogUtil.d(TAG,"mHealthCheckCallback onResult result=" + result.toString());	
		// Hands the result, with this activity as context, to the interface's data store;
		// getGroupCount and getGroup in expandList read from the same object.
		mHci.addData(this, result);
	}
	/**
	 * 下部分-扫描完成回调
	 * @param event void
	 */
	private void onFinishedRefreshUI(HealthResultEvent event) {
		LogUtil.d(TAG,"mHealthCheckCallback onFinished action=" + event.getBundleInt("action"));
	}	
	
	//设置是显示圆圈还是进度条
	private void setProgressBarIndeterminateRefreshUI(HealthResultEvent event) {
		boolean bool = event.getBundleBoolean("isIndeterminate", false);
		LogUtil.d(TAG,"mHealthCheckCallback setProgressBarIndeterminate=" + bool);
		if (bool) {
			sendMessageToHandler(HANDLER_REFRESH_HEALTH_INDETERMINATE_PROGRESS, null, mHandler);
		} else {
			sendMessageToHandler(HANDLER_PROGRESS_CHANGED, null, mHandler);
		}
	}
	/**
	 * 上部分-打分事件
	 * @param event void
	 */
	private void onScoreChangedRefreshUI(HealthResultEvent event) {
		int score = event.getBundleInt("score");
		LogUtil.d(TAG,"mHealthCheckCallback onScoreChanged score=" + score);
		// Keeps the previous score before overwriting, then lets mHandler redraw from mScore.
		mLast = mScore;
		mScore = score;
		sendMessageToHandler(HANDLER_REFRESH_HEALTH_DISK_BUTTON_TEXT, null, mHandler);
	}
	   /**
	    * Receives the scan's event messages. It is created in doScan, which runs on mHandler, so
	    * it binds to the same looper as the UI. Messages whose obj is null or of another type, or
	    * that arrive when no activity is live, are ignored.
	    */
	   private static class HealthEventHandler extends Handler{
	    	@Override
	        public void handleMessage(Message msg) {
	        	if(msg.obj != null && mInstance != null){
		            if(msg.obj instanceof HealthClickEvent){
		            	HealthClickEvent event = (HealthClickEvent)msg.obj;
		        		this.onEventMainThread(event);
		            }else if(msg.obj instanceof HealthResultEvent){
		            	HealthResultEvent event = (HealthResultEvent)msg.obj;
		        		this.onEventMainThread(event);
		            }
	        	}
	        }

	    	/**
	    	 * Every click key falls through to break, so click events currently cause no action.
	    	 */
	    	public void onEventMainThread(HealthClickEvent event) {
	        	switch(event.getKey()){
	                case VIEW_START_OPTIMIZATION:
	                case VIEW_STOP_OPTIMIZATION:
	                case VIEW_SCORE_PROBLEMITEMS:
	                case VIEW_ITEM_IGNORE:
	                case VIEW_ITEM_NEED_OPTIMIZATION:
	                case VIEW_CHANGE_SHOW_MODE:
	                case VIEW_PROBLEM_ITEM_SWITCHER_CLICK:
	                default:
	                    break;
	        	}
	        }
	    	/**
	    	 * Dispatches each result-event key to the activity method of the same meaning; keys
	    	 * not listed are ignored.
	    	 */
	    	public void onEventMainThread(HealthResultEvent event) {
	    		switch (event.getKey()) {
	    		case ON_SCORE_CHANGED:
	    			mInstance.onScoreChangedRefreshUI(event);
	    			break;
	    		case ON_STATUS_CHANGED:
	    			mInstance.onStatusChangedRefreshUI(event);
	    			break;
	    		case ON_STARTED:
	    			mInstance.onStartedRefreshUI(event);
	    			break;
	    		case ON_RESULT:
	    			mInstance.onResultRefreshUI(event);
	    			break;				
	    		case ON_FINISHED:
	    			mInstance.onFinishedRefreshUI(event);
	    			break;
	    		case ON_PACKAGE_SCAN_UPDATED:
	    			mInstance.onPackageScanUpdatedRefreshUI(event);
	    			break;
	    		case ON_PROGRESS_CHANGED:
	    			mInstance.onProgressChangedRefreshUI(event);
	    			break;
	    		case SET_PROGRESSBAR_INDETERMINATE:
	    			mInstance.setProgressBarIndeterminateRefreshUI(event);
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	    }
	private final Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_HEALTH_DISK_BUTTON_TEXT:
				refreshHealthDiskButtonText();
				break;
			case HANDLER_REFRESH_HEALTH_DETAIL:
				// String.valueOf turns a null obj into "null", so the empty check only filters an
				// empty string.
				String text = String.valueOf(msg.obj);
				if(!TextUtils.isEmpty(text)){
					refreshHealthDetail(text);
				}
				break;
			case HANDLER_STATE_CHANGE:
				LogUtil.d(TAG, "HANDLER_STATE_CHANGE");
				// Re-enables the disk button that onClick disabled; each status change allows one
				// more click.
				findViewById(R.id.btn_disk_check).setClickable(true);
				refreshHealthDiskButtonText();
				refreshHealthRotateImage();
				break;
			case HANDLER_START_SCAN:
				// Starts the scan, then draws the current score so the dial shows a value before
				// any score event.
				doScan();
				refreshHealthDiskButtonText();
				break;
			case HANDLER_REFRESH_HEALTH_INDETERMINATE_PROGRESS:
				// A spinning big disk stands in for a progress value when the scan reports
				// indeterminate progress.
				showBigRotateAinm(800);
				break;
			default:
				break;
			}
		}
	};
	
	private void init(){
		initView();
	}
	
	private void initView() {
		// Resets to STATE_NORMAL before the views are looked up, then to 0 before the queued
		// refreshes.
		mStatus = STATE_NORMAL;
		mImgBigRotate = (ImageView) findViewById(R.id.img_disk_rotate);
		mTvScore = (TextView) findViewById(R.id.tv_score);
        mMainLayout = (ViewGroup)findViewById(R.id.main_layout); 
        mMainLayout.setOnClickListener(this);
        Button btnDiskCheck = (Button) findViewById(R.id.btn_disk_check);
        btnDiskCheck.setOnClickListener(this);
        
		mStatus = 0;
        // Both messages are handled later on the main looper and read mStatus then, so they see
        // the value it holds at that time, not when they were sent.
        sendMessageToHandler(HANDLER_REFRESH_HEALTH_DISK_BUTTON_TEXT, null, mHandler);
        mStatus = 0;
        sendMessageToHandler(HANDLER_STATE_CHANGE, null, mHandler);
    }
	
	private void onDiskButtonClick() {
		// Status 2 pauses; 1 and 4 go to doOptimization, which acts only on 1; any other status
		// does nothing and the button stays disabled until the next status change.
		switch (mStatus) {
		case 2:
			// 优化进行中，暂停
			mHci.pause();
			break;
		case 1:
		case 4:
			doOptimization();
			break;
		default:
			break;
		}
	}

	private void doOptimization() {
		// 状态1：扫描完成，可以优化
		if(mStatus == 1){
			Intent intent = new Intent(this, OptimizationActivity.class);
			// Request code 0; the fade and hold animations replace the default transition into the
			// new screen.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}	
	}
	private void doScan(){
		// Colours the background from the current score before the scan starts, e.g. the initial 0
		// selects red.
		changeBackground(mScore);
		// A fresh HealthEventHandler is passed on each scan; the remaining arguments are passed
		// through to the interface as given.
		mHci.scan(this, new HealthEventHandler(), true, 100);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_disk_check:
			// Disabling the button before acting blocks repeat clicks until HANDLER_STATE_CHANGE
			// makes it clickable again.
			if(v.isClickable()){
				v.setClickable(false);
				onDiskButtonClick();
			}
            break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
		mHci = new HealthCheckInterface();
		
		// The scan request is queued rather than run at once, so mInstance, set on the next line,
		// is already assigned when the scan starts and events arrive.
		sendMessageToHandler(HANDLER_START_SCAN, null, mHandler);
		mInstance = this;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back exits the health check, finishes once, and consumes the event.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			HealthCheckInterface.healthCheckExit();
			
			if (!isFinishing()) {
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		System.runFinalization();
		android.os.Process.killProcess(android.os.Process.myPid());
		mInstance = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume start!!!!");
	}
	
	/**
	 * 更新界面背景颜色
	 * @param score void
	 */
	private void setBackground(int score) {
		RelativeLayout r1 = (RelativeLayout) findViewById(R.id.homepage_disk_layout);
		RelativeLayout dotLayout = (RelativeLayout) findViewById(R.id.homepage_title_layout);
		TextView score_view = (TextView)findViewById(R.id.tv_score);
		// Three bands: 85 to 100 green, 60 to 84 yellow, anything else, including negative or
		// above 100, red. A score of 72 selects yellow for both layouts and the score text.
		if (score >= 85 && score <=100) {
			r1.setBackgroundResource(R.color.o_green);
			dotLayout.setBackgroundResource(R.color.o_green);
			score_view.setTextColor(Color.parseColor("#95ed3f"));
		} else if (score >= 60 && score < 85) {
			r1.setBackgroundResource(R.color.o_yellow);
			dotLayout.setBackgroundResource(R.color.o_yellow);
			score_view.setTextColor(Color.parseColor("#fdd059"));
		} else {
			r1.setBackgroundResource(R.color.o_red);
			dotLayout.setBackgroundResource(R.color.o_red);
			score_view.setTextColor(Color.parseColor("#f46652"));
		}
	}
	/**
	 * 更新控件大小
	 * 
	 * void
	 */
	private void changeLayoutSize() {
		RelativeLayout r1 = (RelativeLayout) findViewById(R.id.homepage_disk_layout);
		int height = r1.getLayoutParams().height;
		int width = r1.getLayoutParams().width;
		ViewGroup.LayoutParams lParams = r1.getLayoutParams();
		// LayoutParams height is in pixels, so the disk layout becomes 200 px high whatever its
		// previous height.
		lParams.height = 200;
		r1.setLayoutParams(lParams);
		LogUtil.d(TAG, "height" + lParams.height + "width" + lParams.width);
	}
	/**
	 * 更新背景
	 * @param score void
	 */
	private void changeBackground(int score) {
		setBackground(score);
	}
	/**
	 * 更新磁盘分数
	 * void
	 */
	private void refreshHealthDiskButtonText(){
		
		// Clamps the score to 0..100 before colouring and display, e.g. 130 shows as 100 on green
		// and -5 as 0 on red.
		int scoreTemp = mScore;
		if(scoreTemp < 0){
			scoreTemp = 0;
		}else if(scoreTemp > 100){
			scoreTemp = 100;
		}
		changeBackground(scoreTemp);
		String content = "" + scoreTemp;
		switch (mStatus) {
		case 0:
		case 1:
		case 2:
		case 3:
			// The span runs from 0 to the length of the digits, which is the whole text, e.g. "72"
			// gets 60 dip over characters 0 to 2.
			setSpannableString(mTvScore, content, 0, String.valueOf(scoreTemp).length(), 0, 60);
			break;
		default:
			break;
		}
	}
	
	private void refreshHealthRotateImage(){
		// Status 2 swaps in the optimizing drawable and spins it every 800 ms; 1 and 3 hide the
		// disk; other statuses leave it unchanged.
		switch (mStatus) {
		case 1:
			goneBigRotateAnim();
			break;
		case 2:
			changeImgBigRotate(R.drawable.disk_optimizing);
			showBigRotateAinm(800);
			break;
		case 3:
			goneBigRotateAnim();
			break;
		default:
			break;
		}
	}
	
	protected void expandList(){
		HealthItemResult entity = null;
		// Walks every group the interface holds, skipping null entries; status 1 expands weights 0
		// and 2, status 3 expands weights 0, 4 and 6.
		for(int i = 0; i < mHci.getGroupCount(); i++){
			entity = (HealthItemResult) (mHci.getGroup(i));
			if(entity == null){
				continue;
			}
			switch (mStatus) {
			case 1:
				LogUtil.d(TAG,"can optimization");
				if(entity.getWeight() == 0){
					mList.expandGroup(i);
				}
				if(entity.getWeight() == 2){
					LogUtil.d(TAG,"i=" + i);
					mList.expandGroup(i);
				}
				break;
			case 3:
				if(entity.getWeight() == 0){
					mList.expandGroup(i);
				}
				if(entity.getWeight() == 6){
					mList.expandGroup(i);
				}
				if(entity.getWeight() == 4){
					mList.expandGroup(i);
				}
				break;
			default:
				break;
			}
		}
	}

	private void sendMessageToHandler(int key,Object obj,Handler handler){
		if(handler == null){
			return;
		}
		// A new Message each call; handler null means nothing is sent. Messages run in the order
		// sent on the handler's looper.
		Message msg = new Message();
		msg.what = key;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	@SuppressWarnings("unused")
	private void goneCircleProgressCustomView(){
	}
	
	@SuppressWarnings("unused")
    private void refreshHealthDetail(String string) {
    }
	@SuppressWarnings("unused")
	private void goneSmallRotateImgAndAnim(){
		mImgSmallRotate.clearAnimation();
		mImgSmallRotate.setVisibility(View.GONE);
	}
	
	private void showSmallRotateAinm() {
		// Pivot type 1 is relative to the view itself, so it spins about its own centre; repeat
		// count -1 repeats without end and the linear interpolator keeps the speed even.
		RotateAnimation localRotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
		localRotateAnimation.setDuration(800L);
		localRotateAnimation.setRepeatCount(-1);
		localRotateAnimation.setInterpolator(new LinearInterpolator());
		mImgSmallRotate.setVisibility(View.VISIBLE);
		mImgSmallRotate.setAnimation(localRotateAnimation);
		localRotateAnimation.startNow();
	}
	
	private void changeImgBigRotate(int resId) {
		// Clears any running spin first so the new image starts still and visible.
		mImgBigRotate.clearAnimation();
		mImgBigRotate.setVisibility(View.VISIBLE);
		mImgBigRotate.setImageResource(resId);
	}
	
	private void showBigRotateAinm(int duration) {
		RotateAnimation localRotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
		localRotateAnimation.setDuration(duration);
		localRotateAnimation.setRepeatCount(-1);
		localRotateAnimation.setInterpolator(new LinearInterpolator());
		mImgBigRotate.setVisibility(View.VISIBLE);
		// startAnimation starts at once and replaces any earlier animation on the big disk, so
		// repeated calls do not stack spins.
		mImgBigRotate.startAnimation(localRotateAnimation);
	}
	
	private void goneBigRotateAnim() {
		mImgBigRotate.clearAnimation();
		mImgBigRotate.setVisibility(View.GONE);
	}
	


	private void setSpannableString(TextView view, String ori, int start, int end, int color, int textsize) {
		SpannableString ss = new SpannableString(ori);
		// The second AbsoluteSizeSpan argument makes the size dip rather than pixels.
		ss.setSpan(new AbsoluteSizeSpan(textsize, true), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(ss);
	}
	

}
