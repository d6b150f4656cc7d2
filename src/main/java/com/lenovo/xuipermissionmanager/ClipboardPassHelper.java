package com.lenovo.xuipermissionmanager;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decides whether clipboard content from a listed package passes, applying a content rule chosen
 * by package.
 */
public class ClipboardPassHelper {
    /**
     * Set on each clipboardIsPass call; isPkg and jingRule read it, so they depend on that call
     * having run first.
     */
    private static Context mContext;
    public static boolean clipboardIsPass(Context context, String packageName, String content) {
        mContext = context;
        String[] strings = context.getResources().getStringArray(R.array.clipboard_pass_pkgs);
        if(!isPkg(packageName)) {
            return false;
        }
        // Entries 8 and 7 of clipboard_pass_pkgs select the jing and tikTok rules. The array needs
        // at least nine entries in that order; every other listed package uses aliContentRule.
        if(packageName.equals(strings[8])){
            return jingRule(content);
        } else if(packageName.equals(strings[7])){
            return tikTokRule(content);
        } else {
            return aliContentRule(content);
        }
    }
    private static boolean isPkg(String packageName) {
        if(TextUtils.isEmpty(packageName)) {
            return false;
        }
        String[] strings = mContext.getResources().getStringArray(R.array.clipboard_pass_pkgs);
        for(String string:strings) {
            if(packageName.equals(string)) {
                return true;
            }
        }
        return false;
    }
    private static boolean aliContentRule(String content){
        Pattern pattern = Pattern.compile(".*(我分享给你了一个淘宝特价版商品，快来看看吧|粉丝福利购|https://m.tb.cn/).*");
        Matcher matcher = pattern.matcher(content);
        // Empty content does not pass. Content starting with a digit must match the
        // pattern above; any other content must contain the second phrase.
        return (isNumberBegin(content) && matcher.matches()) || (!isNumberBegin(content) && content.matches(".*长按复制这条信息打开【手淘】可领券并下单.*"));
    }
    private static boolean tikTokRule(String content){
        if(isNumberBegin(content)) {
            if(content.matches(".*Dou.*")){
                String subContent = getSpecificStr(content);
                // Passes when the first two characters of the extracted segment equal its last
                // two, e.g. "ab123ab". Fails if the segment is shorter than two characters.
                if(subContent.length() >= 2 && subContent.substring(0,2).equals(subContent.substring(subContent.length() - 2))){
                    return true;
                }
            }
        }
        return false;
    }
    private static String getSpecificStr(String content){
        // Drops everything up to and including the first full-width "；", trims, and keeps at most
        // 15 characters. Content without "；" yields an empty string.
        if(content.indexOf("；") < 0){
            return "";
        }
        content = content.substring(content.substring(0,content.indexOf("；")).length() + 1).trim();
        if(content.length() > 15){
            content = content.substring(0,15);
        }
        return content;
    }
    private static boolean jingRule(String content){
        String[] strings = mContext.getResources().getStringArray(R.array.clipboard_jing_url);
        for(String string:strings) {
            if(content.contains(string)) {
                return true;
            }
        }
        return false;
    }
    private static boolean isNumberBegin(String content) {
        // Applied to a single character, this matches only an ASCII digit.
        Pattern pattern = Pattern.compile("[0-9]*");
        if(TextUtils.isEmpty(content)) {
            return false;
        }
        if(pattern.matcher(content.charAt(0) + "").matches()) {
            return true;
        }
        return false;
    }
}
