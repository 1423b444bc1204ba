/*
 * Static helpers used across the app: input checks, opening and sharing links, a shared
 * double-click guard, storage path building, file name parsing, size formatting, and small view
 * and device helpers. Storage paths join a base folder chosen by API level, the app name read once
 * from HippoConfig, and a subfolder given by the caller. The file name helpers split paths on the
 * last slash, dot and underscore, and getFileName uses them to tag a name with a muid. The click
 * guard and the money format are static state shared by every caller.
 */
package com.eltabex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Patterns;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.eltabex.HippoConfig;
import com.eltabex.R;
import com.eltabex.datastructure.FuguAppConstant;
import com.eltabex.langs.Restring;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Utility class of different use
 * methods in different places uses the methods of this class
 */

public class Utils implements FuguAppConstant {

    public final static char EXTENSION_SEPARATOR = '.';

    /**
     * The Unix separator character.
     */
    private static final char UNIX_SEPARATOR = '/';

    /**
     * The Windows separator character.
     */
    private static final char WINDOWS_SEPARATOR = '\\';

    private static final int NOT_FOUND = -1;

    /**
     * Read once when the class is first loaded, so HippoConfig must already hold its attributes
     * before any Utils member is used. Every path helper puts this name between the base folder
     * and the subfolder.
     */
    private final static String AppName = HippoConfig.getInstance().getAttributes().getAppName();

    /**
     * Request code passed to the Play services error dialog, so the calling activity can recognise
     * that dialog's result.
     */
    private static int REQ_CODE_PLAY_SERVICES_RESOLUTION = 16061;


    /**
     * Check if an email address is valid.
     */
    public static final boolean isValidEmail(CharSequence email) {
        if (email == null)
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Check if a phone number is valid.
     */
    public static final boolean isValidPhoneNumber(String phoneNumber) {
        // This check accepts 8 to 13 characters, but isPhoneValid then rejects anything shorter
        // than 9. Only 9 to 13 characters made of digits and '+' can pass, so an 8-digit number
        // fails at the second check.
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() > 7 && phoneNumber.length() < 14) {
            if (Utils.checkIfOnlyDigits(phoneNumber))
                return Utils.isPhoneValid(phoneNumber);
        }
        return false;
    }

    private static boolean checkIfOnlyDigits(String phoneNumber) {
        boolean flag = false;
        // For checking if only digits are present
        if (phoneNumber.matches("[0-9+]+")) {
            flag = true;
        }
        return flag;
    }

    public static boolean isPhoneValid(CharSequence phone) {
        if (phone.length() < 9)
            return false;
         return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Null becomes the default, or an empty string when the default is also null. The literal text
     * "null" becomes the default passed through assign(String), and any other value is returned
     * unchanged. For example, assign("null", "[]") gives an empty string.
     */
    public static String assign(String value, String defaultValue) {
        if (value == null) {
            value = defaultValue == null ? "" : defaultValue;
        } else if (value.equals("null")) {
            value = assign(defaultValue);
        }
        return value;
    }

    public static String assign(String value) {
        // Maps null, and the text "[]" in any letter case, to an empty string.
        if (value == null || value.equalsIgnoreCase("[]"))
            value = "";

        return value;
    }

    public static void shareCallUrl(String message, final Activity activity) {

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, message);
        share.setType("text/plain");
        activity.startActivity(Intent.createChooser(share, "Share Call Link"));
    }

    public static void redirectUserToUrl(Activity activity, String url) {
        if (url == null) {
            return;
        } else if (url.isEmpty()) {
            return;
        }
        boolean isVerified = false;
        String UrlKeyword[] = new String[]{
                "http://",
                "https://"
        };
        for (String keyword : UrlKeyword) {
            if (url.startsWith(keyword)) {
                isVerified = true;
                break;
            }
        }

        try {
            url = isVerified ? url : "http://" + url;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    // Prevent multiple clicks
    private static final int MULTIPLE_CLICK_THRESHOLD = 2000;
    /**
     * Shared by every caller in the process, so a click on one screen also blocks clicks on other
     * screens for the next two seconds.
     */
    private static long mLastClickTime = 0;

    public static boolean preventMultipleClicks() {
        // Returns true and records the time only when at least 2000 ms have passed since the last
        // accepted click. Rejected clicks leave the timer unchanged.
        if (SystemClock.elapsedRealtime() - mLastClickTime < MULTIPLE_CLICK_THRESHOLD) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }


    /**
     * Get the directory path.
     *
     *
     * @return directory path.
     */
    public static String getDirectoryPath(String dirname) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
             return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + File.separator + AppName + File.separator + dirname;
         } else {
             // Below API 30 this also resolves to an absolute path under the public Download
             // folder.
             return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + File.separator + AppName + File.separator + dirname;
         }
    }

    /**
     * Get the directory path.
     * @return directory path.
     */
    public static String getDirectoryPath(Context context, String dirname) {
        String dir;
        String Dirname = dirname;
        // On API 30 and above, the four known subfolder names (compared ignoring case) select a
        // matching public media folder, and any other name falls back to Downloads. A non-null
        // context swaps this for the app-specific external files folder of the same type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String ID = Environment.DIRECTORY_DOWNLOADS;
            if (Dirname.equalsIgnoreCase("Hippo Audio")) {
                ID = Environment.DIRECTORY_MUSIC;
            } else if (Dirname.equalsIgnoreCase("Hippo Video")) {
                ID = Environment.DIRECTORY_MOVIES;
            } else if (Dirname.equalsIgnoreCase("Hippo Documents")) {
                ID = Environment.DIRECTORY_DOCUMENTS;
            } else if (Dirname.equalsIgnoreCase("Hippo Images")) {
                ID = Environment.DIRECTORY_PICTURES;
            }
            dir = Environment.getExternalStoragePublicDirectory(ID) + File.separator + AppName + File.separator + Dirname;
            if (context != null)
                dir = context.getExternalFilesDir(ID).toString() + File.separator + AppName + File.separator + Dirname;
        } else {
            // Below API 30 the folder-type mapping is skipped, and the path sits directly under
            // the external storage root.
            dir = Environment.getExternalStorageDirectory() + File.separator + AppName + File.separator + Dirname;
        }
        return dir;
    }


    public static int getUniqueId(String suffix, String appId, String url) {
        int uniqueId;

        StringBuilder s = new StringBuilder();
        // The key joins suffix, appId and url with the platform separator. For example, "img",
        // "42" and "x.png" give "img/42/x.png", so the same triple always yields the same id.
        String name = s.append(suffix).append(File.separator).append(appId).append(File.separator).append(url).toString();

        String checksum = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] filename = name.getBytes("UTF-8");
            byte[] bytes = digester.digest(filename);

            // Hex-encode the digest
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking gives the unsigned byte value, and values below 16 get a leading zero.
                // Each byte therefore becomes exactly two hex characters; for example, 0x0A
                // becomes "0a".
                int i = b & 0xFF;
                if (i < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(i));
            }

            checksum = sb.toString();
            // The 32-character hex digest is folded into an int with String.hashCode, which can be
            // negative and can collide for different inputs.
            uniqueId = checksum.hashCode();
            return uniqueId;

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
    }


    /**
     * Gets the file name extension from a String containing a path or filename.
     */
    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        // For example, "a/b.txt" gives "txt", a name with no dot gives "", and null gives null.
        int index = indexOfExtension(filename);
        if (index == NOT_FOUND) {
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }

    /**
     * Returns the index of the extension separator character, which by default is a dot.
     */
    public static int indexOfExtension(String filename) {
        if (filename == null) {
            return NOT_FOUND;
        }
        int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
        int lastSeparator = indexOfLastSeparator(filename);
        // A dot that comes before the last slash or backslash belongs to a folder name, so
        // "dir.v1/file" has no extension.
        return lastSeparator > extensionPos ? NOT_FOUND : extensionPos;
    }

    /**
     * Returns the index of the last directory separator character.
     */
    public static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return NOT_FOUND;
        }
        int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
        int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
        return Math.max(lastUnixPos, lastWindowsPos);
    }


    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = 1024;
        if (bytes < unit) return bytes + " B";
        // The exponent is the floor of log base 1024, and it picks the unit letter. For example,
        // 1536 bytes with si false gives exp 1, prefix "Ki" and "1.50 KiB"; with si true only the
        // label changes, to "kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.2f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String humanReadableSize(long bytes, boolean si) {
        int unit = 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // Uses the same scaling as humanReadableByteCount but rounds to whole units, so 1536 bytes
        // gives "2 KiB".
        return String.format("%.0f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static String getOrCreateDirectoryPath(String dirname) {
        return getOrCreateDirectoryPath(null, dirname);
    }

    public static String getOrCreateDirectoryPath(Context context, String dirname) {
        String path = Environment.getExternalStorageDirectory() +
                File.separator + AppName + File.separator + dirname;

        // Follows the same API-level and folder-type rules as getDirectoryPath(Context, String),
        // so both return matching paths for the same arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String ID = Environment.DIRECTORY_DOWNLOADS;
            if (dirname.equalsIgnoreCase("Hippo Audio")) {
                ID = Environment.DIRECTORY_MUSIC;
            } else if (dirname.equalsIgnoreCase("Hippo Video")) {
                ID = Environment.DIRECTORY_MOVIES;
            } else if (dirname.equalsIgnoreCase("Hippo Documents")) {
                ID = Environment.DIRECTORY_DOCUMENTS;
            } else if (dirname.equalsIgnoreCase("Hippo Images")) {
                ID = Environment.DIRECTORY_PICTURES;
            }
            path = Environment.getExternalStoragePublicDirectory(ID) + File.separator + AppName + File.separator + dirname;
            if (context != null)
                path = context.getExternalFilesDir(ID).toString() + File.separator + AppName + File.separator + dirname;
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + AppName + File.separator + dirname;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        return path;
    }

    public static String setImageFullPath(Context context, String fileName) {
        // The folder name comes from FOLDER_TYPE under the key "image", and that folder is created
        // if it does not exist.
        return getOrCreateDirectoryPath(context, FOLDER_TYPE.get("image")) + File.separator + fileName;
    }

    public static String getFileName(String path, String muid) {
        // A path that already contains the muid anywhere is returned as is. Otherwise only the
        // bare file name is kept: "/x/photo.jpg" with muid "42" becomes "photo_42.jpg".
        if (!path.contains(muid)) {
            String format = Utils.getExtension(path);
            path = extractFileNameWithoutSuffix(path) + "_" + muid + "." + format;
        }
        return path;
    }

    public static String extractFileNameWithoutSuffix(String filepath) {
        try {
            // When there is no dot, or the last dot comes before the last slash, substring throws.
            // The fallback then returns everything after the last slash, so "dir.x/file" gives
            // "file".
            return filepath.substring(filepath.lastIndexOf("/") + 1, filepath.lastIndexOf("."));
        } catch (StringIndexOutOfBoundsException e) {
            try {
                return filepath.substring(filepath.lastIndexOf("/") + 1);
            } catch (Exception e1) {
                e1.printStackTrace();
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getMuid(String filepath) {
        try {
            // Reads the text between the last underscore and the last dot, which undoes
            // getFileName's tagging; for example, "photo_42.jpg" gives "42". With no underscore,
            // reading starts at index 0.
            return filepath.substring(filepath.lastIndexOf("_") + 1, filepath.lastIndexOf("."));
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String extractFileNameWithSuffix(String filepath) {
        return filepath.substring(filepath.lastIndexOf("/") + 1);
    }

    public static void setColor(Context context, TextView textView, String fullname) {
        // The template token is replaced by "First Name", and both spans cover exactly its 10
        // characters, starting at its first occurrence. Without the token, the text is set with no
        // colour.
        fullname = fullname.replace("{{{full_name}}}", "First Name");
        textView.setText(fullname, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) textView.getText();
        int start = fullname.indexOf("First Name");
        if (start < 0)
            return;
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary));
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.1f);
        spannable.setSpan(foregroundColorSpan, start, start + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(relativeSizeSpan, start, start + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int dp2px(Context context, float dp){
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean checkPlayServices(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // The context must be an Activity here, because the resolution dialog is shown
                // over it. Errors the user cannot resolve get a toast instead, and both cases
                // return false.
                googleAPI.getErrorDialog((Activity) context, result,
                        REQ_CODE_PLAY_SERVICES_RESOLUTION).show();
            } else {
                Toast.makeText(context,
                        Restring.getString(context, R.string.error_device_not_supported),
                        Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }


    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private static DecimalFormat decimalFormatMoney;

    /**
     * Created once on first use and shared by every caller. The "#.##" pattern keeps at most two
     * decimals and drops trailing zeros, so 3.456 formats as "3.46" and 2.0 as "2".
     */
    public static DecimalFormat getMoneyDecimalFormat() {
        // return default locale format
        if (decimalFormatMoney == null) {
            decimalFormatMoney = new DecimalFormat("#.##");
        }

        return decimalFormatMoney;
    }

    public static boolean isNumeric(String string) {
        if (string == null)
            return false;
        // Allows an optional leading minus, then digits, then an optional dot followed by at least
        // one digit, so "1." and "+1" are rejected.
        return Pattern.matches("-?\\d+(\\.\\d+)?", string);
    }

    public static boolean isEmailValid(String email) {
        if (email == null)
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String generateRandomString() {
        StringBuilder stringBuilder = new StringBuilder();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        Random rnd = new Random();
        // Builds 18 characters. Because nextFloat is always below 1, the index stays within the
        // 36-character alphabet.
        while (stringBuilder.length() < 18) { // length of the random string.
            int index = (int) (rnd.nextFloat() * chars.length());
            stringBuilder.append(chars.charAt(index));
        }
        String saltStr = stringBuilder.toString();
        return saltStr;
    }
}
