/*
 * Displays deep-clean image groups in up to three grids (manual, other, camera), each backed by
 * its own ImageBrowserGridAdapter over one of three lists handed in through setData. The lists are
 * set by getInstance before the view exists. initView then hides sections whose list is null or
 * empty and wires click and scroll listeners. onActivityCreated builds the adapters with the
 * shared ImageFetcher. notifyDataSetChanged switches between the grids and an empty page with an
 * animated icon. Tapping a group opens ImageGridViewActivity for a result, and adapter selection
 * events are forwarded to the text change listener.
 */
package com.lenovo.fmsafe.cleanmanager.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.imagebrowser.ui.ImageBrowserGridAdapter;
import com.lenovo.safecenter.cleanmanager.imagebrowser.ui.ImageGridViewActivity;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.Utils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.List;

/**
 * The fragment itself is passed to every adapter as the browse-select listener, so selection
 * changes inside any grid arrive at onSelect.
 */
public class DeepCleanImageBrowserFragment extends BaseFragment implements ImageBrowserGridAdapter.OnBrowserSelectListener{ 


	public static final int IMAGE_SUMSIZE = 102;
	/**
	 * Holds the three group lists in fixed order: index 0 manual, 1 other, 2 camera.
	 */
	private List<List<PhotoGroup>> Data;
	/**
	 * Grid ids used by CustomOnItemClickListener to pick the list, and sent to
	 * ImageGridViewActivity as the "groupId" extra.
	 */
	public static final int MANUAL_GRID = 1;
	public static final int OTHER_GRID = 2;
	public static final int CAMERA_GRID = 3;
	private Context                mContext;
	private int                    mImageThumbSize;
	private RelativeLayout nothing_ll;
	private ImageView des_img;
    protected ProgressDialog progressDialog;
	private BaseFragment.ProcessKillStopListener processkill_listener;
	private ScrollView mScrollView;
	private GridView 			   mManualGridView;
	private ImageBrowserGridAdapter gridManualAdapter;
	private GridView 			   mOtherGridView;
	private ImageBrowserGridAdapter gridOtherAdapter;
	private GridView 			   mCameraGridView;
	private ImageBrowserGridAdapter gridCameraAdapter;
	/**
	 * Null until setData runs; onActivityCreated creates no adapters when all three are still
	 * null.
	 */
	private List<PhotoGroup>       manualGroups =null;
	private List<PhotoGroup>       otherGroups  =null;
	private List<PhotoGroup>       cameraGroups =null;
	
	private OnChildScrollListener listener;
	
	private TextChangeListener text_listener;
	
    private ImageFetcher           mImageFetcher;
    private static final String TAG = "FmDeepCleanTabActivity";
    

    
    public List<List<PhotoGroup>> getData() {
		return Data;
	}

	/**
	 * Expects at least three elements, each a non-null list, since size() is logged on each; the
	 * fragment keeps the lists it is given rather than building its own.
	 */
	public void setData(List<List<PhotoGroup>> data) {
		Data = data;
		this.manualGroups = data.get(0);
		this.otherGroups = data.get(1);
		this.cameraGroups = data.get(2);
		LogUtil.i("cleanmgr_ui", "manualGroups.size() = " + manualGroups.size());
		LogUtil.i("cleanmgr_ui", "otherGroups.size() = " + otherGroups.size());
		LogUtil.i("cleanmgr_ui", "cameraGroups.size() = " + cameraGroups.size());
	}

	/**
	 * Data is set before the fragment is attached, so initView can already decide which sections
	 * to show.
	 */
	public static DeepCleanImageBrowserFragment getInstance(List<List<PhotoGroup>> data){
		DeepCleanImageBrowserFragment f = new DeepCleanImageBrowserFragment();
		f.setData(data);
		return f;
	}
	
    @Override
    public void lazyLoad() {
        super.lazyLoad();
        
        // Adapters are null until onActivityCreated has run, so before that the empty animation is
        // not started here; it plays only when all three grids exist and are empty.
        if (this.gridManualAdapter!=null
                && this.gridManualAdapter.getCount()<=0
                && this.gridOtherAdapter!=null
                && this.gridOtherAdapter.getCount()<=0
                && this.gridCameraAdapter!=null
                && this.gridCameraAdapter.getCount()<=0){
            ActivityUtil.startEmptyDataAnimation(des_img, R.drawable.no_photo, true);
        }
    }
	
	@Override
	public void notifyDataSetChanged(Boolean bool) {
		LogUtil.d(TAG, "notifyDataSetChanged");
		if(manualGroups.size()==0 && otherGroups.size()==0 && cameraGroups.size()==0 ){
			if(bool){
				mManualGridView.setAdapter(gridManualAdapter);
				mCameraGridView.setAdapter(gridCameraAdapter);
				mOtherGridView.setAdapter(gridOtherAdapter);
			}
			gridManualAdapter.notifyDataSetChanged();
			gridOtherAdapter.notifyDataSetChanged();
			gridCameraAdapter.notifyDataSetChanged();
			
			nothing_ll.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.GONE);
			ActivityUtil.startEmptyDataAnimation(des_img, R.drawable.no_photo, true);
		}else{
			nothing_ll.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
	        // Stops the empty-page animation when data is present again, so it does not keep
	        // running behind the hidden nothing_ll.
	        ActivityUtil.releaseEmptyDataAnimation(des_img);
			if(bool){
				mManualGridView.setAdapter(gridManualAdapter);
				mCameraGridView.setAdapter(gridCameraAdapter);
				mOtherGridView.setAdapter(gridOtherAdapter);
			}
			gridManualAdapter.notifyDataSetChanged();
			gridOtherAdapter.notifyDataSetChanged();
			gridCameraAdapter.notifyDataSetChanged();
		}
	}

	

	
	private String mContent = "???";
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.deep_imagebrowser_fragment,
				container, false);
		// Runs before des_img is looked up; initView reads the group lists to decide which
		// sections are visible.
		initView(view);
        des_img = (ImageView) view.findViewById(R.id.des_img);
        des_img.setImageResource(R.drawable.no_image);
		// The empty-page icon is sized from dimension resources, centred horizontally and pushed
		// down by the base fragment's top margin.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources()
				.getDimension(R.dimen.empty_page_icon_width), (int) getResources()
				.getDimension(R.dimen.empty_page_icon_height));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = getEmptyIconMarginTop();
		des_img.setLayoutParams(params);
		return view;
	}  
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is kept for building the Intent when a group is tapped.
        mContext = getActivity().getApplicationContext();
        // With no data set, the adapters stay null; onResume and lazyLoad check for null before
        // using them.
        if(manualGroups == null && otherGroups == null && cameraGroups == null)return;
		// All three adapters share mImageFetcher, so setmImageFetcher must be called before this
		// point.
		gridManualAdapter = new ImageBrowserGridAdapter(mImageFetcher, getActivity(), manualGroups, this, R.layout.cleanmgr_adapter_imagebrowser_imageitem_zui15);
		gridOtherAdapter = new ImageBrowserGridAdapter(mImageFetcher, getActivity(), otherGroups, this, R.layout.cleanmgr_adapter_imagebrowser_imageitem_zui15);
		gridCameraAdapter = new ImageBrowserGridAdapter(mImageFetcher, getActivity(), cameraGroups, this, R.layout.cleanmgr_adapter_imagebrowser_imageitem_zui15);
		mManualGridView.setAdapter(gridManualAdapter);
		mCameraGridView.setAdapter(gridCameraAdapter);
		mOtherGridView.setAdapter(gridOtherAdapter);
		// Sections were already hidden individually by initView; when all three are empty the
		// whole scroll view gives way to the empty page.
		if(manualGroups.size()==0 && otherGroups.size()==0 && cameraGroups.size()==0 ){
			nothing_ll.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.GONE);
			ActivityUtil.startEmptyDataAnimation(des_img, R.drawable.no_photo, true);
		}
       
    }

    // Pauses image loading during fling on pre-Honeycomb devices
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){              
                if (!Utils.hasHoneycomb()){     
                    mImageFetcher.setPauseWork(true);   
                }
            } else {
                // Any state other than fling, idle or touch scroll included, resumes loading, so a
                // pause lasts only while a fling is in progress.
                mImageFetcher.setPauseWork(false);
            }

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    
    /**
     * One listener per grid; the groupId fixed at construction selects which list a click position
     * refers to.
     */
    private CustomOnItemClickListener itemManualClickListener = new CustomOnItemClickListener(MANUAL_GRID);
    private CustomOnItemClickListener itemOtherClickListener = new CustomOnItemClickListener(OTHER_GRID);
    private CustomOnItemClickListener itemCameraClickListener = new CustomOnItemClickListener(CAMERA_GRID);

	private void initView(View view){
		mScrollView = (ScrollView) view.findViewById(R.id.cleanmgr_image_scrollview);
		// Only logs touch actions; returning false leaves the event unconsumed so the scroll view
		// keeps scrolling normally.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int i = event.getAction();
				switch(i){
				case MotionEvent.ACTION_DOWN :
					Log.d("tracer222", "mScrollView ACTION_DOWN");
					break;
				case MotionEvent.ACTION_MOVE :
					Log.d("tracer222", "mScrollView ACTION_MOVE");
					break;
				case MotionEvent.ACTION_UP :
					Log.d("tracer222", "mScrollView ACTION_UP");
					break;
				
				}
				return false;
			}
		});
		
	    mManualGridView = (GridView) view.findViewById(R.id.cleanmgr_image_gridview_manual);
	    mOtherGridView = (GridView) view.findViewById(R.id.cleanmgr_image_gridview_other);
	    mCameraGridView = (GridView) view.findViewById(R.id.cleanmgr_image_gridview_camera);
	    
	    nothing_ll = (RelativeLayout) view.findViewById(R.id.nothing_ll);
	    
		View manual_layout = view.findViewById(R.id.cleanmgr_image_manual_layout);
		// Empty or missing sections are hidden and get no click or scroll listeners, but their
		// GridView is still looked up so later setAdapter calls have a target.
		if(manualGroups==null||manualGroups.size()==0){
			manual_layout.setVisibility(View.GONE);
		}else{
			LogUtil.i("cleanmgr_ui", "manualGroups.size() = " + manualGroups.size());
			manual_layout.setVisibility(View.VISIBLE);
			mManualGridView.setOnItemClickListener(itemManualClickListener);
			mManualGridView.setOnScrollListener(scrollListener);
			// A transparent selector removes the default pressed and focus highlight on grid
			// items.
			mManualGridView.setSelector(new ColorDrawable(0));
		}
		
		View other_layout = view.findViewById(R.id.cleanmgr_image_other_layout);
		if(otherGroups==null||otherGroups.size()==0){
			other_layout.setVisibility(View.GONE);
		}else{
			other_layout.setVisibility(View.VISIBLE);
			mOtherGridView.setSelector(new ColorDrawable(0));
			mOtherGridView.setOnItemClickListener(itemOtherClickListener);
			mOtherGridView.setOnScrollListener(scrollListener);
		}
		View camera_layout = view.findViewById(R.id.cleanmgr_image_camera_layout);
		if(cameraGroups==null||cameraGroups.size()==0){
			camera_layout.setVisibility(View.GONE);
		}else{
			camera_layout.setVisibility(View.VISIBLE);
			mCameraGridView.setSelector(new ColorDrawable(0));
			mCameraGridView.setOnItemClickListener(itemCameraClickListener);
			mCameraGridView.setOnScrollListener(scrollListener);
		}
		
        dividerLight1 = (ImageView) view.findViewById(R.id.divider_line_on_light_1);
        dividerDark1 = (ImageView) view.findViewById(R.id.divider_line_on_dark_1);
        
        dividerLight2 = (ImageView) view.findViewById(R.id.divider_line_on_light_2);
        dividerDark2 = (ImageView) view.findViewById(R.id.divider_line_on_dark_2);
        
        // Light divider images show on the white theme and dark ones otherwise; exactly one of
        // each pair is visible.
        if (ActivityUtil.isWhiteTheme(getActivity())){
            dividerLight1.setVisibility(View.VISIBLE);
            dividerLight2.setVisibility(View.VISIBLE);
            
            dividerDark1.setVisibility(View.GONE);
            dividerDark2.setVisibility(View.GONE);
        } else {
            dividerLight1.setVisibility(View.GONE);
            dividerLight2.setVisibility(View.GONE);
            
            dividerDark1.setVisibility(View.VISIBLE);
            dividerDark2.setVisibility(View.VISIBLE);
        }
	}


    @Override
    public void onResume() {
        super.onResume();
        
        // Each adapter is refreshed on return, for example after ImageGridViewActivity finishes,
        // since the group lists may have changed.
        if(this.gridManualAdapter!=null) {
            this.gridManualAdapter.notifyDataSetChanged();
        }
        if(this.gridOtherAdapter!=null) {
            this.gridOtherAdapter.notifyDataSetChanged();
        }
        if(this.gridCameraAdapter!=null) {
            this.gridCameraAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
    	LogUtil.d(TAG,"OnDestroy image");
        super.onDestroy();
        
        // Releases the empty-page animation on des_img when the fragment is torn down.
        ActivityUtil.releaseEmptyDataAnimation(des_img);
    }
    private ImageView dividerLight1, dividerDark1;
    private ImageView dividerLight2, dividerDark2;
    
    /**
     * A non-static inner class, so it reads the fragment's current group lists at click time
     * rather than at construction.
     */
    public class CustomOnItemClickListener implements AdapterView.OnItemClickListener{
    	protected int groupId = 0;
    	public CustomOnItemClickListener(int groupId){
    		this.groupId = groupId;
    	}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	    	PhotoGroup pg = null;
	    	// position indexes the list belonging to this grid; an unknown groupId falls back to
	    	// the manual list.
	    	switch(groupId){
	    	case CAMERA_GRID :
	    		pg = cameraGroups.get(position);
	    		break;
	    	case OTHER_GRID :
	    		pg = otherGroups.get(position);
	    		break;
	    	case MANUAL_GRID :
	    		pg = manualGroups.get(position);
	    		break;
	    	default :
	    		pg = manualGroups.get(position);
	    		break;
	    	}
	    	
            // The extras let the activity find the group. Example: tapping the third camera group
            // sends position 2 and groupId 3 (CAMERA_GRID).
            Intent i = new Intent(mContext, ImageGridViewActivity.class);  
	    	i.putExtra("name", pg.getName());
	    	i.putExtra("position", position);
	    	i.putExtra("groupId", groupId);
            LogUtil.i(TAG, "groupId = " + groupId + ";before go into gridview photolist.size = " + pg.getPhotoList().size());
            // Logs each photo's path and checked state before leaving the fragment.
            for (Photo p:pg.getPhotoList()){
            	LogUtil.d("photo", "photo " + p.getPath() + "check =" + p.isChecked());
            }
            System.gc();
            // The registered listener is told an image-file group at this position is being
            // opened, before the activity starts.
            if(processkill_listener!=null){
            	processkill_listener.ProcessKillStop(CleanDetailedItem.RubbishType.IMAGEFILE,position);
            }

            // Started through the host activity, so the result with request code 101 goes to the
            // activity's onActivityResult, not to this fragment.
            getActivity().startActivityForResult(i,101);
		}

    }
	@Override
	public void setProgress_kill_listener(BaseFragment.ProcessKillStopListener processkill_listener) {
		this.processkill_listener = processkill_listener;
	}
	

	@Override
    public int getVisibleItem() {

		// Returns a constant 0 regardless of scroll position.
		return 0;
	}

	
	@Override
	public void setListener(OnChildScrollListener listener) {

		this.listener = listener;
	}

    @Override
    public void setTextChageListener(TextChangeListener listener) {
        this.text_listener = listener;
        
    }

    @Override
    public void onSelect() {

    	LogUtil.d("hu0hu", "onSelect");
    	// Called by the adapters on selection changes; setTextChageListener must have been called
    	// first, or text_listener is null and this call throws NullPointerException.
    	text_listener.OnTextChange();
    }

	@Override
	public void setmImageFetcher(ImageFetcher mImageFetcher) {
		this.mImageFetcher = mImageFetcher;
	}


}
