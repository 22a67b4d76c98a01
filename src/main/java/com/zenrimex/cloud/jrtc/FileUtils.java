/*
 * Static helpers used around the jrtc package for app and file work: reading the app version and
 * storage paths, checking, reading, writing and moving files, building random file names,
 * formatting dates, and converting between JSON text and maps. None of the methods throws to the
 * caller. Failures are printed with printStackTrace and reported through a return value such as
 * null, "", false or 0. Some helpers build on others: getFileSize relies on fileExists, and
 * writeTextToFile encodes the text and passes the bytes to writeBytesToFile. The class has no
 * fields, so calls share no state.
 */
package com.zenrimex.cloud.jrtc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class FileUtils {

    /**
     * 获得程序App版本号
     */
    public static String getAppVersion(Context context) {
        // The integer versionCode becomes a decimal string, so 42 gives "42". A failed lookup
        // leaves version null, and the check below turns that into "".
        String version = null;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            version = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (version == null) {
            return "";
        }
        return version;
    }

    /**
     * 获取外部存储上的应用文件目录路径，<br>
     * 如果不存在，则返回内部存储位置
     *
     * @param context 系统信息上下文
     * @return 外部存储上的应用文件目录路径，如果不存在，则返回内部存储位置
     */
    public static String getExternalFilesPath(Context context) {
        // A null context returns null here. This differs from the storage fallback below, which
        // still produces a path.
        if (null == context) {
            return null;
        }

        String path = null;

        // getExternalFilesDir(null) returns null when shared storage is not available. In that
        // case the internal files directory is used.
        File file = context.getExternalFilesDir(null);
        if (null != file) {
            path = file.getAbsolutePath();
        } else {
            path = context.getFilesDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * 检测文件是否存在
     *
     * @param filePath 文件路径
     */
    public static boolean fileExists(String filePath) {
        // Null or "" counts as absent, and the filesystem is not touched.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return new File(filePath).exists();
    }

    /**
     * 获取文件尺寸
     */
    public static long getFileSize(String filePath) {
        // A missing file and an existing empty file both give 0, so a result of 0 cannot tell the
        // two apart.
        if (fileExists(filePath)) {
            return new File(filePath).length();
        } else {
            return 0;
        }
    }

    /**
     * 读取文件为字节数组
     */
    public static byte[] readFileBytes(String filePath) {
        // Stays null if opening or reading throws. An existing empty file gives a zero-length
        // array, not null.
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fin = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            // Reads in chunks of up to 1000 bytes. read returns how many bytes it actually filled,
            // so only that prefix of b is copied into bos.
            byte[] b = new byte[1000];

            int number;// 将读取输入流存放个字节数组中b
            while ((number = fin.read(b)) != -1) {
                bos.write(b, 0, number);
            }
            fin.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

    /**
     * 读取文件为文本
     *
     * @param filePath 文件路径
     */
    public static String readFileText(String filePath) {
        // readLine strips line terminators and the lines are appended with no separator, so a file
        // holding "a\nb" yields "ab". If the file cannot be opened the result is ""; if reading
        // fails partway, the text appended so far is returned.
        StringBuffer buffer = new StringBuffer();
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));
            String line = "";
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            fis.close();
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }

    /**
     * 构建唯一文件路径
     *
     * @param basePath  基础路径
     * @param extension 文件扩展名
     * @return 唯一文件路径，如果基础路径不存在则返回null
     */
    public static String buildUniqueFilePath(String basePath, String extension) {
        // Only checks that basePath exists. The result joins basePath, "/", a random UUID, "." and
        // extension, so "/tmp/x" with "jpg" gives "/tmp/x/<uuid>.jpg".
        if (!new File(basePath).exists()) {
            return null;
        }
        return String.format(Locale.getDefault(), "%s/%s.%s", basePath, UUID.randomUUID().toString(), extension);
    }

    /**
     * 存储字节数组到文件
     *
     * @param fileByte 文件字节数组
     * @param filePath 文件路径
     * @return 写入是否成功
     */
    public static boolean writeBytesToFile(byte[] fileByte, String filePath) {
        // isSuccess turns true only after write returns. Any exception, including a null path or
        // null array, returns false through the catch, and the finally block still runs first.
        boolean isSuccess = false;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {

            file = new File(filePath);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(fileByte);

            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // bos is closed before fos so that its buffered bytes are flushed into fos while fos
            // is still open.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * 存储文本到文件
     *
     * @param fileText 文件文本
     * @param filePath 文件路径
     * @return 写入是否成功
     */
    public static boolean writeTextToFile(String fileText, String filePath) {
        // Null or empty text, or a null or empty path, returns false without creating or
        // truncating any file.
        if (!TextUtils.isEmpty(fileText) && !TextUtils.isEmpty(filePath)) {
            byte[] fileByte = fileText.getBytes(Charset.defaultCharset());
            boolean isSuccess = writeBytesToFile(fileByte, filePath);
            return isSuccess;
        }
        return false;
    }

    /**
     * 格式化日期为字符串
     *
     * @param date     日期
     * @param format   格式化字符串
     * @param locale   Locale对象
     */
    public static String formatDate(Date date, String format, Locale locale) {
        SimpleDateFormat sdf = null;
        // A null locale uses the single-argument constructor, which takes the default locale. A
        // new formatter is built on every call, so no SimpleDateFormat is shared between callers.
        if (locale == null) {
            sdf = new SimpleDateFormat(format);
        } else {
            sdf = new SimpleDateFormat(format, locale);
        }
        return sdf.format(date);
    }

    /**
     * 移动文件
     *
     * @param srcFile 初始文件路径
     * @param distFile 移动后文件路径
     * @return 是否移动成功
     */
    public static boolean moveFile(String srcFile,
                                   String distFile) {
        try {
            File file = new File(srcFile);
            // A source that is missing, is a directory or cannot be read returns false before
            // distFile is opened, so an existing destination is left as it was.
            if (!(file.exists() && file.isFile() && file.canRead())) {
                return false;
            }
            FileInputStream fs = new FileInputStream(srcFile);
            // Opening distFile creates it or truncates it. The copy then runs in chunks of up to
            // 1024 bytes.
            FileOutputStream ts = new FileOutputStream(distFile);
            int b;
            byte[] temp = new byte[1024];
            while ((b = fs.read(temp)) != -1) {
                ts.write(temp, 0, b);
            }
            fs.close();
            ts.flush();
            ts.close();

            // The source is deleted only after the destination has been flushed and closed. The
            // boolean from delete is not part of the result, so true means the copy finished.
            file.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Map转json字符串
     */
    public static String mapToJson(Map map) {
        // A null map gives "" instead of "null". Otherwise JSONObject serializes the map's
        // entries.
        if (null != map) {
            JSONObject json = new JSONObject(map);
            return json.toString();
        }
        return "";
    }

    /**
     * 将JSON字符串转Map对象
     */
    public static Map<String, String> jsonToStringMap(String jsonString) {
        // Null or empty input gives null, malformed JSON gives null through the catch, and "{}"
        // gives an empty map.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            Map<String, String> map = new HashMap<>();
            if (null == json) {
                return null;
            }
            Iterator<String> it = json.keys(); //获取key的迭代器
            while (it.hasNext()) {
                String key = it.next();
                // optString turns any value into text, so the number 5 becomes "5" and a nested
                // object becomes its JSON text.
                String value = json.optString(key);
                map.put(key, value);
            }

            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Walks the keys the same way as jsonToStringMap, but keeps each value as org.json parsed it,
     * so numbers, booleans, JSONObject and JSONArray values keep their types. Empty or malformed
     * input gives null.
     */
    public static Map<String, Object> jsonToObjectMap(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            Map<String, Object> map = new HashMap<>();
            if (null == json) {
                return null;
            }
            Iterator<String> it = json.keys(); //获取key的迭代器
            while (it.hasNext()) {
                String key = it.next();
                Object value = json.opt(key);
                map.put(key, value);
            }

            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 获取文件扩展名
     *
     * @param fileName 文件名称
     * @return 文件扩展名（如果不存在或长度超过6，则返回空字符串）
     */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        // Uses the last dot, so "a.tar.gz" gives "gz" and "photo.jpeg" gives "jpeg".
        // "clip.longextension" gives "" because its 13-character extension is over 6. "README"
        // gives "" because there is no dot, and "name." gives "".
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            String extension = fileName.substring(index + 1);
            if (extension.length() <= 6) {
                return extension;
            }
        }
        return "";
    }
}
