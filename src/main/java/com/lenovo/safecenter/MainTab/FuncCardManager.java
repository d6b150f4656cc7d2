/*
 * Static helpers that search and edit lists of function cards and their items by string keys,
 * where each card groups items and the card key "promptopt" marks prompt items. The constructor
 * keeps none of its arguments.
 */
package com.lenovo.safecenter.MainTab;

import android.content.Context;

import com.lenovo.safecenter.Model.FunctionCard.FunctionCard;
import com.lenovo.safecenter.Model.FunctionCard.FunctionItem;

import java.util.List;

public class FuncCardManager {
    private static final String TAG = "FuncCardManager";
    private List<FunctionCard> mFuncCardList;

    public FuncCardManager(List<FunctionCard> cardList, Context context){
    }

    /**
     * Returns the first item whose card key is "promptopt", or null if none matches or the list is
     * empty.
     */
    public static FunctionItem getPromptFuncCard(List<FunctionItem> list){
        for (FunctionItem item:list){
            if (item.getCardKey().equals("promptopt")){
                return item;
            }
        }
        return null;
    }

    /**
     * Searches the cards in list order and returns the first item any card reports for the key, or
     * null.
     */
    public static FunctionItem findCardItem(List<FunctionCard> list, String itemKey){
        FunctionItem ret = null;
        for (FunctionCard card : list){
            ret = card.findItem(itemKey);
            if (ret != null){
                break;
            }
        }
        return ret;
    }

    public static FunctionItem findItem(List<FunctionItem> list, String itemKey){
        for (FunctionItem item : list){
            if (item.getItemKey().equals(itemKey)){
                return item;
            }
        }
        return null;
    }

    /**
     * Removes the item only from the first card whose key matches the item's card key, and drops
     * that card from the list once it has no items left.
     */
    public static void removeFuncItem(List<FunctionCard> list, FunctionItem cancelItem){
        for (FunctionCard card:list){
            if (card.getKey().equals(cancelItem.getCardKey())){
                card.removeItem(cancelItem.getItemKey());
                if (card.getItemCount() <= 0){
                    list.remove(card);
                }
                // Leaving the loop right after list.remove avoids continuing the for-each iterator
                // over a list that was just changed.
                break;
            }
        }
    }

    /**
     * Skips index 0, so this is true only when a "promptopt" item appears after the first
     * position; lists with fewer than two items give false.
     */
    public static boolean hasOtherPromptFuncItem(List<FunctionItem> list){
        if (list.size() < 2){
            return false;
        }
        for (int i = 1; i < list.size(); i++ ){
            if (list.get(i).getCardKey().equals("promptopt")){
                return true;
            }
        }
        return false;
    }


}
