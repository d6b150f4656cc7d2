/*
 * Binds the photos of one group to grid cells, each with a thumbnail and a checkbox. A checkbox
 * change plays the check animation and, when it differs from the photo's state, writes the new
 * state into the Photo, notifies the listener and refreshes the grid. Tapping a cell opens
 * GalleryFileActivity for a result, passing the tapped position, the group id and the outer
 * position, with request code REMOVE_PHOTO.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.Utils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	private final Activity mActivity;
	private final List<Photo> mPhotoList;
    private final OnSelectListener mListener;
    private final ImageFetcher mImageFetcher;
    /**
     * mGroupId and mPosition are passed unchanged to the gallery intent.
     */
    private int mGroupId;
    private int mPosition;

    public interface OnSelectListener {
		void onSelect();
    }

	public ImageGridAdapter(ImageFetcher mImageFetcher,Activity activity, List<Photo> list, OnSelectListener listener,
			int groupId ,int position) {
		mActivity = activity;
		mPhotoList = list;
		mListener = listener;
		this.mImageFetcher = mImageFetcher;
		this.mGroupId = groupId;
		this.mPosition = position;
	}
    


	@Override
	public int getCount() {
		// The list must be non-null; unlike the group adapter, there is no null check here.
		return mPhotoList.size();
	}


	@Override
	public Object getItem(int position) {
		return mPhotoList.get(position);
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.cleanmgr_adapter_imagegridlist_imageitem, parent,
					false);
			vHolder = new ViewHolder();
			vHolder.photo = (ImageView) convertView.findViewById(R.id.cleanmgr_imagegridlist_photo);
			vHolder.checkbox = (CheckBox) convertView.findViewById(R.id.cleanmgr_imagegridlist_checkbox);
			vHolder.bg = (ImageView) convertView.findViewById(R.id.cleanmgr_imagegridlist_photo_background);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		final Photo photo = (Photo) getItem(position);
		// The tag is set before setChecked because the previous bind's listener is still attached
		// at that point. For example, a recycled cell bound to an unchecked photo fires that old
		// listener with false; it reads the new photo from the tag, finds isChecked() already
		// false and writes nothing, though the animation still runs.
		vHolder.checkbox.setTag(photo);
		if (photo != null) {
			vHolder.checkbox.setChecked(photo.isChecked());
		}

		final ImageView image = vHolder.photo;
		final ImageView cover = (ImageView) convertView.findViewById(R.id.cleanmgr_imagegridlist_photo_cover);
		if (photo != null) {
			String photoPath = photo.getPath();
			image.setTag(photoPath);
			mImageFetcher.loadThumb(photoPath, image,
					Utils.FileType.IMAGE, photo.getId());
		}

		vHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Tools.performItemCheckAnimation(image, cover, isChecked);

				CheckBox cb = (CheckBox) buttonView;
		        Photo p = (Photo) cb.getTag();
				// Writes and notifies only on a real change, so events that match the model, such
				// as those from rebinding, do not trigger another refresh.
				if (p.isChecked() != isChecked) {
					p.setChecked(isChecked);
					if (mListener != null) {
						mListener.onSelect();
					}
			        notifyDataSetChanged();
				}

			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Extra keys "position", "mGroupId" and "mPosition" are read by the gallery
				// activity.
				Intent i = new Intent(mActivity, GalleryFileActivity.class);
				i.putExtra("position", position);
				i.putExtra("mGroupId", mGroupId);
				i.putExtra("mPosition", mPosition);
				System.gc();

				// The result comes back to the hosting activity's onActivityResult with request
				// code REMOVE_PHOTO.
				mActivity.startActivityForResult(i,ImageGridViewActivity.REMOVE_PHOTO);
			}
		});

		return convertView;
	}


	/**
	 * Caches a cell's child views for reuse; the cover view is looked up on each bind instead.
	 */
	class ViewHolder {
		ImageView photo;
		ImageView bg;
		CheckBox checkbox;

	}

}
