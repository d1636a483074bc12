/*
 * Reads an installed package's signing certificates through PackageManager and turns their digests
 * into uppercase hex strings. getAppSignMD5 hashes only the first certificate with MD5 and gives
 * colon-separated hex, which checkCertification and the ApiConstants whitelist compare as exact
 * strings. getAppSignatureSHA256 returns one colon-separated SHA-256 string per certificate, and
 * getSHA256Deigest hashes a UTF-8 string instead of a certificate.
 */
package com.baidu.duer.bot.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class SignChecker {
    public static String getAppSignMD5(Context context, String packageName) {
        // Stays null unless a digest is computed, so a missing package, an empty or null signature
        // array, or any exception all yield null.
        String hexString = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures.length > 0) {
                Signature signature = packageInfo.signatures[0];
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(signature.toByteArray());
                byte[] digest = messageDigest.digest();
                hexString = toColonHexString(digest);
                Log.i("SignChecker", "current hexString:" + hexString);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.w("SignChecker", "package not found and package name :" + packageName);
        } catch (NoSuchAlgorithmException e) {
            Log.w("SignChecker", "no such algorithm exception:" + e);
        } catch (Exception e) {
            Log.w("SignChecker", "encounter exception:" + e);
        }
        return hexString;
    }

    /**
     * Returns false for any null argument, for a package whose MD5 cannot be computed, or when the
     * list lacks that exact string; List.contains is case-sensitive, so entries must be uppercase.
     */
    public static boolean checkCertification(Context context, List<String> trustedCertificationList, String packageName) {
        if (context == null || trustedCertificationList == null || packageName == null) {
            Log.w("SignChecker", "invalid args");
            return false;
        }
        String current = getAppSignMD5(context, packageName);
        if (current != null && trustedCertificationList.contains(current)) {
            return true;
        }
        Log.w("SignChecker", "check package signature fail:" + current);
        return false;
    }

    /**
     * @param context     上下文
     * @param packageName 包名
     * @return 应用签名 appSignature
     */
    public static List<String> getAppSignatureSHA256(Context context, String packageName) {

        // Never returns null: failures print a stack trace and return whatever entries were added
        // before the failure, often an empty list.
        List<String> signatures = new ArrayList<>();
        try {
            //包括签名在内的包信息，GET_X其实就是一个flag，根据不同flag返回包信息内容不同
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            if (signs != null) {
                for (Signature sign : signs) {
                    //消息摘要算法
                    MessageDigest md = MessageDigest.getInstance(Constants.SHA256_DIGEST_ALGORITHM_NAME);
                    byte[] publicKey = md.digest(sign.toByteArray());

                    signatures.add(toColonHexString(publicKey));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return signatures;
    }

    private static String toColonHexString(byte[] ba) {
        StringBuilder result = new StringBuilder();
        // A null or empty array yields an empty string. The colon is written after every byte
        // except the last, so the two bytes 0x0A and 0xFF give 0A:FF.
        for (int i = 0; ba != null && i < ba.length; ++i) {
            result.append(byte2HexString(ba[i]));
            if (i < ba.length - 1) {
                result.append(':');
            }
        }
        return result.toString();
    }

    public static String byte2HexString(byte data) {
        // Masking with 0xff maps a negative byte to 0..255, so (byte) -1 prints as ff rather than
        // ffffffff. A single digit such as a gets a leading zero, giving 0A after upper-casing.
        String temp = Integer.toHexString(data & 0x000000ff);
        if (temp.length() == 1) {
            temp = "0" + temp;
        }
        return temp.toUpperCase();
    }

    public static String bytes2HexString(byte[] data) {
        StringBuilder result = new StringBuilder();
        // Same formatting as toColonHexString but with no separator, e.g. 0x0A and 0xFF give 0AFF;
        // null gives an empty string.
        for (int i = 0; data != null && i < data.length; ++i) {
            result.append(byte2HexString(data[i]));
        }
        return result.toString();
    }

    public static byte[] getSHA256Deigest(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance(Constants.SHA256_DIGEST_ALGORITHM_NAME);
            byte[] digestResult = digest.digest(source.getBytes(Constants.BYTE_TO_STRING_ENCODE_UTF_8));
            return digestResult;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Log.e("SignChecker", "encounter exception when digest", e);
        }
        // Both checked exceptions are logged and end here, so callers must handle a null digest.
        return null;
    }
}
