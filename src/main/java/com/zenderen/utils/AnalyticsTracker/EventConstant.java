/*
 * Shared string constants, implicitly public static final as interface fields, that serve as keys
 * and event names for analytics rows. EventTrackerManager uses EVENT as the key for an event's
 * name and writes the same text as TIMESTAMP when stamping time. Most constants hold their own
 * field name in lower case, and the code constants hold their exact field name.
 */
package com.zenderen.utils.AnalyticsTracker;

public interface EventConstant {

    /**
     * EventTrackerManager stores each event name under this key in the ContentValues row it
     * inserts. Changing the text changes the column every event name is written to.
     */
    String EVENT  = "Event";

    String HW1  = "hw1";
    String CLASS1  = "class1";
    String CLASS2  = "class2";


    String DURATION = "duration";
    String SECURITY_WIDGET = "security_widget";

    String CLASS3  = "class3";
    String WIDGET_NAME = "widget_name";


    String CLASS4  = "class4";
    String ACT = "act";
    String CLOUD = "cloud";
    String STATUS = "status";
    String COUNT = "count";
    String RES1 = "res1";
    String HW2  = "hw2";
    String CLASS5  = "class5";

    String SORT   = "sort";
    String PKG = "pkg";
    String RES2  = "res2";
    String RES3  = "res3";
    String HW3  = "hw3";

    /**
     * Matches the literal key that sendDataInner checks before stamping the current time in
     * milliseconds. An argument with this key keeps its own value instead.
     */
    String TIMESTAMP  = "timestamp";
    String CLASS6  = "class6";
    String SIZE  = "size";
    String TYPE  = "type";

    String ID = "id";
    String CONTENT = "content";


    /**
     * Each code's value is spelled exactly like its field name. A caller that matches on the text
     * and one that uses the field therefore agree only while both are changed together.
     */
    String ZSC101  = "ZSC101";
    String ZSC102  = "ZSC102";
    String ZSC103  = "ZSC103";
    String ZSC104  = "ZSC104";
    String ZSC105  = "ZSC105";
    String ZSC106  = "ZSC106";
    String ZSC107  = "ZSC107";
    String ZSC108  = "ZSC108";
    String ZSC109  = "ZSC109";
    String ZSC110  = "ZSC110";
    String ZSC111  = "ZSC111";
    String ZSC112  = "ZSC112";
    String ZSC113  = "ZSC113";
    String ZSC114  = "ZSC114";
    String ZSC115  = "ZSC115";
    String ZSC116  = "ZSC116";
    String ZSC117  = "ZSC117";
    String ZSC118  = "ZSC118";
    String ZSC119  = "ZSC119";
    String ZSC120  = "ZSC120";
    String ZSC121  = "ZSC121";
    String ZSC122  = "ZSC122";
    String ZSC123  = "ZSC123";
    String ZSC124  = "ZSC124";
    String ZSC125  = "ZSC125";
    String ZSC126  = "ZSC126";
    String ZSC127  = "ZSC127";
    String ZSC128  = "ZSC128";
    String ZSC129  = "ZSC129";
    String ZSC130  = "ZSC130";
    String ZSC131  = "ZSC131";
    String ZSC132  = "ZSC132";
    String ZSC133  = "ZSC133";
    String ZSC134  = "ZSC134";
    String ZSC135  = "ZSC135";
    String ZSC136  = "ZSC136";
    String ZSC137  = "ZSC137";
    String ZSC138  = "ZSC138";
    String ZSC139  = "ZSC139";
    String ZSC140  = "ZSC140";
    String ZSC141  = "ZSC141";
    String ZSC142  = "ZSC142";
    String ZSC143  = "ZSC143";
    String ZSC144  = "ZSC144";
    String ZSC145  = "ZSC145";
    String ZSC146  = "ZSC146";
    String ZSC147  = "ZSC147";
    String ZSC148  = "ZSC148";
    String ZSC149  = "ZSC149";
    String ZSC150  = "ZSC150";
    String ZSC151  = "ZSC151";
    String ZSC152  = "ZSC152";
    String ZSC153  = "ZSC153";
    String ZSC154  = "ZSC154";
    String ZSC155  = "ZSC155";
    String ZSC156  = "ZSC156";
    String ZSC157  = "ZSC157";
    String ZSC158  = "ZSC158";
    String ZSC159  = "ZSC159";
    String ZSC160  = "ZSC160";
    String ZSC161  = "ZSC161";
    String ZSC162  = "ZSC162";
    String ZSC163  = "ZSC163";
    String ZSC164  = "ZSC164";
    String ZSC165  = "ZSC165";

    String ZSC166  = "ZSC166";
    String ZSC167  = "ZSC167";

    /**
     * These codes use mixed prefixes and numbers that are not in sequence, so no value can be
     * derived from another. Each must be written out in full.
     */
    String ZAS179  = "ZAS179";
    String ZAS280  = "ZAS280";
    String ZGL119  = "ZGL119";
    String ZMN106  = "ZMN106";
    String ZAS182  = "ZAS182";
    String ZAS183  = "ZAS183";
    String ZAS184  = "ZAS184";
    String ZAS185  = "ZAS185";
    String ZAS275  = "ZAS275";

}
