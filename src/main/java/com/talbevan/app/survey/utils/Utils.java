/*
 * Holds app-wide state and helpers: static settings fields filled from the database and read by
 * the screens, the letter labels for answers, a SHA-256 hash used to store and compare the admin
 * password, and a purchase flag kept in private shared preferences.
 */
package com.talbevan.app.survey.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    // Settings read from tblSetting by DatabaseHelper.getSettings; empty while unset
    public static int CURRENT_ACTIVE_SURVEY = 0;
    public static String ADMIN_PASSWORD = "";
    public static String SECURITY_QUESTION = "";
    public static String SECURITY_ANSWER = "";

    /**
     * Twenty-six labels; callers index them by answer position, so positions 0 to 25 are valid.
     */
    public static final String[] KeyAlphabet = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    // Billing: the key of the store listing is not part of the sources
    public static String base64EncodedPublicKey = "";
    public static final String[] SKUS_PAID = {"pro_version"};

    private static final String PREFS_BILLING = "billing";
    private static final String KEY_PURCHASE = "purchase";

    /**
     * One-way SHA-256 digest of the text, in lower-case hex.
     */
    public static String hash(String text) {
        // SHA-256 gives 32 bytes, and "%02x" writes each as two hex digits, with negative bytes
        // shown as their unsigned value (byte -1 becomes "ff"), so the result is always 64
        // characters.
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns false until a purchase has been stored.
     */
    public static boolean get_purchase(Context context) {
        return context.getSharedPreferences(PREFS_BILLING, Context.MODE_PRIVATE).getBoolean(KEY_PURCHASE, false);
    }

    public void set_purchase(Context context, boolean purchased) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_BILLING, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_PURCHASE, purchased);
        // apply writes to disk in the background, while the new value can be read at once from the
        // same preferences.
        editor.apply();
    }
}
