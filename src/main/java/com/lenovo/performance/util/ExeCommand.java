/*
 * Runs a shell command by feeding it to an sh process and collecting its standard output, then
 * uses that to inspect a SurfaceFlinger dump. isFailForSurfaceDump builds a grep over the dump and
 * passes it to execCmd. It then parses three single digits from the matched text to decide whether
 * the display reports power mode 2 with zero layers.
 */
package com.lenovo.performance.util;

import com.zenderen.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

public class ExeCommand {
    private static final String TAG = "PCModeObserverHelper";
    private static String wrongInfo = "powerMode";
    private static String wrongInfo2 = "Sprite";

    /**
     * Returns all standard output as one string, or null if starting, writing or reading throws;
     * the finally block closes the error stream and destroys the process on every path.
     */
    private static String execCmd(String command) {

        Process process = null;
        try {
            process = Runtime.getRuntime().exec("sh");

            DataOutputStream dataOutputStream = new DataOutputStream(process.getOutputStream());

            dataOutputStream.write(command.getBytes());
            dataOutputStream.writeBytes("\n");
            dataOutputStream.flush();

            // Writing exit and closing stdin lets the shell end, so the read loop below reaches
            // end of stream instead of blocking.
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            dataOutputStream.close();

            BufferedReader bufferedReader =
                    new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder retInfo = new StringBuilder();
            int readLen = 0;
            char[] buffer = new char[10 * 1024];

            while ((readLen = bufferedReader.read(buffer)) != -1) {
                retInfo.append(buffer, 0, readLen);
            }
            bufferedReader.close();
            return retInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (process != null) {
                try {
                    process.getErrorStream().close();
                } catch (Exception ignored) {
                }
                process.destroy();
            }
        }
    }

    public static boolean isFailForSurfaceDump() {
        String needString = "dumpsys SurfaceFlinger | grep "+ wrongInfo;
        String result = execCmd(needString);
        LogUtil.e(TAG, "enter isFailinSurfaceDump info is: " + result);
        // Proceeds only when the output splits into exactly four pieces around '='. Each digit is
        // the first character of pieces 1 to 3 minus 48, the code of '0'. Example: text "a=2 b=1
        // c=0" gives 2, 1 and 0, which returns true; only the first digit of each value is read.
        String[] resultInfo = result.split("=");
        if (resultInfo.length == 4) {
            int powerMode = resultInfo[1].charAt(0) - 48;
            int activeConfig = resultInfo[2].charAt(0) - 48;
            int numLayers = resultInfo[3].charAt(0) - 48;
            if (powerMode == 2 && numLayers == 0) {
                LogUtil.w(TAG, "dumpsys SurfaceFlinger powerMode is: " + powerMode);
                LogUtil.w(TAG, "dumpsys SurfaceFlinger activeConfig is: " + activeConfig);
                LogUtil.w(TAG, "dumpsys SurfaceFlinger numLayers is: " + numLayers);
                LogUtil.w(TAG, "has fail in dumpsys SurfaceFlinger ");
                return true;
            }
        }
        return false;
    }
}
