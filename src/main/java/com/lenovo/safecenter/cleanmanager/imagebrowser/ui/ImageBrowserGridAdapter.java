/*
 * Binds a list of photo groups to grid cells, each showing the group name, its formatted size in
 * parentheses, its photo count, a thumbnail of its first photo and a checkbox. The PhotoGroup
 * objects hold the checked state, and every bind writes the checkbox state back into the group.
 * Checking an unchecked group opens a confirmation dialog. Confirming marks the group and each of
 * its photos checked, plays the check animation, notifies the listener and refreshes the grid.
 * Unchecking a checked group clears the group and its photos at once, with no dialog.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.fmsafe.cleanmanager.view.CustomGridview;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.Utils;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;

import java.util.List;

import zui.app.ActionDialog;

public class ImageBrowserGridAdapter extends BaseAdapter {
	
	private final Context mContext;
	private final List<PhotoGroup> mGroupList;
    private final OnBrowserSelectListener mListener;
    private final ImageFetcher mImageFetcher;
	private int mItemViewResId;
	/**
	 * Most recently built confirmation dialog, kept so that a dialog still showing is cancelled
	 * before the next one opens; null until the first dialog.
	 */
	private ActionDialog FmDialog=null;
    
    /**
     * Called after a group's checked state, and that of its photos, has been written, so the
     * receiver can read the new selection.
     */
    public interface OnBrowserSelectListener {
    	
    	void onSelect();
    }
	
	/**
	 * Leaves mItemViewResId at 0, which makes getView inflate the default item layout.
	 */
	public ImageBrowserGridAdapter(ImageFetcher mImageFetcher,Context context, List<PhotoGroup> list,OnBrowserSelectListener listener) {
		mContext = context;
		mGroupList = list;
		mListener = listener;
		this.mImageFetcher = mImageFetcher;
	}
	
	/**
	 * A non-zero itemLayoutRes replaces the default layout; it must contain the same view ids,
	 * since getView looks each child up by id.
	 */
	public ImageBrowserGridAdapter(ImageFetcher mImageFetcher,Context context, List<PhotoGroup> list,OnBrowserSelectListener listener,
			int itemLayoutRes) {
		mContext = context;
		mGroupList = list;
		mListener = listener;
		this.mImageFetcher = mImageFetcher;
		mItemViewResId = itemLayoutRes;
	}
	
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}
	
	@Override
	public int getCount() {
		// A null list yields an empty grid, so getItem is never reached with a null list.
		if (mGroupList == null) {
			return 0;
		} else {
			return mGroupList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return mGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			if (mItemViewResId != 0) {
				convertView = LayoutInflater.from(mContext).inflate(mItemViewResId, parent, false);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.cleanmgr_adapter_imagebrowser_imageitem, parent, false);
			}
			vHolder = new ViewHolder();
			vHolder.groupName = (TextView) convertView.findViewById(R.id.cleanmgr_group_name);
			vHolder.groupSize = (TextView) convertView.findViewById(R.id.cleanmgr_group_size);
			vHolder.groupFirstPhoto = (ImageView) convertView.findViewById(R.id.cleanmgr_group_firstimage);
			vHolder.groupPhotoCount = (TextView) convertView.findViewById(R.id.cleanmgr_group_imagecount);
			vHolder.checkbox = (CheckBox) convertView.findViewById(R.id.cleanmgr_imagebrowserlist_checkbox);

			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
			// A recycled cell requested while the CustomGridview reports it is measuring is
			// returned as it is, skipping data binding and listener setup for that pass.
			if ((parent instanceof CustomGridview)&&((CustomGridview)parent).isOnMeasure) {
				return convertView;
			}
		}
		
		final PhotoGroup group = (PhotoGroup) getItem(position);
		if (group != null) {
			// The size is formatted and wrapped in parentheses, giving a label such as "(" +
			// formatted size + ")".
			String s = "(" + FormatsizeToolUtils.newFormat(group.getSize()) +")";
			vHolder.groupName.setText(group.getName());
			vHolder.groupSize.setText(s);
			// With no photo list, the count text is left as a recycled view last set it.
			if(group.getPhotoList() != null)
				vHolder.groupPhotoCount.setText(String.valueOf(group.getPhotoList().size()));
			vHolder.checkbox.setTag(group);
			vHolder.checkbox.setChecked(group.isChecked());
		}
		// Syncs the group from the checkbox; when group is null, the recycled checkbox's state is
		// kept and nothing is written.
		if(vHolder.checkbox.isChecked()){
			vHolder.checkbox.setChecked(true);
			if(group != null)
				group.setChecked(true);
		}else{
			if(group != null)
				group.setChecked(false);
			vHolder.checkbox.setChecked(false);
		}

		final ImageView image = vHolder.groupFirstPhoto;
		final ImageView cover = (ImageView) convertView.findViewById(R.id.cleanmgr_group_cover);
		if (group != null) {
			Photo p = group.getFirstPhoto();
			if (p != null) {
				String photoPath = p.getPath();
				image.setTag(photoPath);
				if (mImageFetcher != null) {
					mImageFetcher.loadThumb(photoPath, image,
							Utils.FileType.IMAGE, p.getId());
				}
			} else {
				LogUtil.d("hu0hu", "group.getFirstPhoto  is null");
			}
		}		
		
		// isCheck is captured at bind time, so the click handler branches on the state the cell
		// was bound with, not the state the tap has just toggled it to. Each change calls
		// notifyDataSetChanged, which rebinds and refreshes this value.
		final boolean isCheck = vHolder.checkbox.isChecked();
		// Same holder as vHolder, read back from the tag so it can be captured as a final variable
		// by the listener.
		final ViewHolder vHolder1=(ViewHolder)convertView.getTag();
		vHolder.checkbox.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
					if(!isCheck){
						showCheckDialog(vHolder1, group, cover);
						}else{
							vHolder1.checkbox.setChecked(false);
							group.setChecked(false);
							// Unchecking a group also clears every photo in it.
							for(Photo photo:group.getPhotoList()){
								LogUtil.d("photo", "photo "+photo.getPath()+"cancel check");
								photo.setChecked(false);
							}			  
							Tools.performItemCheckAnimation(image, cover, false);
							notifyDataSetChanged();
							if (mListener != null) {
								mListener.onSelect();
							}
						}
			}
			
		});
			
		return convertView;
	}

	/**
	 * Caches a cell's child views so that a recycled cell skips the lookups; the cover view is not
	 * cached and is looked up on each bind.
	 */
	class ViewHolder {
		TextView groupName;
		TextView groupSize;
		ImageView groupFirstPhoto;
		TextView groupPhotoCount;
		CheckBox checkbox;
	}
	
	/**
	 * Resets the checkbox and group to unchecked first, so they become checked only when the user
	 * confirms; the dialog text is built from the group's photo count.
	 */
	protected void showCheckDialog(final ViewHolder vHolder1,final PhotoGroup group,final View cover){
		vHolder1.checkbox.setChecked(false);
		group.setChecked(false);
		String pic=mContext.getResources().getString(R.string.cleanmgr_fm_all_check_dialog_des_pic, 
				group.getPhotoList().size());
		String pic_des = Tools.getDeepCleanString(mContext,pic);
		
		// Keeps at most one confirmation dialog on screen.
		if(FmDialog!=null&&FmDialog.isShowing()){
			FmDialog.cancel();
		}
		FmDialog = new ActionDialog.Builder(mContext)
			.setPositiveButton(R.string.cleanmgr_fm_dialog_check, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					vHolder1.checkbox.setChecked(true);
					group.setChecked(true);
					Tools.performItemCheckAnimation(vHolder1.groupFirstPhoto, (ImageView)cover, true);
					// Confirming a group checks every photo in it as well.
					for(Photo photo:group.getPhotoList()){
						LogUtil.d("photo", "photo "+photo.getPath()+"check");
						photo.setChecked(true);
					}
					if (mListener != null) {
						mListener.onSelect();
					}
					notifyDataSetChanged();
				}
			}).setNegativeButton(R.string.cleanmgr_fm_dialog_cacel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling plays the unchecked animation; the group stays unchecked because
					// it was reset before the dialog opened.
					Tools.performItemCheckAnimation(vHolder1.groupFirstPhoto, (ImageView)cover, false);
					dialog.dismiss();
				}
			}).setMessageTitle(pic_des).show();

		// Centers the dialog window; this runs after show() has returned the dialog.
		FmDialog.getWindow().setGravity(Gravity.CENTER);

	}

}
