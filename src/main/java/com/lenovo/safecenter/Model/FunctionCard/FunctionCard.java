/*
 * A named, prioritized group of FunctionItem entries, built by FuncPolicyUtil.loadList and
 * searched by item key. Items keep insertion order until sortItem orders them by ascending
 * priority, after which getFirstItem yields the item with the smallest priority value.
 */
package com.lenovo.safecenter.Model.FunctionCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FunctionCard {
    private static final String TAG = "FunctionCard";
    
    private String CARD_KEY = "";
    private int mPriority = 0;
    
    /**
     * Stays null until the first addItem call; getItemCount reports 0 for that case.
     */
    private List<FunctionItem> mFuncItemList = null;
    
    public FunctionCard(String key, int priority) {
        CARD_KEY = key;
        mPriority = priority;
    }
    
    public String getKey() {
        return CARD_KEY;
    }
    
    public void addItem(FunctionItem item) {
        if (mFuncItemList == null)
            mFuncItemList = new ArrayList<FunctionItem>();
        mFuncItemList.add(item);
    }
    
    public FunctionItem findItem(String itemKey) {
        if (mFuncItemList != null) {
            for (FunctionItem item : mFuncItemList) {
                if (item.getItemKey().equals(itemKey))
                    return item;
            }
        }
        return null;
    }
    
    /**
     * Removes only the first item with a matching key. It returns right after the removal, so the
     * loop never continues over the changed list.
     */
    public void removeItem(String itemKey){
    	if(mFuncItemList !=null && mFuncItemList.size()>0){
    		for(FunctionItem item:mFuncItemList){
    			if(item.getItemKey().equals(itemKey)){
    				mFuncItemList.remove(item);
    				return;
    			}
    		}
    	}    	
    }
    
    public void removeFirstItem(){
    	mFuncItemList.remove(0);
    }
    
    /**
     * Orders items by ascending priority, so priorities 3, 1, 2 become 1, 2, 3. Collections.sort
     * is stable, so items with equal priority keep their relative order.
     */
    public void sortItem(){
    	if (mFuncItemList != null)    			
    		Collections.sort(mFuncItemList, new Comparator<FunctionItem>() {
    			@Override
    			public int compare(FunctionItem lhs, FunctionItem rhs) {    				
    				return lhs.getPriority() - rhs.getPriority();
    			}
    		});
    }
    
    /**
     * Returns null when the card has no items.
     */
    public FunctionItem getFirstItem(){
    	if(mFuncItemList != null && mFuncItemList.size() > 0){
    		return mFuncItemList.get(0);
    	}
    	return null;
    }
    
    public int getItemCount()
    {
    	return (mFuncItemList==null)?0:(mFuncItemList.size());
    }
    
    public void setPriority(int priority) {
        mPriority = priority;
    }
    
    public int getPriority() {
        return mPriority;
    }
    
    public String toString() {
        return "CARD_KEY = " + CARD_KEY + ", mPriority = " + mPriority + ", mFuncItemList = " + mFuncItemList;
    }
}
