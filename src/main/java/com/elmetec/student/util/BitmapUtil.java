package com.elmetec.student.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap辅助类
 */
public class BitmapUtil {
    /**
     * 质量压缩
     *
     * @param oldPath     原图地址
     * @param newPath     新图地址
     * @param maxByteSize 最大字节（单位为k)
     */
    public String compressImage(String oldPath, String newPath, int maxByteSize) {

        // Decoded once at full size; each pass below re-encodes this same bitmap, so quality
        // losses never stack.
        Bitmap bitOld = BitmapFactory.decodeFile(oldPath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int quality = 100;
        bitOld.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Size is checked in whole KB by integer division, so 204799 bytes counts as 199 and
        // passes a limit of 199. Passes run at quality 100, 100, 90, 80 and so on down to 0, whose
        // result is kept even when it is still over the limit.
        while ((baos.toByteArray().length / 1024) > maxByteSize && quality >= 0) {
            // Clears the previous encoding so the check measures only the latest pass.
            baos.reset();
            bitOld.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }

        File file = new File(newPath);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(baos.toByteArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // newPath is returned even when writing failed, since exceptions are only printed.
        return newPath;
    }
}
