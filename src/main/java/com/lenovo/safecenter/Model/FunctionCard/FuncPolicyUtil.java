/*
 * Loads the function-card policy from XML into a static list of FunctionCard objects, each holding
 * FunctionItem entries, and parses a message XML into a static FuncMessage. getInstance hands out
 * one shared instance, and loadPolicy feeds the bundled asset to loadList, which fills the list
 * that findFuncCard and findCardItem then search. Both the card list and the message are static,
 * so every instance shares them. The lookups need loadList to have run first, because the list
 * starts as null. Both parse methods close the stream they are given, and copyFile closes both of
 * its streams.
 */
package com.lenovo.safecenter.Model.FunctionCard;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Xml;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FuncPolicyUtil {
    private static final String TAG = "FuncPolicyUtil";
    /**
     * Created lazily inside the class-locked getInstance; volatile makes the assignment visible to
     * other threads.
     */
    private static volatile FuncPolicyUtil sInstance = null;
    /**
     * Shared by every instance; stays null until the first loadList call creates it.
     */
    private static List<FunctionCard> mFuncCardList = null;
    /**
     * Reused by every parseMessageXml call. A parse only overwrites fields whose tags appear, so
     * values from an earlier parse survive for tags that are missing.
     */
    private static FuncMessage mFuncMessage = null;
    private Context mContext = null;
    
    /**
     * Holds one message's fields, with the strings defaulting to "" and the type to 0 until a
     * parse sets them.
     */
    public static class FuncMessage {
        private int mType = 0;
        private String mTitle = "";
        private String mSubTitle = "";
        private String mDesp = "";
        private String mUrl = "";
        private String mStartTime = "";
        private String mEndTime = "";
        /**
         * Package-private, so code outside this package gets instances only through
         * parseMessageXml or loadFuncMessage.
         */
        FuncMessage() {
            
        }
        public void setType(int value) {
            mType = value;
        }
        public int getType() {
            return mType;
        }
        public void setTitle(String value) {
            mTitle = value;
        }
        public String getTitle() {
            return mTitle;
        }
        public void setSubTitle(String value) {
            mSubTitle = value;
        }
        public String getSubTitle() {
            return mSubTitle;
        }
        public void setUrl(String value) {
            mUrl = value;
        }
        public String getUrl() {
            return mUrl;
        }
        public void setStartTime(String value) {
            mStartTime = value;
        }
        public String getStartTime() {
            return mStartTime;
        }
        public void setEndTime(String value) {
            mEndTime = value;
        }
        public String getEndTime() {
            return mEndTime;
        }
        public String toString() {
            return "mType = " + mType + ",title = " + mTitle + ",subtitle = " + mSubTitle
                    + ",url = " + mUrl + ",starttime = " + mStartTime + ",endtime = " + mEndTime;
        }
    }
    
    public FuncPolicyUtil(Context context) {
        // Keeps the application context rather than the argument itself, so the long-lived
        // singleton holds no shorter-lived context.
        mContext = context.getApplicationContext();
    }
    
    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized FuncPolicyUtil
        getInstance(Context context) {
        if (sInstance == null) {
            LogUtil.d(TAG, "new FuncPolicyUtil ");
            sInstance = new FuncPolicyUtil(context);
        }
        return sInstance;
    }
    
    /**
     * Returns the live shared list rather than a copy, and null before any load.
     */
    public List<FunctionCard> getAllCards() {
        return mFuncCardList;
    }
    
    /**
     * Linear scan that returns the first card whose key equals cardKey, or null when no card
     * matches.
     */
    public synchronized FunctionCard findFuncCard(String cardKey) {
        for (FunctionCard card : mFuncCardList) {
            if (card.getKey().equals(cardKey))
                return card;
        }
        return null;
    }
    
    /**
     * Looks only in cards whose key matches and returns the first item found. If several cards
     * share the key, later ones are searched when an earlier one lacks the item; null when none
     * has it.
     */
    public synchronized FunctionItem findCardItem(String cardKey, String itemKey) {
        FunctionItem item = null;
        for (FunctionCard card : mFuncCardList) {
            if (card.getKey().equals(cardKey)) {
                item = card.findItem(itemKey);
                if (item != null)
                    return item;
            }
        }
        return item;
    }
    
    public synchronized void loadPolicy(Context context) { 
        // When the asset cannot be opened, loadList is never reached and the card list keeps its
        // previous contents.
        try {
            loadList(context.getResources().getAssets().open("mainui-policy.xml"), false, context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Parses a policy document and returns the version from the engine tag's "version" attribute.
     * Returns -1 when there is no engine tag or when parsing fails. Unless powerbind is true, the
     * shared list is emptied before parsing starts, so it is emptied even when parsing fails.
     */
    public synchronized long loadList(InputStream is, boolean powerbind, Context context) {
        // With powerbind true, existing cards are kept, because that mode only reads the version.
        if (mFuncCardList == null) {
            mFuncCardList = new ArrayList<FunctionCard>();
        } else if (!powerbind) {
            mFuncCardList.clear();
        }
		
        long versionid = -1;
        FunctionCard card = null;
        FunctionItem item = null;
        
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            int event = xmlPullParser.getEventType();
            // True only between the engine start and end tags, so funccard tags outside an engine
            // block create no card.
            boolean isStartHandle = false;
            
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("engine".equals(xmlPullParser.getName())) {
                            // A version="3" attribute gives versionid 3. A missing or non-numeric
                            // value throws NumberFormatException, which the generic catch turns
                            // into a -1 result.
                            versionid = Long.valueOf(xmlPullParser.getAttributeValue(null, "version"));
                            isStartHandle = true;
                        } else if ("funccard".equals(xmlPullParser.getName())) {
                            if(isStartHandle) {	                           	
                            	// A non-numeric priority throws here and the method returns -1,
                            	// leaving any cards already added in the list.
                            	card = new FunctionCard(xmlPullParser.getAttributeValue(null, "name"),
                            								Integer.valueOf(xmlPullParser.getAttributeValue(null, "priority")));
                            }
                        } else if ("funcitem".equals(xmlPullParser.getName())) {
                            if (card != null){
                            	// Items are created only while a card is open, and each item
                            	// receives its card's key and the context.
                            	item = new FunctionItem(card.getKey(),
                            							xmlPullParser.getAttributeValue(null, "name"),
                            							Integer.valueOf(xmlPullParser.getAttributeValue(null, "priority")), context);
                            }
                        } else if ("condition".equals(xmlPullParser.getName())) {
                            // Raw attribute strings are passed through; an attribute that is
                            // absent comes through as null.
                            if (item != null)
                                item.addCondition(xmlPullParser.getAttributeValue(null, "size"),
                                                  xmlPullParser.getAttributeValue(null, "time"),
                                                  xmlPullParser.getAttributeValue(null, "number"),
                                                  xmlPullParser.getAttributeValue(null, "percent"));
                        }else if("tipfreq".equals(xmlPullParser.getName())){
                        	if(item != null)
        						item.setTipFreq(xmlPullParser.getAttributeValue(null, "freq"));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("engine".equals(xmlPullParser.getName())) {
                            isStartHandle = false;
                        } else if ("funcitem".equals(xmlPullParser.getName())) {
                        	// The item joins its card only at its own end tag. Resetting it
                        	// afterwards drops condition and tipfreq tags that fall outside an
                        	// item.
                        	if(item != null){
                        		card.addItem(item);
                        	}
                        	item = null;
                        } else if ("funccard".equals(xmlPullParser.getName())) {
                        	// In powerbind mode, cards are built but never added, so the shared
                        	// list is left untouched.
                        	if(card != null && !powerbind){
                        		mFuncCardList.add(card);
                        		LogUtil.d(TAG, "loadCard : " + card.toString());
                        	} 	
                        	card = null;
                        }
                        break;
                }
                // When only the version is wanted, stop as soon as it is known
                if (powerbind && versionid > 0) {
                    // A version of 0 or below never triggers this exit, so the whole document is
                    // walked and the version is still returned.
                    break;
                }
                event = xmlPullParser.next();
            }
            LogUtil.d(TAG, "mFuncCardList = " + mFuncCardList.size());
        } catch (XmlPullParserException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return -1;
        } catch (Exception e){
            LogUtil.e(TAG, e.getMessage(), e);
            return -1;
        } finally {
            // Runs on every path, including the early version exit and parse failures, so callers
            // must not reuse the stream.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {

            }
        }
        return versionid;
    }
    
    /**
     * Copies in 4096-byte chunks until read returns 0 or -1, then flushes. Errors are logged
     * rather than thrown, and both streams are closed even after a failure.
     */
    public  void copyFile(InputStream in, OutputStream out) {    
        try {     
            byte[] buffer = new byte[4096];     
            int read;     
            while ((read = in.read(buffer)) > 0) {     
                out.write(buffer, 0, read);     
            }     
            out.flush();     
        } catch (Resources.NotFoundException e) {     
            Log.e(TAG, e.getMessage());
        } catch (FileNotFoundException e) {     
            Log.e(TAG, e.getMessage());
        } catch (IOException e) {     
            Log.e(TAG, e.getMessage());
        } finally {   
            if (out != null)    
                try {    
                    out.close();    
                } catch (IOException e) {     
                    Log.e(TAG, e.getMessage());
                }     
            if (in != null)     
                try {     
                    in.close();     
                } catch (IOException e) {     
                    Log.e(TAG, e.getMessage());
                }    
        }   
    }
    
    /**
     * Reads mainui-message.xml from the app's internal files directory. Returns null when the file
     * is absent or parsing fails; otherwise it returns the shared FuncMessage.
     */
    public FuncMessage loadFuncMessage(Context context) {
    	FuncMessage message = null;
    	
    	String path = context.getFilesDir().getAbsolutePath() + File.separator + "mainui-message.xml";
    	LogUtil.d(TAG, "filePath = " + path);
    	File file = new File(path);
    	if (file.exists()) {
    		try {
    			FileInputStream in = new FileInputStream(path);
    			// parseMessageXml closes this stream in its finally block.
    			message = parseMessageXml(in, false, context);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}				
		}
    	return message;
    }
    
    /**
     * Sets fields only for tags inside a data block, using nextText to read each element's text
     * content. Returns the shared static message, or null on any parse error.
     */
    public synchronized FuncMessage parseMessageXml(InputStream is, boolean powerbind, Context context) {
    	LogUtil.d(TAG, "parseMessageXml ");
    	   	
        if (mFuncMessage == null) {
            mFuncMessage = new FuncMessage();
        }
        
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            int event = xmlPullParser.getEventType();
            boolean isStartHandle = false;
            
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("data".equals(xmlPullParser.getName())) {
                        	isStartHandle = true;
                        } else if ("type".equals(xmlPullParser.getName())) {
                            // A non-integer type text throws; the method then returns null, but
                            // fields set earlier in the same parse stay changed.
                            if (isStartHandle) 	                           	
                            	mFuncMessage.setType(Integer.valueOf(xmlPullParser.nextText()));
                        } else if ("title".equals(xmlPullParser.getName())) {
                            if (isStartHandle) 	                           	
                            	mFuncMessage.setTitle(xmlPullParser.nextText());
                        } else if("subtitle".equals(xmlPullParser.getName())){
                        	if(isStartHandle)
                        		mFuncMessage.setSubTitle(xmlPullParser.nextText());
                        } else if("url".equals(xmlPullParser.getName())){
                        	if(isStartHandle)
                        		mFuncMessage.setUrl(xmlPullParser.nextText());
                        } else if("startdatetime".equals(xmlPullParser.getName())){
                        	if(isStartHandle)
                        		mFuncMessage.setStartTime(xmlPullParser.nextText());
                        }else if("enddatetime".equals(xmlPullParser.getName())){
                        	if(isStartHandle)
                        		mFuncMessage.setEndTime(xmlPullParser.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                    	if ("data".equals(xmlPullParser.getName())) {
                    		isStartHandle = false;
                        } 
                        break;
                }
                event = xmlPullParser.next();
            }
            LogUtil.d(TAG, "mFuncMessage = " + mFuncMessage.toString());
        } catch (XmlPullParserException e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        } catch (Exception e){
            LogUtil.e(TAG, e.getMessage());
            return null;
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {

            }
        }

        // The same static object is returned every time, so a caller holding an earlier result
        // sees later parses.
        return mFuncMessage;
    }
}
