/*
 * A one-shot signature check. The constructor keeps the context and the trimmed expected
 * fingerprint, and check reads this app's own signatures, hashes the first one with SHA-256 and
 * compares the hex strings without regard to case. A null or blank expectation, a missing package,
 * an empty signature list or an unavailable digest all return false.
 */
package com.zenderen.utils.storage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.zenderen.utils.log.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks that this app is signed with the expected certificate: the SHA-256 fingerprint of its
 * signing certificate, as colon-separated upper-case hex, must equal the given one (surrounding
 * blanks aside). Any failure to read the signature counts as a mismatch.
 */
public class SignCheck {
    private static final String TAG = "SignCheck";
    private final Context mContext;
    private final String mExpected;

    public SignCheck(Context context, String sha256) {
        mContext = context;
        mExpected = sha256 == null ? null : sha256.trim();
    }

    public boolean check() {
        if (mExpected == null || mExpected.isEmpty()) {
            return false;
        }
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return false;
            }
            // Only the first signature is compared; any further signers are not looked at.
            Signature signature = info.signatures[0];
            String actual = fingerprint(signature.toByteArray());
            // The comparison ignores case, so a lower-case expectation also matches, but the
            // expectation must contain the colons.
            if (!actual.equalsIgnoreCase(mExpected)) {
                LogUtil.e(TAG, "signature mismatch");
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    private static String fingerprint(byte[] cert) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(cert);
        // Three characters per byte ("AB:") gives enough room; a 32-byte digest becomes 95
        // characters, since no colon follows the last byte.
        StringBuilder sb = new StringBuilder(digest.length * 3);
        for (byte b : digest) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // Masking with 0xff makes the byte unsigned, so the byte -1 prints as FF rather than
            // the sign-extended FFFFFFFF.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
