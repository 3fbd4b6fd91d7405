/*
 * Groups URL text encoding, cache folder and file helpers, and a background audio download.
 * getLPath names each download under the audio cache folder from the URL, so isExist and
 * downloadfile agree on where a file lives. A download writes to a .part file and renames it to
 * that name only after a successful reply.
 */
package com.elmetec.student.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件与文本编码工具
 */
public class FileUtil {

    /**
     * 发往服务器的文本做 URL 编码
     */
    public String convert(String value) {
        try {
            // Spaces become + and other characters become %XX bytes of their UTF-8 form; a null
            // value throws inside and comes back unchanged.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * 服务器返回的文本做 URL 解码
     */
    public String decode(String value) {
        try {
            // A malformed escape such as a lone % throws IllegalArgumentException, which is caught
            // so the raw text is returned.
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * 应用缓存目录下的子目录，不存在时创建
     */
    public static File getDiskCacheDir(Context context, String name) {
        File cache = context.getExternalCacheDir();
        // The external cache is null when that storage is unavailable, so the internal cache
        // folder is used.
        if (cache == null) {
            cache = context.getCacheDir();
        }
        File dir = new File(cache, name);
        // mkdirs just returns false when the folder already exists, so calling this repeatedly is
        // harmless.
        dir.mkdirs();
        return dir;
    }

    /**
     * 文件存在时删除，以便重新写入
     */
    public void existsFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除文件或目录（含子文件）
     */
    public void deleteFileSafely(File file) {
        // listFiles returns null for a plain file, which ends the recursion; a folder is emptied
        // first because delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileSafely(child);
            }
        }
        file.delete();
    }

    /**
     * 文件或目录的大小（字节）
     */
    public long getFileSize(File file) {
        // A plain file gives its length; a folder sums its children, and an empty folder gives 0.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    /**
     * 网络文件在本地的路径
     */
    public static String getLPath(Context context, String url) {
        // The name is the URL's hashCode followed by the text after its last slash, e.g.
        // .../a/song.mp3 gives a number followed by song.mp3. The hash keeps same-named files from
        // different paths apart and may be negative, adding a minus sign. The call also creates
        // the audio folder.
        return new File(getDiskCacheDir(context, "audio"), String.valueOf(url.hashCode()) + url.substring(url.lastIndexOf('/') + 1)).getAbsolutePath();
    }

    public static boolean isExist(Context context, String url) {
        return new File(getLPath(context, url)).exists();
    }

    /**
     * 后台下载网络文件到本地路径，已存在时不再下载
     */
    public static void downloadfile(final Context context, final String url) {
        // Empty URLs and files already saved are skipped on the caller's thread, before any worker
        // thread starts.
        if (url == null || url.length() == 0 || isExist(context, url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File target = new File(getLPath(context, url));
                // Bytes go to a .part file so a half-written download never sits at the final
                // name, where isExist would treat it as complete.
                File part = new File(target.getPath() + ".part");
                try {
                    Response response = new ClientUtil(context).getClient().newCall(new Request.Builder().url(url).build()).execute();
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    int n;
                    // The loop ends when read returns -1 at the end of the body.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    response.close();
                    // Only a successful HTTP reply is moved into place; for any other reply the
                    // written .part is discarded in finally.
                    if (response.isSuccessful()) {
                        part.renameTo(target);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // After a successful rename the .part no longer exists and this does nothing;
                    // after a failure or exception it removes the partial file.
                    part.delete();
                }
            }
        }).start();
    }
}
