/*
 * Groups photos under one bucket, holding an id, a display name, a cover photo, the photo list and
 * a byte total that callers supply rather than compute. Name and bucket name start equal and can
 * be changed separately. The group implements Checkable for a selection flag, and Parcelable so a
 * group and its photos can be passed between components, with each Photo parcelled through its own
 * CREATOR.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.List;

public class PhotoGroup implements Checkable, Parcelable
{
    private final int mId;

    private String mName;

    private Photo mFirstPhoto;
    
    /**
     * Selection flag behind the Checkable methods; it starts false.
     */
    private boolean mChecked = false;
    
    private List<Photo> mPhotoList;
    
    /**
     * Total size set by the caller; nothing here sums it from mPhotoList.
     */
    private long size;

    private String mBucketName;
    
    public String getmBucketName() {
		return mBucketName;
	}

	public void setmBucketName(String mBucketName) {
		this.mBucketName = mBucketName;
	}

	public PhotoGroup( final int id , final String bucketName) {
		this.mId = id;
        this.mBucketName = bucketName;
        this.mName = bucketName;
	}
	
	/**
	 * The photo list stays null until setPhotoList is called.
	 */
	public PhotoGroup( final int id , final String bucketName ,final Photo firstPhoto ) {
		this.mId = id;
        this.mName = bucketName;
        this.mBucketName = bucketName;
        this.mFirstPhoto = firstPhoto;
	}
	public PhotoGroup( final int id ,   final String bucketName , final Photo firstPhoto , final List<Photo> photoList,final long sizeCount ) {
        this.mId = id;
        this.mName = bucketName;
        this.mFirstPhoto = firstPhoto;
        this.mBucketName = bucketName;
        this.mPhotoList = photoList;
        this.size = sizeCount;
    }

	public Photo getFirstPhoto() {
		return this.mFirstPhoto;
	}
    public int getId() {
        return this.mId;
    }

    public String getName() {
        return this.mName;
    }
   
    public void setName(final String name) {
        this.mName = name;
    }

    public List<Photo> getPhotoList() {
        return mPhotoList;
    }
    
    public void setSize(long sizeCount){
    	this.size = sizeCount;
    }
    
    public long getSize(){
    	return this.size;
    }

	public void setFirstPhoto(Photo firstPhoto) {
		this.mFirstPhoto = firstPhoto;
	}

	public void setPhotoList(List<Photo> photoList) {
		this.mPhotoList = photoList;
	}


    /**
     * The field order here must match the reads in createFromParcel: id, name, cover photo, list,
     * size.
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(this.mId);
        out.writeString(this.mName);
        out.writeParcelable(this.mFirstPhoto, flags);
        out.writeList(mPhotoList);
        out.writeLong(this.size);
    }

    public static final Parcelable.Creator<PhotoGroup> CREATOR = new Parcelable.Creator<PhotoGroup>() {
        @Override
        public PhotoGroup createFromParcel(final Parcel in) {
            final int id = in.readInt();
            final String name = in.readString();
            final Photo firstPhoto = in.readParcelable(Photo.class.getClassLoader());
            final List<Photo> photoList = new ArrayList<Photo>();
            // Reads into a fresh ArrayList using Photo's class loader, so the Photo CREATOR can be
            // found for each element.
            in.readList(photoList, Photo.class.getClassLoader());
            final long sizeCount = in.readLong();
            // Passes the parcelled name as both the name and the bucket name.
            return new PhotoGroup(id, name, firstPhoto, photoList, sizeCount);
        }

        @Override
        public PhotoGroup[] newArray(final int size) {
            return new PhotoGroup[size];
        }
    };

    
    
    @Override
	public void setChecked(boolean checked) {
		
		this.mChecked = checked ;
	}

	@Override
	public boolean isChecked() {
		
		return this.mChecked;
	}

	@Override
	public void toggle() {
		
		 setChecked(!mChecked);
	}

	@Override
    public int describeContents() {
        return 0;
    }
}
