package com.zenrimex.cloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the SDK and the wrapper: SDK folders, app version, dates, files and the JSON
 * form of property maps.
 */
public class JCUtils {
    static final String TAG = JCUtils.class.getSimpleName();

    /**
     * The folder the SDK keeps its info, profiles and logs in, inside the app's files folder; it
     * has no trailing separator.
     */
    public static String getSdkInfoDir(Context context) {
        return new File(context.getFilesDir(), "JCSDK").getAbsolutePath();
    }

    /**
     * The app's versionName, or "" when the package manager has none.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Formats date with pattern; a null locale uses the default one.
     */
    public static String formatDate(Date date, String pattern, Locale locale) {
        // A new formatter is made on each call, because SimpleDateFormat is not safe to share
        // between threads.
        return new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale).format(date);
    }

    public static boolean isFileExist(String path) {
        // A null or empty path gives false without touching the file system. A directory also
        // gives false.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * The file's name with its suffix, e.g. "a.jpg" for "/x/y/a.jpg".
     */
    public static String getFileNameWithSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            // Null or empty input is returned unchanged.
            return path;
        }
        // Only '/' counts as a separator. With none, lastIndexOf gives -1 and the whole path comes
        // back, e.g. "a.jpg" stays "a.jpg".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The whole content of the file, or null when it cannot be read.
     */
    public static byte[] getBytes(String path) {
        if (!isFileExist(path)) {
            return null;
        }
        File file = new File(path);
        // The length is cast to int, so the buffer is sized right only for files under 2 GiB.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            // read may return fewer bytes than asked, hence the loop. If the file shrinks
            // meanwhile, the tail of the array stays zero.
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return data;
        } catch (IOException e) {
            JCLog.error(TAG, "read file failed %s", path);
            return null;
        }
    }

    /**
     * The file's text (UTF-8), or null when it cannot be read.
     */
    public static String getString(String path) {
        byte[] data = getBytes(path);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * A map as a JSON object text; null gives null.
     */
    public static String mapToJson(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        // Nested maps and lists become nested JSON objects and arrays.
        return new JSONObject(map).toString();
    }

    /**
     * A JSON object text as a map of its top-level keys; null, empty or non-object text gives
     * null.
     */
    public static Map<String, Object> jsonToMap2(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                // JSON null becomes Java null, so a key holding null and a missing key both read
                // as null through get; use containsKey to tell them apart. Nested values stay
                // JSONObject or JSONArray.
                map.put(key, value == JSONObject.NULL ? null : value);
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
