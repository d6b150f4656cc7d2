/*
 * Maps Android permission names to this app's permission group keys, and maps each group key to
 * the list of app-op codes it controls; it also builds a group object for each key. Both static
 * tables are filled once in the static initializer. findGroupKey reads the permission table and
 * adds a sibling key for a few groups. createPermissionGroup turns each key into a concrete
 * subclass, and initializePermissionGroup combines the two to fill a caller-owned map of key to
 * group with PermissionItem entries. getOpCodesByKey and opToPermissionKey read the op-code table
 * in both directions.
 */
package com.lenovo.xuipermissionmanager.model;

import android.Manifest;
import android.util.ArrayMap;

import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.ZuiOpsWrapper;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BasePermissionGroup {
    /**
     * Group key to the op codes that group covers, filled only by the static initializer. It must
     * stay declared above the static block: static fields and blocks run in text order, and the
     * block would otherwise find this field still null.
     */
    private static final ArrayMap<String, List<Integer>> PERMISSIONTOOPCODESMAP = new ArrayMap<>();
    private static final String TAG = "ZuiOps::BasePermissionGroup";

    /**
     * Named mode values. They are not contiguous (ASK jumps to 10), so compare against the
     * constants and never test a numeric range.
     */
    public static final int MODE_STATE_INVALID = -1;
    public static final int MODE_STATE_ALLOW = 0;
    public static final int MODE_STATE_DENY = 1;
    public static final int MODE_STATE_ERRORED = 2;
    public static final int MODE_STATE_DEFAULT = 3;
    public static final int MODE_STATE_FOREGROUND = 4;
    public static final int MODE_STATE_ASK = 10;

    /**
     * Choice-mode ids. The number follows neither the option count nor the order listed:
     * LOCATION_TWO_CHOICES is 3 and LOCATION_THREE_CHOICES is 4, so match on the constant, not on
     * arithmetic.
     */
    public static final int DIALOG_SELECTION_MODE_NORMAL_TWO_CHOICES = 1;
    public static final int DIALOG_SELECTION_MODE_NORMAL_THREE_CHOICES = 2;
    public static final int DIALOG_SELECTION_MODE_LOCATION_THREE_CHOICES = 4;
    public static final int DIALOG_SELECTION_MODE_LOCATION_TWO_CHOICES = 3;
    public static final int DIALOG_SELECTION_MODE_NORMAL_THREE2_CHOICES = 6;
    public static final int DIALOG_SELECTION_MODE_LOCATION_FOUR_CHOICES = 5;

    /**
     * 权限组代码
     */
    public static final class PermissionGroup {
        /**
         * Group key strings. Every one except BLUETOOTH_CONNECT and BLUETOOTH_SCAN keys the
         * op-code table, and several are also case labels in createPermissionGroup, so changing a
         * value must stay consistent with both.
         */
        public static final String SEND_SMS = "send_sms";
        public static final String CALL_PHONE = "call";
        public static final String READ_CONTACT = "access_contacts";
        public static final String ADD_DELETE_CONTACT = "write_contacts";
        public static final String READ_SMS = "access_sms";
        public static final String READ_MMS = "access_mms";
        public static final String ADD_DELETE_SMS = "write_sms";
        public static final String ADD_DELETE_MMS = "write_mms";
        public static final String SEND_MMS = "send_mms";
        public static final String LOCATION = "location";
        public static final String CALENDAR = "access_calendar";
        public static final String READ_CALL_LOG = "access_call_log";
        public static final String ADD_DELETE_CALL_LOG = "write_call_log";
        public static final String ACCESS_DEVICE_INFO = "device_info";
        public static final String CAMERA = "camera";
        public static final String RECORD_AUDIO = "record_audio";
        public static final String FLOAT_WINDOW = "floating_window";
        public static final String APP_BOOTUP = "boot_start_up";
        public static final String CHANGE_SYSTEM_SETTING = "write_settings";
        public static final String WLAN_SWITCH = "wifi";
        public static final String BLUETOOTH_SWITCH = "bluetooth_change";
        public static final String ADD_SHORTCUT = "create_shortcut";
        public static final String READ_ACCOUNT = "get_accounts";
        public static final String ACCESS_SENSOR = "body_sensors";
        public static final String ACCESS_SPORTS_DATA = "sports_data";
        public static final String STORAGE = "external_storage";
        public static final String READ_PHONE_NUMBER = "get_phone_number";
        public static final String ACCESS_MEDIA_VISUAL = "read_media_visual";
        public static final String ACCESS_MEDIA_AURAL = "read_media_aural";
        public static final String ACCESS_NEARBY_DEVICES = "nearby_devices";
        public static final String BLUETOOTH_CONNECT = "bluetooth_connect";
        public static final String BLUETOOTH_SCAN = "bluetooth_scan";

        /**
         * Construction always throws, so this class only holds the static key constants above.
         */
        public PermissionGroup() {
            throw new RuntimeException("Stub!");
        }
    }

    /**
     * Returns the stored list itself, or null for a key with no entry, such as BLUETOOTH_SCAN.
     * Because it is the table's own instance, a caller that modifies it changes what every later
     * lookup sees.
     */
    public static List<Integer> getOpCodesByKey(String groupKey) {
        return PERMISSIONTOOPCODESMAP.get(groupKey);
    }

    /**
     * Reverse lookup by a linear scan over every key and every code, returning the first key whose
     * list holds the code. A code listed under two keys, such as 90 under both STORAGE and
     * ACCESS_MEDIA_VISUAL, yields whichever key the ArrayMap visits first, and that follows its
     * hash order, not the order of the puts.
     */
    public static String opToPermissionKey(int opCode) {
        for (String key : PERMISSIONTOOPCODESMAP.keySet()) {
            for (Integer value : PERMISSIONTOOPCODESMAP.get(key)) {
                // The Integer is unboxed for this comparison, so codes are compared by value and
                // not by object identity.
                if (value == opCode) {
                    return key;
                }
            }
        }
        // No group lists the code, for example any code that the static block never adds.
        return null;
    }

    /**
     * Permission name to group key, read only by findGroupKey. Many permissions can share one key,
     * but each permission holds a single key, because a later put for the same name replaces the
     * earlier one.
     */
    private static final ArrayMap<String, String> PERMISSIONSTOGROUPMAP = new ArrayMap<>();

    static {
        // Each block below builds one key's code list and then registers the permissions that
        // resolve to that key. Literal codes and ZuiOpsWrapper constants are mixed in the same
        // lists.
        ArrayList<Integer> codelist1 = new ArrayList<>();
        codelist1.add(20);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.SEND_SMS, codelist1);
        // findGroupKey also pairs this key with SEND_MMS, so a SEND_SMS request reaches both
        // groups.
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.SEND_SMS, PermissionGroup.SEND_SMS);

        ArrayList<Integer> codelist2 = new ArrayList<>();
        codelist2.add(13);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.CALL_PHONE, codelist2);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.CALL_PHONE, PermissionGroup.CALL_PHONE);

        ArrayList<Integer> codelist3 = new ArrayList<>();
        codelist3.add(4);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.READ_CONTACT, codelist3);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.READ_CONTACTS, PermissionGroup.READ_CONTACT);

        ArrayList<Integer> codelist4 = new ArrayList<>();
        codelist4.add(5);
        codelist4.add(ZuiOpsWrapper.OP_DELETE_CONTACTS);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.ADD_DELETE_CONTACT, codelist4);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.WRITE_CONTACTS, PermissionGroup.ADD_DELETE_CONTACT);

        ArrayList<Integer> codelist5 = new ArrayList<>();
        codelist5.add(6);
        codelist5.add(54);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.READ_CALL_LOG, codelist5);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.READ_CALL_LOG, PermissionGroup.READ_CALL_LOG);
        // PROCESS_OUTGOING_CALLS joins the call-log read group and so resolves to the same codes 6
        // and 54 as READ_CALL_LOG.
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.PROCESS_OUTGOING_CALLS, PermissionGroup.READ_CALL_LOG);

        ArrayList<Integer> codelist6 = new ArrayList<>();
        codelist6.add(7);
        codelist6.add(ZuiOpsWrapper.OP_DELETE_CALL_LOG);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.ADD_DELETE_CALL_LOG, codelist6);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.WRITE_CALL_LOG, PermissionGroup.ADD_DELETE_CALL_LOG);

        ArrayList<Integer> codelist7 = new ArrayList<>();
        codelist7.add(21);
        codelist7.add(14);
        codelist7.add(16);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.READ_SMS, codelist7);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.READ_SMS, PermissionGroup.READ_SMS);

        ArrayList<Integer> codelist8 = new ArrayList<>();
        codelist8.add(22);
        codelist8.add(15);
        codelist8.add(ZuiOpsWrapper.OP_DELETE_SMS);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.ADD_DELETE_SMS, codelist8);
        // The write-SMS permission is registered by its literal name instead of a Manifest
        // constant.
        PERMISSIONSTOGROUPMAP.put("android.permission.WRITE_SMS", PermissionGroup.ADD_DELETE_SMS);

        // The three MMS keys receive op codes but no permission entry, so findGroupKey never
        // returns them as the mapped key. They appear only as the siblings it appends for the SMS
        // keys.
        ArrayList<Integer> codelist9 = new ArrayList<>();
        codelist9.add(ZuiOpsWrapper.OP_READ_MMS);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.READ_MMS, codelist9);

        ArrayList<Integer> codelist10 = new ArrayList<>();
        codelist10.add(ZuiOpsWrapper.OP_WRITE_MMS);
        codelist10.add(ZuiOpsWrapper.OP_DELETE_MMS);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.ADD_DELETE_MMS, codelist10);

        ArrayList<Integer> codelist11 = new ArrayList<>();
        codelist11.add(ZuiOpsWrapper.OP_SEND_MMS);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.SEND_MMS, codelist11);

        ArrayList<Integer> codelist12 = new ArrayList<>();
        codelist12.add(21);
        codelist12.add(14);
        codelist12.add(16);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.READ_SMS, codelist12);
        // RECEIVE_SMS resolves to the same READ_SMS group as READ_SMS does, and through
        // findGroupKey to READ_MMS as well.
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.RECEIVE_SMS, PermissionGroup.READ_SMS);

        ArrayList<Integer> codelist13 = new ArrayList<>();
        codelist13.add(0);
        codelist13.add(1);
        codelist13.add(2);
        codelist13.add(10);
        codelist13.add(12);
        codelist13.add(41);
        codelist13.add(42);
        // Location covers seven codes. COARSE, FINE, BACKGROUND and the Wi-Fi state permission
        // registered next all resolve to this one group.
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.LOCATION, codelist13);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.ACCESS_COARSE_LOCATION, PermissionGroup.LOCATION);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.ACCESS_FINE_LOCATION, PermissionGroup.LOCATION);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, PermissionGroup.LOCATION);
        // ACCESS_WIFI_STATE is grouped under LOCATION, so a request for it creates or joins the
        // location group, not a Wi-Fi one.
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.ACCESS_WIFI_STATE, PermissionGroup.LOCATION);

        ArrayList<Integer> codelist14 = new ArrayList<>();
        codelist14.add(8);
        codelist14.add(9);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.CALENDAR, codelist14);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.READ_CALENDAR, PermissionGroup.CALENDAR);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.WRITE_CALENDAR, PermissionGroup.CALENDAR);

        ArrayList<Integer> codelist15 = new ArrayList<>();
        codelist15.add(ZuiOpsWrapper.OP_GET_DEVICE_INFO);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.ACCESS_DEVICE_INFO, codelist15);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.READ_PHONE_STATE, PermissionGroup.ACCESS_DEVICE_INFO);

        ArrayList<Integer> codelist16 = new ArrayList<>();
        codelist16.add(26);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.CAMERA, codelist16);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.CAMERA, PermissionGroup.CAMERA);

        ArrayList<Integer> codelist17 = new ArrayList<>();
        codelist17.add(27);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.RECORD_AUDIO, codelist17);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.RECORD_AUDIO, PermissionGroup.RECORD_AUDIO);

        ArrayList<Integer> codelist19 = new ArrayList<>();
        codelist19.add(ZuiOpsWrapper.OP_CHANGE_WIFI_STATE);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.WLAN_SWITCH, codelist19);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.CHANGE_WIFI_STATE, PermissionGroup.WLAN_SWITCH);

        ArrayList<Integer> codelist20 = new ArrayList<>();
        codelist20.add(23);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.CHANGE_SYSTEM_SETTING, codelist20);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.WRITE_SETTINGS, PermissionGroup.CHANGE_SYSTEM_SETTING);

        ArrayList<Integer> codelist21 = new ArrayList<>();
        codelist21.add(ZuiOpsWrapper.OP_BLUETOOTH);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.BLUETOOTH_SWITCH, codelist21);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.BLUETOOTH, PermissionGroup.BLUETOOTH_SWITCH);

        ArrayList<Integer> codelist22 = new ArrayList<>();
        codelist22.add(24);
        // The keyguard-window op joins the floating-window list only when this flag is on. With
        // the flag off, the group holds code 24 alone.
        if (ZuiOpsWrapper.KEYGUARD_WINDOW_ENABLED) {
            codelist22.add(ZuiOpsWrapper.OP_KEYGUARD_WINDOW);
        }
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.FLOAT_WINDOW, codelist22);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.SYSTEM_ALERT_WINDOW, PermissionGroup.FLOAT_WINDOW);

        ArrayList<Integer> codelist23 = new ArrayList<>();
        codelist23.add(ZuiOpsWrapper.OP_BOOT_COMPLETED);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.APP_BOOTUP, codelist23);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.RECEIVE_BOOT_COMPLETED, PermissionGroup.APP_BOOTUP);

        ArrayList<Integer> codelist24 = new ArrayList<>();
        codelist24.add(ZuiOpsWrapper.OP_CREATE_SHORTCUT);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.ADD_SHORTCUT, codelist24);
        // The launcher shortcut permission is registered by its literal name, as it has no
        // Manifest constant here.
        PERMISSIONSTOGROUPMAP.put("com.android.launcher.permission.INSTALL_SHORTCUT", PermissionGroup.ADD_SHORTCUT);

        ArrayList<Integer> codelist25 = new ArrayList<>();
        codelist25.add(62);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.READ_ACCOUNT, codelist25);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.GET_ACCOUNTS, PermissionGroup.READ_ACCOUNT);


        ArrayList<Integer> codelist26 = new ArrayList<>();
        codelist26.add(56);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.ACCESS_SENSOR, codelist26);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.BODY_SENSORS, PermissionGroup.ACCESS_SENSOR);

        ArrayList<Integer> codelist27 = new ArrayList<>();
        codelist27.add(79);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.ACCESS_SPORTS_DATA, codelist27);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.ACTIVITY_RECOGNITION, PermissionGroup.ACCESS_SPORTS_DATA);

        ArrayList<Integer> codelist28 = new ArrayList<>();
        codelist28.add(59);
        codelist28.add(60);
        codelist28.add(90);
        // Code 90 is also in the ACCESS_MEDIA_VISUAL list, which makes opToPermissionKey(90)
        // depend on map order.
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.STORAGE, codelist28);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionGroup.STORAGE);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionGroup.STORAGE);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.ACCESS_MEDIA_LOCATION, PermissionGroup.STORAGE);

        ArrayList<Integer> codelist29 = new ArrayList<>();
        codelist29.add(ZuiOpsWrapper.OP_GET_PHONE_NUMBER);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.READ_PHONE_NUMBER, codelist29);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.READ_PHONE_NUMBERS, PermissionGroup.READ_PHONE_NUMBER);

        // The group key itself is registered as a permission name, so
        // findGroupKey("boot_start_up") resolves just as RECEIVE_BOOT_COMPLETED does.
        PERMISSIONSTOGROUPMAP.put(PermissionGroup.APP_BOOTUP, PermissionGroup.APP_BOOTUP);

        ArrayList<Integer> codelist30 = new ArrayList<>();
        codelist30.add(81);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.ACCESS_MEDIA_AURAL, codelist30);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.READ_MEDIA_AUDIO, PermissionGroup.ACCESS_MEDIA_AURAL);

        ArrayList<Integer> codelist31 = new ArrayList<>();
        codelist31.add(85);
        codelist31.add(83);
        codelist31.add(90);
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.ACCESS_MEDIA_VISUAL, codelist31);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.READ_MEDIA_IMAGES, PermissionGroup.ACCESS_MEDIA_VISUAL);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.READ_MEDIA_VIDEO, PermissionGroup.ACCESS_MEDIA_VISUAL);
        // This later put takes the place of the STORAGE mapping made for ACCESS_MEDIA_LOCATION
        // above, so that permission now resolves to ACCESS_MEDIA_VISUAL.
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.ACCESS_MEDIA_LOCATION, PermissionGroup.ACCESS_MEDIA_VISUAL);

        ArrayList<Integer> codelist32 = new ArrayList<>();
        codelist32.add(114);
        codelist32.add(77);
        codelist32.add(111);
        codelist32.add(112);
        codelist32.add(116);
        // Five permissions share this nearby-devices group. The BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT permissions resolve here, not to the like-named keys in
        // PermissionGroup.
        PERMISSIONTOOPCODESMAP.put(PermissionGroup.ACCESS_NEARBY_DEVICES, codelist32);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.BLUETOOTH_ADVERTISE, PermissionGroup.ACCESS_NEARBY_DEVICES);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.BLUETOOTH_SCAN, PermissionGroup.ACCESS_NEARBY_DEVICES);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.BLUETOOTH_CONNECT, PermissionGroup.ACCESS_NEARBY_DEVICES);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.UWB_RANGING, PermissionGroup.ACCESS_NEARBY_DEVICES);
        PERMISSIONSTOGROUPMAP.put(Manifest.permission.NEARBY_WIFI_DEVICES, PermissionGroup.ACCESS_NEARBY_DEVICES);
    }

    /**
     * 权限名称到权限组
     * READ_SMS 和 READ_MMS共享一个开关，这里为特殊情况做的特殊处理
     * 这里的groupKey指的是权限项(PermissionItem)对应的groupKey
     */

    public static ArrayList<String> findGroupKey(String permission) {
        // An unknown permission returns null rather than an empty list, so callers must null-check
        // the result, as initializePermissionGroup does.
        if (PERMISSIONSTOGROUPMAP.get(permission) == null) {
            LogUtil.d(TAG, "There is no Group key for Permission: " + permission);
            return null;
        }

        // The list holds one or two keys, and the first is always the mapped key.
        ArrayList<String> list = new ArrayList<>();
        String groupKey = PERMISSIONSTOGROUPMAP.get(permission);
        list.add(groupKey);
        LogUtil.d(TAG, "Find Group Key: " + groupKey + " Permission: " + permission);

        // Appends the paired key: SEND_SMS gains SEND_MMS, READ_SMS gains READ_MMS, ADD_DELETE_SMS
        // gains ADD_DELETE_MMS, and ACCESS_DEVICE_INFO gains READ_PHONE_NUMBER. For example,
        // READ_SMS or RECEIVE_SMS yields ["access_sms", "access_mms"], and CAMERA yields
        // ["camera"] alone.
        if (PermissionGroup.SEND_SMS.equals(groupKey)) {
            list.add(PermissionGroup.SEND_MMS);
        } else if (PermissionGroup.READ_SMS.equals(groupKey)) {
            list.add(PermissionGroup.READ_MMS);
        } else if (PermissionGroup.ADD_DELETE_SMS.equals(groupKey)) {
            list.add(PermissionGroup.ADD_DELETE_MMS);
        } else if (PermissionGroup.ACCESS_DEVICE_INFO.equals(groupKey)) {
            list.add(PermissionGroup.READ_PHONE_NUMBER);
        }
        return list;
    }

    /**
     * Chooses the concrete class by key and passes that key to its constructor. Any key without a
     * case, such as CAMERA or CALL_PHONE, falls through to NormalPermissiongGroup. A null key
     * makes the string switch throw NullPointerException.
     */
    public static BasePermissionGroup createPermissionGroup(String groupKey) {
        switch(groupKey) {
            case PermissionGroup.SEND_SMS:
                return new SendSMSPermissionGroup(groupKey);
            case PermissionGroup.SEND_MMS:
                return new SendMMSPermissionGroup(groupKey);
            case PermissionGroup.READ_SMS:
                return new ReadSMSPermissionGroup(groupKey);
            case PermissionGroup.READ_MMS:
                return new ReadMMSPermissionGroup(groupKey);
            case PermissionGroup.ADD_DELETE_SMS:
                return new WriteSMSPermissionGroup(groupKey);
            case PermissionGroup.LOCATION:
                return new LocationPermissionGroup(groupKey);
            case PermissionGroup.CALENDAR:
                return new CalendarAccessPermissionGroup(groupKey);
            case PermissionGroup.READ_CALL_LOG:
                return new ReadCallLogPermissionGroup(groupKey);
            case PermissionGroup.FLOAT_WINDOW:
                return new FloatWindowPermissionGroup(groupKey);
            case PermissionGroup.APP_BOOTUP:
                return new AppBootUPPermissionGroup(groupKey);
            case PermissionGroup.STORAGE:
                return new ExternalStoragePermissionGroup(groupKey);
            case PermissionGroup.CHANGE_SYSTEM_SETTING:
                return new WriteSettingsPermissionGroup(groupKey);
            case PermissionGroup.READ_PHONE_NUMBER:
                return new ReadPhoneNumberPermissionGroup(groupKey);
            case PermissionGroup.ACCESS_MEDIA_VISUAL:
                return new ReadMediaVisualPermissionGroup(groupKey);
            case PermissionGroup.ACCESS_MEDIA_AURAL:
                return new ReadMediaAudioPermissionGroup(groupKey);
            case PermissionGroup.ACCESS_NEARBY_DEVICES:
                return new NearByDevicesPermissionGroup(groupKey);
            default:
                return new NormalPermissiongGroup(groupKey);
        }
    }

    /**
     * Adds one PermissionItem for the permission to each group in its key list, creating any
     * missing group through createPermissionGroup first. The caller owns the map and keeps it
     * across calls, so calling this once per requested permission builds up the items per group.
     * Example: READ_SMS and then RECEIVE_SMS both land in access_sms and access_mms, and each of
     * those groups ends with two items, one per permission.
     */
    public static void initializePermissionGroup(Map<String, BasePermissionGroup> permissionGroupHashMap, String permission) {
        LogUtil.d(TAG, "enter into initializePermissionGroup permission = " + permission);
        ArrayList<String> groupKeyList = findGroupKey(permission);
        // An unmapped permission only logs and leaves the map unchanged.
        if(groupKeyList == null) {
            LogUtil.d(TAG, "There is no groupkey for permission: " + permission);
            return;
        }

        for (String groupKey : groupKeyList) {
            LogUtil.d(TAG, "Groupkey to add:  " + groupKey);
            if (!permissionGroupHashMap.containsKey(groupKey)) {
                BasePermissionGroup group = BasePermissionGroup.createPermissionGroup(groupKey);
                // Each group gets its own new PermissionItem, so sibling groups never share one
                // item instance.
                group.addPermission(new PermissionItem(permission));
                permissionGroupHashMap.put(groupKey, group);
            } else {
                permissionGroupHashMap.get(groupKey).addPermission(new PermissionItem(permission));
            }
        }
        LogUtil.d(TAG, "leave initializePermissionGroup permission = " + permission);
    }

    /**
     * Creates a fresh group, adding no item to it here, and puts it without checking the map. Any
     * group already stored under that key, along with its items, is replaced.
     */
    public static void addPermissionGroup(Map<String, BasePermissionGroup> permissionGroupHashMap, String groupKey) {
        BasePermissionGroup group = BasePermissionGroup.createPermissionGroup(groupKey);
        permissionGroupHashMap.put(groupKey, group);
    }

    /**
     * Operations that every concrete group returned by createPermissionGroup must implement.
     * Within this class, only addPermission is called, from initializePermissionGroup.
     */
    public abstract void setToDefaultMode(AppPermissionGroupInfo groupInfo, Utils utils);
    public abstract String getGroupKey();
    public abstract void updatePermissionStatus(AppPermissionGroupInfo groupInfo, Utils utils, String targetKey);
    public abstract void checkPermissionStatus(AppPermissionGroupInfo groupInfo, Utils utils, String targetKey);
    // 同步当前权限组的模式
    public abstract void syncCurrentGroupModeStatus(AppPermissionGroupInfo groupInfo, Utils utils);
    // 为兄弟项同步当前权限组的模式
    public abstract void syncCurrentGroupModeStatusForSiblings(Set<Integer> siblings, String fromKey, Utils utils);
    // 获取当前权限的模式
    public abstract void fetchCurrentGroupModeStatus(AppPermissionGroupInfo groupInfo, Utils utils);
    // 获取当前权限组的模式
    public abstract int getCurrentGroupStatus();
    // 设置当前权限组的模式
    public abstract void setCurrentGroupStatus(int mode);
    // 获取对话框中选中的选项下标
    public abstract int currentDialogSelectionIndex();
    // 接收权限组需要交互的opCode集合
    public abstract void setPermissionGroupCodeSet(List<Integer> codeSet);
    // 获取对话框选项模式
    public abstract int getDialogChoicesMode();
    // 添加组内的权限项
    public abstract void addPermission(PermissionItem item);

    // OTA 配置下来之后的同步
    public abstract void syncOtaPermissionStatus(AppPermissionGroupInfo groupInfo, Utils utils);
}
