/*
 * Holds a process-wide background drawable, starts a health scan and loads release notes. Callers
 * share one static drawable slot set by setBackgroudDrawable. healthScan hands the work to the
 * HealthScanner singleton. readReleaseNoteFile returns a two-element array from a raw resource:
 * the first line as the version and the remaining lines as the note text.
 */
package com.lenovo.safecenter.utils.external;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Toast;

import com.lenovo.safecenter.services.HealthScanner;
import com.syteza.safecenter.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class MainUIExternal {
    /**
     * Shared by every caller in the process; null until a drawable is set.
     */
    private static BitmapDrawable mDst = null;

    public static void setBackgroudDrawable(BitmapDrawable drawable) {
        mDst = drawable;
    }

    public static BitmapDrawable getBackgroudDrawable() {
        return mDst;
    }

    public static void healthScan(Context context) {
        HealthScanner scanner = HealthScanner.getInstance(context);
        scanner.scan();
    }

    public static String[] readReleaseNoteFile(Context context) {
        String mVersionName = "";
        String mReleaseNoteContent = "";
        String mResult[] = new String[2];
        Resources res = context.getResources();
        StringBuffer sb = new StringBuffer(mReleaseNoteContent);
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = res.openRawResource(R.raw.releasenote);
            reader = new BufferedReader(new InputStreamReader(is));
            // An empty resource leaves mResult[0] null and the note text empty.
            mVersionName = reader.readLine();
            if (null != mVersionName) {
                mResult[0] = mVersionName;
            }
            String tempLine = null;
            // Each remaining line gets a trailing newline, so a two-line body becomes "a\nb\n".
            while ((tempLine = reader.readLine()) != null) {
                sb.append(tempLine);
                sb.append("\n");
            }
        } catch (Resources.NotFoundException e) {
            // Failures show a short toast and return whatever was read so far, never null array
            // slots for the text.
            Toast.makeText(context, "文本文件不存在", 100).show();
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(context, "文本编码出现异常", 100).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(context, "文件读取错误", 100).show();
            e.printStackTrace();
        } finally {
            // The stream is closed before the reader that wraps it. Either close failing is only
            // logged.
            try {
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mResult[1] = sb.toString();
        return mResult;
    }

}
