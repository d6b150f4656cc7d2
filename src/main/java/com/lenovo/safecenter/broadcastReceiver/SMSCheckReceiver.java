/*
 * Receives incoming SMS broadcasts and decides whether the app takes each message or lets normal
 * delivery continue. It first re-broadcasts a copy as a calibration intent, then decodes the PDUs
 * into a sender and body, and offers the message to four handlers loaded by reflection in a fixed
 * order: anti-theft, personal protection, private space and anti-spam. The first handler that
 * returns true stops delivery, by result code -101 for the special action or by aborting the
 * broadcast otherwise. If no handler claims the message and the guest-mode setting is 1, the
 * receiver stops delivery itself and writes the message into the SMS provider. The sender, body
 * and special-action flag are fields that one onReceive call fills and reads across these helpers.
 */
package com.lenovo.safecenter.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsMessage;

import com.lenovo.safecenter.utils.ReflectUtils;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SMSCheckReceiver extends BroadcastReceiver {

    private static final String TAG = "SMSCheckReceiver";
    /**
     * Concatenated body of all PDUs of the current message, set in onReceive from getSMSBody.
     */
    private String content = null;
    /**
     * Overwritten by getSMSBody for each decoded PDU, so the last decoded part decides the sender.
     */
    private String sender = "";

    public static final String CALIBRATION_SMS_RECEIVED = "android.provider.Telephony.CALIBRATION_SMS_RECEIVED";
    /**
     * Chooses how delivery is stopped: true means setting result code -101, false means aborting
     * the broadcast.
     */
    private boolean mIsLenovoSmsBroadcast = false;
    private static final String LENOVO_SPECIAL_SMS_BROADCAST = "android.provider.Telephony.ZENDEREN_SMS_RECEIVED";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Any host package other than this one returns at once, before anything is forwarded.
        if(!context.getPackageName().equals("com.syteza.safecenter")){
            return;
        }

        // Runs before every check, so calibration listeners see each SMS, including ones a handler
        // later blocks.
        sendToTrafficCalibrationParser(context, intent);

        // Reset on every call because the field keeps its value from the previous message.
        mIsLenovoSmsBroadcast = false;

        if (LENOVO_SPECIAL_SMS_BROADCAST.equals(intent.getAction())) {
            mIsLenovoSmsBroadcast = true;
        }

        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return;
        }
        Object[] tps = null;
        // The extra may be a single byte[] or an array of PDUs; a single one is wrapped in a
        // one-element array so the decode loop treats both alike, and any other type fails the
        // cast, leaves tps null and ends the call.
        Object pdus = bundle.get("pdus");
        try {
            if (pdus instanceof byte[]) {
                tps = new Object[] { (byte[]) pdus };
            } else {
                tps = (Object[]) pdus;
            }
        } catch (Exception e) {

        }

        if (null == tps) {
            return;
        }
        // Also sets sender as a side effect, so sender is only valid after this call.
        content = getSMSBody(intent, tps);
        if (null == sender) {
            return;
        }

        // If the anti-theft check takes longer than 3500 ms, for example 4000 ms, the remaining
        // checks and the guest-mode write are skipped and the message goes on normally.
        long t = System.currentTimeMillis();
        if (isAntiTheftSms(context, sender, content, intent)) {
            if (mIsLenovoSmsBroadcast) {
                // For the special action the message is marked as taken by result code -101; other
                // actions are ordered broadcasts that are aborted. The same choice repeats for
                // each handler below.
                setResultCode(-101);
            } else {
                this.abortBroadcast();
            }
            return;
        }

        if (System.currentTimeMillis() - t > 3500) {
            return;
        }

        // Order matters: the first handler returning true wins and later handlers are never asked.
        if (isPersonalProtectionSms(context, intent)) {
            if (mIsLenovoSmsBroadcast) {
                setResultCode(-101);
            } else {
                this.abortBroadcast();
            }
            return;
        }

        if (isPrivateSpaceSms(context, intent)) {
            if (mIsLenovoSmsBroadcast) {
                setResultCode(-101);
            } else {
                this.abortBroadcast();
            }
            return;
        }

        if (isAntiSpamSms(context, intent)) {
            if (mIsLenovoSmsBroadcast) {
                setResultCode(-101);
            } else {
                this.abortBroadcast();
            }
            return;
        }

        // Reached only when no handler claimed the message.
        recoveryToInbox(context, sender, content);

    }
    /**
     * Creates a fresh handler instance with its no-argument constructor on each call and invokes
     * its onSmsReceive(Context, Intent); any failure, including a missing class or a null result
     * that cannot be unboxed, is logged and treated as false so the next check still runs.
     */
    private boolean isPrivateSpaceSms(Context context, Intent intent) {
        try {
            Class<?> clazz = Class.forName("com.lenovo.safecenter.safemode.receiver.SmsReceiver");
            if (clazz == null) {
                return false;
            }

            Object obj = clazz.newInstance();
            Method m = clazz.getMethod("onSmsReceive", Context.class, Intent.class);
            if (m != null) {
                return ((Boolean) m.invoke(obj, context, intent)).booleanValue();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Unlike the other checks this invokes a static method with a null target and also passes the
     * decoded sender and body; failures are logged and read as false.
     */
    private boolean isAntiTheftSms(Context context, String sender, String content, Intent intent) {
        try {
            Class<?> clazz = Class.forName("com.lenovo.safecenter.antitheft.external.AntiTheftManager");
            if (clazz == null) {
                return false;
            }

            Method m = clazz
                    .getMethod("isAntiTheftMessage", Context.class, String.class, String.class, Intent.class);
            if (m != null) {
                return ((Boolean) m.invoke(null, context, sender, content, intent)).booleanValue();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Same pattern as isPrivateSpaceSms with a different handler class.
     */
    private boolean isPersonalProtectionSms(Context context, Intent intent) {
        try {
            Class<?> clazz = Class.forName("com.lenovo.safecenter.personalprotection.receivers.SmsReceiver");
            if (clazz == null) {
                return false;
            }

            Object obj = clazz.newInstance();
            Method m = clazz.getMethod("onSmsReceive", Context.class, Intent.class);
            if (m != null) {
                return ((Boolean) m.invoke(obj, context, intent)).booleanValue();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Last handler consulted; same reflective pattern and false-on-failure rule.
     */
    private boolean isAntiSpamSms(Context context, Intent intent) {
        try {
            Class<?> clazz = Class.forName("com.lenovo.safecenter.antispam.receiver.SmsReceiver");
            if (clazz == null) {
                return false;
            }

            Object obj = clazz.newInstance();
            Method m = clazz.getMethod("onSmsReceive", Context.class, Intent.class);
            if (m != null) {
                return ((Boolean) m.invoke(obj, context, intent)).booleanValue();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    private void recoveryToInbox(Context context, String fromNumber, String messageBody) {
        // Missing setting reads as 0; only the exact value 1 triggers the insert.
        int isGestModeOn = Settings.System.getInt(context.getContentResolver(), "guest_mode_on", 0);

        // In guest mode the message is taken over and written straight into the inbox
        if (isGestModeOn == 1) {
            // Delivery is stopped the same way as for a claimed message before the row is written.
            if (mIsLenovoSmsBroadcast) {
                setResultCode(-101);
            } else {
                this.abortBroadcast();
            }

            // Type 1 is the inbox type and read 0 marks it unread; the date is the time of
            // insertion, not the message timestamp, stored as a string.
            ContentValues values = new ContentValues();
            values.put("address", fromNumber);
            values.put("date", String.valueOf(System.currentTimeMillis()));
            values.put("read", Integer.valueOf(0));
            values.put("status", Integer.valueOf(-1));
            values.put("type", Integer.valueOf(1));
            values.put("body", messageBody);
            context.getContentResolver().insert(Uri.parse("content://sms"), values);
        }
    }

    /**
     * A long message arrives as several PDUs whose bodies are appended in order, so parts "Hel"
     * and "lo" give "Hello"; null entries and parts that fail to decode are skipped silently.
     */
    private String getSMSBody(Intent intent, Object[] tps) {
        StringBuilder content = new StringBuilder();
        for (Object p : tps) {
            if (p == null)
                continue;
            try {
                SmsMessage tp1 = null;
                boolean isCdma = false;
                try {
                    // With a "format" extra the PDU is decoded through
                    // ReflectUtils.SmsCreateFromPdu with that format, otherwise with the platform
                    // default.
                    if(intent.getStringExtra("format")!=null)
                        tp1 = ReflectUtils.SmsCreateFromPdu((byte[])p, intent.getStringExtra("format"));
                    else
                        tp1 = SmsMessage.createFromPdu((byte[])p);
                } catch (Exception e){
                    // Any exception or Error from the first decode falls back to the GSM parser
                    // and then the CDMA parser; a null result without an error gets no fallback.
                    isCdma = true;

                } catch (Error er){
                    isCdma = true;
                }
                if(isCdma){
                    tp1 = gsmParsePdu((byte[])p);
                    if(tp1==null)
                        tp1 = cdmaParsePdu((byte[])p);
                }
                if (null != tp1) {
                    sender = tp1.getOriginatingAddress();
                    content.append(tp1.getMessageBody());
                }
            } catch (Exception e) {
            }
        }
        return content.toString();
    }

    /**
     * Copies every extra into a new Bundle, adds the format and both subscription ids (-1 when
     * absent), and sends with RECEIVE_SMS so only receivers holding that permission get it.
     */
    private void sendToTrafficCalibrationParser(Context context, Intent oriIntent) {
        Intent intent = new Intent(CALIBRATION_SMS_RECEIVED);
        if (oriIntent.getExtras() != null) {
            intent.putExtras(new Bundle(oriIntent.getExtras()));
        }
        if(oriIntent.getStringExtra("format")!=null)
            intent.putExtra("format",oriIntent.getStringExtra("format"));
        //for Dual sim
        intent.putExtra("Subscription", oriIntent.getIntExtra("Subscription", -1));
        intent.putExtra("sub_id", oriIntent.getIntExtra("sub_id", -1));
        context.sendBroadcast(intent, android.Manifest.permission.RECEIVE_SMS);
        LogUtil.i(TAG, "send sms to TrafficParser");
    }
    /**
     * Calls the internal GSM class's static createFromPdu(byte[]) and wraps the result in a public
     * SmsMessage through its hidden SmsMessageBase constructor, made accessible; any failure, or a
     * parsed message with no originating address, returns null so the caller tries CDMA.
     */
    private SmsMessage gsmParsePdu(byte[] p){
        SmsMessage tp1 = null;
        try{
            Class<?> smsClass = Class.forName("com.android.internal.telephony.gsm.SmsMessage");
            Class<?> smsBaseClass = Class.forName("com.android.internal.telephony.SmsMessageBase");
            Class<?> messageClass = Class.forName("android.telephony.SmsMessage");
            Method createPduMethod = smsClass.getDeclaredMethod("createFromPdu", byte[].class);
            Constructor<?> constructor = messageClass.getDeclaredConstructor(smsBaseClass);
            constructor.setAccessible(true);
            tp1 = (SmsMessage)constructor.newInstance(createPduMethod.invoke(smsClass,new Object[]{p}));
            if(tp1==null||tp1.getOriginatingAddress()!=null)
                return tp1;
            else
                return null;
        } catch (Exception e){
            return null;
        } catch (Error error){
            return null;
        }
    }
    /**
     * Same wrapping with the internal CDMA class; it is the last attempt, so null here means the
     * part is skipped.
     */
    private SmsMessage cdmaParsePdu(byte[] p){
        SmsMessage tp1 = null;
        try{
            Class<?> smsClass = Class.forName("com.android.internal.telephony.cdma.SmsMessage");
            Class<?> smsBaseClass = Class.forName("com.android.internal.telephony.SmsMessageBase");
            Class<?> messageClass = Class.forName("android.telephony.SmsMessage");
            Method createPduMethod = smsClass.getDeclaredMethod("createFromPdu", byte[].class);
            Constructor<?> constructor = messageClass.getDeclaredConstructor(smsBaseClass);
            constructor.setAccessible(true);
            tp1 = (SmsMessage)constructor.newInstance(createPduMethod.invoke(smsClass,new Object[]{p}));
            if(tp1==null||tp1.getOriginatingAddress()!=null)
                return tp1;
            else
                return null;
        } catch (Exception e){
            return null;
        } catch (Error error){
            return null;
        }
    }

}
