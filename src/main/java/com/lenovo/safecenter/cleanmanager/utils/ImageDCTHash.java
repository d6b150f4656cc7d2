/*
 * Computes a 49-bit perceptual hash of a bitmap and compares two such hashes. calculateDCTHash
 * scales the image to 32x32 and removes its colour. It reads each pixel's blue channel into a
 * matrix and passes that to applyDCT. applyDCT uses the cosine table and scale factors built once
 * in the static block, and returns only the 8x8 lowest-frequency coefficients. Each coefficient
 * outside row 0 and column 0 is compared with a threshold and becomes one '1' or '0' character,
 * and getDistance counts the positions where two hashes differ.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

public class ImageDCTHash {

    private static final String TAG = "ImageDCTHash";
    private static final boolean DBG = false;
    private static final boolean DBG_MAT = false;

    private static int dctSize = 32;// DCT bitmap max size
    private static int hashSize = 8;// dct result matrix size
    /**
     * Entry [i][j] is cos((2i+1)·j·π/64), the weight of sample i at frequency j; for example
     * [0][1] is cos(π/64).
     */
    private static double[][] cosineTable = new double[dctSize][dctSize];
    /**
     * sqrt(2·32) = 8, so applyDCT scales every sum by 2/8 = 0.25.
     */
    private static double normalization = Math.sqrt(2.0d * dctSize);
    private static double[] dctScaleFactors = new double[dctSize];

    static {
        for (int i = 0; i < dctSize; i++) {
            for (int j = 0; j < dctSize; j++) {
                cosineTable[i][j] = Math.cos(
                        (((i * 2.0d) + 1.0d) / (2.0d * dctSize)) * j
                                * Math.PI);
            }
            dctScaleFactors[i] = 1.0d;
        }
        // Frequency 0 gets 1/√2 after the loop set every factor to 1, so coefficients in the DC
        // row or column are scaled by 0.25/√2, and [0][0] by 0.125.
        dctScaleFactors[0] = 1.0d / Math.sqrt(2.0d);
    }

    public static int getDCTBitmapMaxSize () {
        return dctSize;
    }

    /**
     * Returns null when bmp is null or any step throws. The input bitmap is never recycled here.
     */
    public static String calculateDCTHash (Bitmap bmp) {
        Bitmap resizedBitmap = null;
        Bitmap grayScaleBitmap = null;
        double[][] rawTable;
        try{
            // If bmp is null, resize returns null and the method ends at once with null.
            resizedBitmap = resize(bmp, dctSize, dctSize);
            if (resizedBitmap == null) {
                return null;
            }
            // grayscale works on a new mutable copy, so resizedBitmap is left unchanged.
            grayScaleBitmap = grayscale(resizedBitmap);
            rawTable = new double[dctSize][dctSize];
            for (int i = 0; i < grayScaleBitmap.getWidth(); i++) {
                for (int j = 0; j < grayScaleBitmap.getHeight(); j++) {
                    // With saturation 0, all three channels hold the same gray level, so blue
                    // alone is enough. The index order is [x][y].
                    rawTable[i][j] = getBlue(grayScaleBitmap, i, j);
                }
            }
            double[][] mtx = applyDCT(rawTable);
            // threshold over the low-frequency terms, first row and column excluded
            double median = 0.0d;
            // Only the 7x7 = 49 coefficients whose indices are both at least 1 contribute.
            for (int i = 0; i < hashSize; i++) {
                for (int j = 0; j < hashSize; j++) {
                    if (!(i == 0 || j == 0)) {
                        median += mtx[i][j];
                    }
                }
            }
            median /= ((hashSize * hashSize) - 1);
            String hash = "";
            // Bits come out in row-major order, so [1][1] is the first character and [7][7] the
            // 49th.
            for (int i = 0; i < hashSize; i++) {
                for (int j = 0; j < hashSize; j++) {
                    if (!(i == 0 || j == 0)) {
                        hash = hash + (mtx[i][j] > median ? "1" : "0");
                    }
                }
            }
            return hash;
        } catch (Exception e){
            Log.e(TAG, "failed to calculateDCTHash");
        }finally {
            // createScaledBitmap may hand back the source itself when the size already matches.
            // This check keeps the caller's bitmap from being recycled in that case.
            if (resizedBitmap != null && bmp != null
                    && (resizedBitmap.getWidth() != bmp.getWidth() || resizedBitmap.getHeight() != bmp.getHeight())) {
                resizedBitmap.recycle();
            }
            if (grayScaleBitmap != null) {
                grayScaleBitmap.recycle();
            }
        }
        return null;
    }

    /**
     * createScaledBitmap gets width before height, and false selects unfiltered scaling. Null is
     * returned only when image is null.
     */
    private static Bitmap resize (Bitmap image, int height, int width) {
        Bitmap bitmap = null;
        try{
            return Bitmap.createScaledBitmap(image, width, height, false);
        } catch (NullPointerException e){
            Log.e(TAG, "bitmap is null");
        }
        return bitmap;
    }

    private static Bitmap grayscale (Bitmap src) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        // Canvas needs a mutable bitmap. Drawing the copy onto itself through the filter replaces
        // each pixel with its desaturated value.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(result).drawBitmap(result, 0.0f, 0.0f, paint);
        return result;
    }

    /**
     * Despite their names, width and height are the pixel's x and y coordinates.
     */
    private static int getBlue (Bitmap bmpOriginal, int width, int height) {
        return Color.blue(bmpOriginal.getPixel(width, height));
    }

    /**
     * Computes only 8x8 outputs, which is 8·8·32·32 = 65,536 products in total.
     */
    private static double[][] applyDCT (double[][] f) {
        double[][] F = new double[hashSize][hashSize];
        for (int u = 0; u < hashSize; u++) {
            for (int v = 0; v < hashSize; v++) {
                double sum = 0.0d;
                for (int i = 0; i < dctSize; i++) {
                    for (int j = 0; j < dctSize; j++) {
                        sum += (cosineTable[i][u] * cosineTable[j][v]) * f[i][j];
                    }
                }
                sum *= (dctScaleFactors[u] * dctScaleFactors[v] * 2.0d) / normalization;
                F[u][v] = sum;
            }
        }
        return F;
    }

    /**
     * Returns the Hamming distance, or -1 for null, empty or unequal-length hashes. For example,
     * "101" vs "011" gives XOR 110, so the distance is 2. Characters other than 0 and 1 make
     * parseLong throw NumberFormatException.
     */
    public int getDistance (String hash1, String hash2) {
        if (TextUtils.isEmpty(hash1) || TextUtils.isEmpty(hash2)
                || hash1.length() != hash2.length()) {
            return -1;
        }
        return Long.bitCount(Long.parseLong(hash1, 2) ^ Long.parseLong(hash2, 2));
    }
}
