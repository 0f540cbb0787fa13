/*
 * Static file helpers for an Android app: reading and writing bytes, text and streams, saving
 * bitmaps as JPEG or raw pixels, copying and moving files, and publishing images to the device
 * gallery through MediaStore or the media scanner. Writers that skip existing files (writeStream,
 * saveBitmapQuality, copyFileIfMissing) leave the old content untouched, while copyFileChannel
 * either deletes the target or finds a free name through uniqueFile. Name splitting goes through
 * splitNameAndExt.
 */
package com.sina.lib.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.sina.lib.common.BaseApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileExistsException;

public class FileHelper {
    /**
     * 创建上级目录
     */
    public static void ensureParentDir(File file) throws IOException {
        // Requires the file to have a parent path; an IOException signals that mkdirs could not
        // create it.
        File parentFile = file.getParentFile();

        if (!parentFile.exists()) {
            boolean result = parentFile.mkdirs();

            if (!result) {
                throw new IOException("Cannot create file!");
            }
        }
    }

    /**
     * Returns false rather than throwing when the file already exists.
     */
    public static boolean createFileWithParents(File file) throws IOException {
        ensureParentDir(file);

        return file.createNewFile();
    }

    /**
     * Null unless external storage is reported as mounted.
     */
    public static File getExternalStorageDir() {
        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory();
        } else {
            return null;
        }
    }

    public static File getPicturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 以字节形式读取文件内容.
     *
     * @param length 指定长度（&gt;0），默认读取文件全部长度
     */
    public static byte[] readBytes(File file, int length) throws IOException {
        // capacity is the file size, capped at length only when length is positive; for a
        // 1000-byte file, length 100 gives 100 bytes, while 0 or 5000 gives all 1000.
        byte[] result;

        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            FileChannel channel = input.getChannel();
            int capacity = (channel.size() > length && length > 0) ? length : (int) channel.size();
            ByteBuffer buffer = ByteBuffer.allocate(capacity);
            channel.read(buffer);
            channel.close();
            result = buffer.array();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // ignore me
                }
            }
        }
        return result;
    }

    /**
     * 读取文本文件内容.
     *
     * @param charset 默认UTF-8
     */
    public static String readText(File file, String charset) {
        // Missing files and any IOException, including an unknown charset name, yield null instead
        // of an exception.
        if (!file.exists()) {
            return null;
        }

        try {
            if (charset == null) {
                charset = "UTF-8";
            }

            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();

            InputStreamReader input = new InputStreamReader(new FileInputStream(file), charset);
            br = new BufferedReader(input);

            char[] buf = new char[8192];
            int n;
            try {
                // Read as characters, so line breaks are kept as they are in the file.
                while ((n = br.read(buf)) != -1) {
                    sb.append(buf, 0, n);
                }
            } finally {
                br.close();
            }

            return sb.toString();
        } catch (IOException e) {
            return null;
        }

    }

    /**
     * 写入字节流到文件内.
     */
    public static void writeBytes(String fileName, byte[] data, boolean append) throws IOException {
        // A missing file is created without its parent directories, so the directory must already
        // exist; append chooses between extending and replacing the content.
        BufferedOutputStream bos = null;
        try {
            File file = new File(fileName);

            if (!file.exists()) {
                file.createNewFile();
            }

            bos = new BufferedOutputStream(
                    new FileOutputStream(file, append)
            );

            bos.write(data);
            bos.flush();
        } catch (Exception e) {
            throw e;
        } finally {
            if (bos != null)
                bos.close();
        }

    }

    /**
     * 写入字节流.
     */
    public static void writeStream(String fileName, InputStream inputStream) throws IOException {
        // An existing file is left as is and nothing is read from inputStream.
        File file = new File(fileName);
        if (file.exists()) {
            return;
        }

        file.createNewFile();
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(file)
        );
        BufferedInputStream bis = new BufferedInputStream(inputStream);

        byte[] buffer = new byte[8192];
        int len = 0;

        while ((len = bis.read(buffer)) > 0) {
            bos.write(buffer, 0, len);
        }

        bos.flush();
        // Closing the buffered wrapper also closes the caller's inputStream.
        bis.close();
        bos.close();
    }

    /**
     * Shorthand for a JPEG at quality 70.
     */
    public static void saveBitmap(String fileName, Bitmap bitmap) throws IOException {
        saveBitmapQuality(fileName, bitmap, 70);
    }

    public static void saveBitmapQuality(
            String fileName,
            Bitmap bitmap,
            int quality
    ) throws IOException {
        File file = new File(fileName);
        // Returns without writing when the file exists, so an older image is never replaced.
        if (file.exists()) {
            return;
        }

        createFileWithParents(file);

        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        fos.flush();
        fos.close();
    }

    /**
     * Writes the bitmap's raw pixel bytes with no header or dimensions, so reading them back needs
     * the width, height and config from elsewhere.
     */
    public static void saveBitmapRaw(String fileName, Bitmap bitmap, boolean append) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());

        bitmap.copyPixelsToBuffer(byteBuffer);
        writeBytes(fileName, byteBuffer.array(), append);
    }

    /**
     * 写文件.
     */
    public static void writeText(String pathName, String text, boolean append) throws FileNotFoundException, UnsupportedEncodingException {
        try {
            File file = new File(pathName);
            if (!file.exists()) {
                createFileWithParents(file);
            }

            OutputStreamWriter out = new OutputStreamWriter(
                    new FileOutputStream(pathName, append), "UTF-8");

            out.write(text);
            out.flush();
            out.close();
        } catch (Exception e) {
            // Checked exceptions from file creation or writing escape through sneakyThrow without
            // being wrapped.
            throw sneakyThrow(e);
        }
    }

    public static void copyToGallery(
            Context context,
            String sourceFile,
            MediaScannerConnection.OnScanCompletedListener listener
    ) throws IOException {
        // For "/a/b/photo.jpg" this yields "/a/b/photo" and "jpg", so the copy is named
        // "<millis>_photo.jpg" in the public Pictures directory.
        String[] nameAndExt = FileHelper.splitNameAndExt(sourceFile);

        File picturesDir = getPicturesDir();
        File targetFile = new File(
                picturesDir,
                System.currentTimeMillis() + "_" + new File(nameAndExt[0]).getName() + "." + nameAndExt[1]);

        // copyFileIfMissing copies only when the timestamped name is not taken, then the scan
        // registers the new file and reports through listener.
        copyFileIfMissing(sourceFile, targetFile.getAbsolutePath());

        MediaScannerConnection.scanFile(
                context.getApplicationContext(),
                new String[]{targetFile.getAbsolutePath()},
                null,
                listener);
    }

    public static Uri insertImage(@NonNull Context context, Bitmap bitmap) {

        // Returns null for a null bitmap, when the MediaStore insert yields no row, or when any
        // step fails.
        if (bitmap == null) {
            return null;
        }

        ContentResolver resolver = context.getApplicationContext()
                .getContentResolver();

        ContentValues values = new ContentValues();
        // Only the MIME type carries information; title and description are stored empty.
        values.put(MediaStore.Images.Media.TITLE, "");
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        Uri url = null;
        OutputStream imageOut = null;

        try {
            url = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);

            if (url != null) {
                imageOut = resolver.openOutputStream(url);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageOut);

                // The scan broadcast is sent only after the JPEG has been written to the new row's
                // stream.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, url));
            }

        } catch (Exception e) {
            // A failed write deletes the half-created MediaStore row so no empty image entry
            // remains, and the method returns null.
            if (url != null) {
                resolver.delete(url, null, null);
                url = null;
            }
        } finally {
            try {
                if (imageOut != null) {
                    imageOut.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return url;
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);

        return file.exists();
    }

    public static void copyFile(String source, String target) throws FileNotFoundException, FileExistsException, IOException {
        // Equal path strings are a no-op; otherwise the file is moved, not copied, and commons-io
        // throws FileExistsException if the target exists.
        if (target.equals(source)) {
            return;
        }

        File oldFile = new File(source);
        File newFile = new File(target);

        org.apache.commons.io.FileUtils.moveFile(oldFile, newFile);
    }

    /**
     * Moves like the String overload but without the same-path check.
     */
    public static void copyFile(File oldFile, File newFile) throws FileNotFoundException, FileExistsException, IOException {
        org.apache.commons.io.FileUtils.moveFile(oldFile, newFile);
    }

    /**
     * An existing target is returned as is, with no comparison to the source.
     */
    public static File copyFileIfMissing(String sourcePath, String targetPath) throws IOException {
        File targetFile = new File(targetPath);

        if (targetFile.exists()) {
            return targetFile;
        } else {
            return copyFileChannel(sourcePath, targetPath, true);
        }
    }

    public static File copyFileChannel(String oldPath, String newPath, boolean overwrite) throws IOException {
        File targetFile = new File(newPath);

        // Without overwrite a free name is chosen through uniqueFile; with overwrite any existing
        // target is deleted first.
        if (!overwrite) {
            targetFile = uniqueFile(targetFile);
        } else if (targetFile.exists()) {
            targetFile.delete();
        }

        File parentDir = targetFile.getParentFile();

        // Null when the parent directory cannot be made or createNewFile fails.
        if (!parentDir.exists() && !parentDir.mkdirs()) {
            return null;
        }

        if (targetFile.createNewFile()) {
            FileChannel input = null;
            FileChannel output = null;

            try {
                input = new FileInputStream(oldPath).getChannel();
                output = new FileOutputStream(targetFile).getChannel();
                // transferTo copies from offset 0 for the source's full size.
                input.transferTo(0, input.size(), output);
                return targetFile;
            } finally {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            }
        } else {
            return null;
        }
    }

    /**
     * 获取不重复的文件名.
     */
    private static File uniqueFile(File file) {
        if (!file.exists()) {
            return file;
        }

        boolean match = false;
        String name = file.getName();
        // Matches a numbered suffix such as "_(3)." right before an extension; the loop keeps the
        // last match.
        Pattern p = Pattern.compile("_\\(\\d+\\)\\.");
        Matcher matcher = p.matcher(name);

        String group = null;
        while (matcher.find()) {
            group = matcher.group();
        }

        if (group != null && group.length() > 0) {
            // For "_(12)." the substring from 2 to length-2 is "12", which becomes "_(13).", so
            // "a_(12).jpg" turns into "a_(13).jpg".
            String no = group.substring(2, group.length() - 2);
            int num = Integer.valueOf(no);

            String newName = name.replace(group, "_(" + (num + 1) + ").");
            file = new File(file.getParent(), newName);
            match = true;
        }

        if (!match) {
            // An unnumbered name gets "_(0)" before its extension: "a.jpg" becomes "a_(0).jpg",
            // and "a" becomes "a_(0).", which later matches the pattern.
            String[] nameAndExt = FileHelper.splitFileName(file);
            String newName = nameAndExt[0] + "_(0)." + nameAndExt[1];
            file = new File(file.getParent(), newName);
        }

        // Recurses until a name that does not exist is reached.
        return uniqueFile(file);
    }

    public static String[] splitFileName(File file) {
        return splitNameAndExt(file.getName());
    }

    public static String[] splitNameAndExt(String fileName) {
        String[] results = fileName.split("", 2);
        results = new String[2];
        results[0] = fileName;
        results[1] = "";

        // Splits at the last dot only: "a.tar.gz" gives "a.tar" and "gz"; no dot, or a dot only at
        // index 0 as in ".nomedia", gives the whole name and an empty extension.
        int idx = fileName.lastIndexOf(".");

        if (idx > 0) {
            results[0] = fileName.substring(0, idx);
            results[1] = fileName.substring(idx + 1);
        }

        return results;
    }

    public static File compressImage(String sourcePath, String targetPath) throws IOException {
        File targetFile = new File(targetPath);
        // Luban writes the compressed image into the "luban" subfolder of the default cache
        // directory, and that file is then moved to targetPath, which must not exist yet.
        File dir = new FileManager().getCacheDirFile("luban", FileManager.DEFAULT);
        org.apache.commons.io.FileUtils.moveFile(top.zibin.luban.Luban.with(BaseApp.getInstance())
                .setFocusAlpha(false)
                .setTargetDir(dir.getAbsolutePath())
                .get(sourcePath), targetFile);

        return targetFile;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original checked exception is thrown unchanged; the return type only lets callers write
        // "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
