/*
 * Static file helpers for copying, deleting, reading, writing and unzipping on Android. The three
 * copy methods share one loop: 4 KB chunks go from a FileInputStream to a FileOutputStream, and
 * progress is measured against inStream.available(), read once before the first chunk.
 * AsyncCopyFile runs that loop through ThreadPoolUtils, while syncCopyFile and copyFile run it on
 * the caller's thread. deleteAll cleans up after cancelled copies. buildFile, isInsideDir and
 * getCommonStr serve unzip, which uses them to lay out entries and guess the extracted root. Paths
 * with an asset scheme are opened through the Context's AssetManager; all others are opened as
 * java.io.File paths.
 */
package com.rd.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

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
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
    /**
     * Reports progress in whole percent, from 0 to 100, and is used only by copyFile.
     */
    @Deprecated
    public interface IExport {
        void onProgress(int progress);

        void onError();
    }

    /**
     * Progress arrives as pos out of testPos, and every call here passes 1000 as testPos. A true
     * return from a mid-copy onProgress asks the copy to stop and delete the partial destination.
     */
    public interface IExport2 {
        boolean onProgress(int pos, int testPos);

        void onError();
    }

    /**
     * When either file is null or the source is missing, nothing runs and no callback fires.
     * Otherwise onEnd picks exactly one outcome: onError on failure, deleting the destination on
     * cancel, or a final 1000 of 1000.
     */
    public static void AsyncCopyFile(final File aConfigFile, final File aDestFile, final IExport2 aExportListener) {
        if (aConfigFile != null && aDestFile != null && aConfigFile.exists()) {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                // This state is shared between the runnable's callbacks. cancelled is written in
                // onprogressUpdate and read in onBackground and onEnd; failed is written in
                // onBackground and read in onEnd.
                boolean cancelled;
                boolean failed;
                int progress;
                final boolean hasCallback = aExportListener != null;

                @Override
                public void onStart() {
                    if (hasCallback) {
                        aExportListener.onProgress(0, 1000);
                    }
                }


                @Override
                public void onBackground() {
                    FileInputStream inStream = null;
                    FileOutputStream outStream = null;
                    try {
                        inStream = new FileInputStream(aConfigFile);
                        outStream = new FileOutputStream(aDestFile);
                        byte[] buffer = new byte[4096];
                        int byteCount = 0;
                        int lastProgress = 0;
                        // The total is taken once before copying. For a 10,000-byte file, the
                        // first 4096-byte chunk gives a ratio of 0.4096, which is progress 409 per
                        // mille.
                        final long totalSize = inStream.available();
                        long transSize = 0;
                        while ((byteCount = inStream.read(buffer)) != -1) {
                            outStream.write(buffer, 0, byteCount);
                            // Without a listener the loop only copies bytes and does not track the
                            // count.
                            if (!hasCallback) {
                                continue;
                            }
                            transSize += byteCount;
                            float ratio = transSize / (float) totalSize;
                            progress = (int) (ratio * 1000);
                            // A new value goes out only when it beats the last published one by a
                            // random 0 to 3 per mille, which thins out updates. It never goes out
                            // at 1000, because onEnd sends that once the copy completes. cancelled
                            // is checked only right after a publish.
                            if (progress > lastProgress + Math.random() * 3f && progress < 1000) {
                                lastProgress = progress;
                                publishProgress(progress);
                                if (cancelled) {
                                    break;
                                }
                            }
                        }
                        inStream.close();
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                }

                @Override
                public void onprogressUpdate(int val) {
                    // A true answer from the listener is a cancel request. It is stored here
                    // rather than acted on, because the copy loop runs in onBackground.
                    if (hasCallback && aExportListener.onProgress(val, 1000)) {
                        cancelled = true;
                    }
                }

                @Override
                public void onEnd() {
                    if (failed) {
                        if (hasCallback) {
                            aExportListener.onError();
                        }
                    } else if (cancelled) {
                        // A cancelled copy removes the partial destination, and the listener gets
                        // no final call.
                        deleteAll(aDestFile);
                    } else {
                        if (hasCallback) {
                            aExportListener.onProgress(1000, 1000);
                        }
                    }
                }
            });
        }
    }

    /**
     * 将文本转变成字符串
     */
    private static String readStream(InputStream inStream) {
        // The stream is read line by line as UTF-8 and the lines are rejoined with \n, so line
        // endings become \n and trim drops surrounding whitespace. Any exception returns null,
        // including the one the InputStreamReader constructor throws for a null stream.
        String result = null;
        try {
            // 获得文本
            InputStreamReader reader = new InputStreamReader(inStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuffer sb = new StringBuffer();
            String lineTxt = null;
            while ((lineTxt = bufferedReader.readLine()) != null) {
                sb.append(lineTxt).append("\n");
            }
            reader.close();
            bufferedReader.close();
            result = sb.toString().trim();
        } catch (Exception e) {
            return result;
        }
        try {
            if (inStream != null) {
                inStream.close();
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * A directory path is created in full and returned. For a file whose parent already exists,
     * the same File is returned untouched. Otherwise the parent chain is created, a .nomedia file
     * is placed in the immediate parent, and an absolute-path File is returned. aFileUrl needs a
     * parent component, because getParentFile is dereferenced without a null check.
     */
    public static File buildFile(String aFileUrl, boolean isDir) {
        File ff = new File(aFileUrl);
        if (isDir) {
            ff.mkdirs();
            return ff;
        } else {
            if (ff.getParentFile().exists()) {
                return ff;
            }
        }
        ff.getParentFile().mkdirs();

        File temp = new File(ff.getParentFile(), ".nomedia");
        if (!temp.exists()) {// 防止图库扫描该目录
            try {
                temp.createNewFile();
            } catch (IOException e) {
            }
        }
        return new File(ff.getAbsolutePath());
    }

    /**
     * 同步复制文件
     *
     * @param aConfigFile
     * @param aDestFile
     */
    @Deprecated
    public static void copyFile(File aConfigFile, File aDestFile, IExport aExportListener) {
        // Progress goes out as 0, then each whole percent below 100 as it rises, then 100 after
        // the loop. A 10,000-byte file reports 40 and 81 before the closing 100. A missing source
        // throws FileNotFoundException, which is an IOException, so the call ends in onError.
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        final boolean hasCallback = aExportListener != null;
        try {
            inStream = new FileInputStream(aConfigFile);
            outStream = new FileOutputStream(aDestFile);

            // 使用数组进行复制
            byte[] buffer = new byte[1024 * 4];
            int byteCount = 0;
            int lastProgress = 0;
            int progress = 0;
            if (hasCallback) {
                aExportListener.onProgress(progress);
            }
            final long totalSize = inStream.available();
            long transSize = 0;
            while ((byteCount = inStream.read(buffer)) != -1) {// 循环从输入流读取buffer字节
                outStream.write(buffer, 0, byteCount);
                if (!hasCallback) {
                    continue;
                }
                transSize += byteCount;
                float ratio = transSize / (float) totalSize;
                progress = (int) (ratio * 100);
                if (progress > lastProgress && progress < 100) {// 变化不大就不通知啦
                    lastProgress = progress;
                    aExportListener.onProgress(lastProgress);
                }
            }
            if (hasCallback) {
                aExportListener.onProgress(100);
            }
            inStream.close();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (hasCallback) {
                aExportListener.onError();
            }
        }
    }

    /**
     * Null or missing paths are ignored. A plain file or an empty directory is deleted at once.
     * Otherwise the children are deleted recursively, when listFiles returns them and length() is
     * above zero, and then the directory itself. Exceptions are printed and swallowed, and
     * File.delete results are not checked.
     */
    public static void deleteAll(File aFile) {
        if (aFile == null || !aFile.exists()) {
            return;
        }
        try {
            boolean del = false;
            if (aFile.isFile()) {
                del = true;
            } else {
                String[] aPaths = aFile.list();
                if (aPaths != null && aPaths.length == 0) {
                    del = true;
                }
            }
            if (del) {
                aFile.delete();
                return;
            }
            File[] files = aFile.listFiles();
            if (files != null && aFile.length() > 0) {
                for (File temp : files) {
                    deleteAll(temp);
                }
            }
            aFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteAll(String aPath) {
        if (!TextUtils.isEmpty(aPath)) {
            deleteAll(new File(aPath));
        }
    }

    /**
     * 获取两个字符串的最大相同字串
     */
    public static String getCommonStr(String str1, String str2) {
        // Finds the longest common substring by brute force: each substring of the shorter string
        // is tested with contains against the longer one. For "abcde" and "xbcdy" the longest hit
        // is "bcd". On equal lengths the earliest start wins, because only strictly longer matches
        // replace it. No shared character gives "", and null arguments throw.
        String max = str1.length() >= str2.length() ? str1 : str2;
        String min = str1.length() >= str2.length() ? str2 : str1;
        int minLength = min.length();
        String templete = max;
        int resultLength = 0;
        String result = "";
        for (int i = 0; i < minLength; i++) {
            for (int j = i + 1; j <= minLength; j++) {
                if (templete.contains(min.substring(i, j))) {
                    int mm = j - i;
                    if (mm > resultLength) {
                        resultLength = mm;
                        result = min.substring(i, j);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Prefers the app-specific external directory for type when storage is mounted and that
     * directory exists. Otherwise it returns type under the shared external storage root, without
     * creating it.
     */
    public static File getExternalFilesDirEx(Context context, String type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File f = context.getExternalFilesDir(type);//返回应用程序在外部存储中的私有存储目录
            if (f != null && f.isDirectory()) {
                return f;
            }
        }
        File ff = new File(Environment.getExternalStorageDirectory(), type);
        return ff;
    }

    public static boolean isExist(Context context, String aPath) {
        if (!TextUtils.isEmpty(aPath)) {
            if (aPath.startsWith("asset")) {
                aPath = aPath.replaceFirst("assets://", "").replaceFirst("asset://", "");
                if (context != null) {
                    InputStream in = null;
                    try {
                        in = context.getAssets().open(aPath);
                        return in != null;
                    } catch (Exception e) {
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (Exception e2) {
                        }
                    }
                }
            } else {
                File file = new File(aPath);
                if (file.exists()) {
                    if (file.length() > 0) {
                        return true;
                    }
                    // As a side effect, an existing zero-length file is deleted before false is
                    // returned.
                    file.delete();
                }
            }
        }
        return false;
    }

    public static boolean isExist(String aPath) {
        // With no Context, asset paths always yield false here.
        return isExist(null, aPath);
    }

    /**
     * 读文本文件
     */
    public static String readTxtFile(Context context, String aPath) {
        // The asset scheme is matched case-insensitively and needs a Context; otherwise the path
        // is read as a file. A missing or empty file returns null before anything is opened. A
        // failed open leaves the stream null, which readStream turns into null.
        if (TextUtils.isEmpty(aPath)) {
            return null;
        }
        InputStream is = null;
        if (aPath.toLowerCase().startsWith("asset://".toLowerCase()) && context != null) {
            try {
                is = context.getAssets().open(aPath.replace("asset://", ""));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            File file = new File(aPath);
            if (!file.exists() || file.length() == 0) {
                return null;
            }
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        String result = readStream(is);
        return result;
    }

    public static String readTxtFile(String aPath) {
        return readTxtFile(null, aPath);
    }

    /**
     * 同步复制文件
     */
    public static void syncCopyFile(File aConfigFile, File aDestFile, IExport2 aExportListener) {
        // Uses the same guard and per-mille loop as AsyncCopyFile, but runs on the calling thread
        // and checks the listener's boolean directly. The return value of the initial 0 call is
        // ignored.
        if (aConfigFile == null || aDestFile == null || !aConfigFile.exists()) {
            return;
        }
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        final boolean hasCallback = aExportListener != null;
        try {
            inStream = new FileInputStream(aConfigFile);
            outStream = new FileOutputStream(aDestFile);
            byte[] buffer = new byte[1024 * 4];
            int byteCount = 0;
            int lastProgress = 0;
            int progress = 0;
            if (hasCallback) {
                aExportListener.onProgress(progress, 1000);
            }
            final long totalSize = inStream.available();
            long transSize = 0;
            boolean cancled = false;
            while ((byteCount = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, byteCount);
                if (!hasCallback) {
                    continue;
                }
                transSize += byteCount;
                float ratio = transSize / (float) totalSize;
                progress = (int) (ratio * 1000);
                if (progress > lastProgress + Math.random() * 3f && progress < 1000) {
                    // Only a reported step can cancel. A true answer breaks out before more bytes
                    // are written, and the partial destination is then deleted.
                    cancled = aExportListener.onProgress(progress, 1000);
                    if (cancled) {
                        break;
                    }
                }
            }
            if (cancled) {
                deleteAll(aDestFile);
            } else {
                if (hasCallback) {
                    aExportListener.onProgress(1000, 1000);
                }
            }
            inStream.close();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (hasCallback) {
                aExportListener.onError();
            }
        }
    }

    /**
     * Extracts each entry of the archive at aUrl under aDstPath and returns a guess at the
     * extracted root. An empty aDstPath becomes aUrl without its extension, so /x/pack.zip gives
     * /x/pack. An I/O failure on one entry skips only that entry. A failure to open the archive
     * propagates unchecked. Any other failure returns destPath, which is the last fully written
     * file or "".
     */
    @SuppressLint("NewApi")
    public static String unzip(String aUrl, String aDstPath) {
        String destPath = "";
        String rootPath = null;
        InputStream in = null;
        OutputStream out = null;
        ZipFile zipfile = null;
        try {
            if (TextUtils.isEmpty(aDstPath)) {
                aDstPath = aUrl.substring(0, aUrl.lastIndexOf("."));// 去掉后缀
            }
            zipfile = new ZipFile(aUrl);
            Enumeration<?> e = zipfile.entries();
            if (e == null) {
                return aDstPath;
            }
            ArrayList<String> foldlist = new ArrayList<String>();
            ZipEntry zipEntry = null;
            while (e.hasMoreElements()) {
                String folder = null;
                try {
                    zipEntry = (ZipEntry) e.nextElement();
                    if (zipEntry.isDirectory()) {
                        if (aDstPath.endsWith("/")) {
                            folder = aDstPath + zipEntry.getName();
                        } else {
                            folder = aDstPath + File.separator + zipEntry.getName();
                        }
                        // The canonical-path check stops entry names containing .. or absolute
                        // parts from landing outside aDstPath. Such entries are also left out of
                        // foldlist.
                        if (!isInsideDir(new File(aDstPath), new File(folder))) {
                            continue;
                        }
                        buildFile(folder, true);
                    } else {
                        String filePath = aDstPath + File.separator + zipEntry.getName();
                        if (!isInsideDir(new File(aDstPath), new File(filePath))) {
                            continue;
                        }
                        // buildFile creates any missing parent folders, so a file entry extracts
                        // even when its directory entry is absent or comes later.
                        OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(buildFile(filePath, false)));
                        InputStream fileIn = zipfile.getInputStream(zipEntry);
                        in = fileIn;
                        out = fileOut;
                        try {
                            byte[] buffer = new byte[4 * 1024];
                            int readLen = 0;
                            // read returns -1 at the end, so the >= 0 test also keeps looping on a
                            // zero-length read.
                            while ((readLen = fileIn.read(buffer, 0, 1024 * 4)) >= 0) {
                                fileOut.write(buffer, 0, readLen);
                            }
                            fileOut.flush();
                            fileOut.close();
                            // destPath tracks the last fully written file, and a non-I/O failure
                            // returns it.
                            destPath = filePath;
                        } catch (IOException e1) {
                            throw e1;
                        } catch (Throwable t) {
                            if (fileIn != null) {
                                fileIn.close();
                            }
                            fileOut.close();
                            throw t;
                        }
                    }
                } catch (IOException e1) {
                    // 单个条目失败时继续解压下一个
                }
                if (folder != null) {
                    foldlist.add(folder);
                }
            }
            int size = foldlist.size();
            String parent = null;
            // The folder paths are folded with getCommonStr into one shared string, and a single
            // folder uses its parent instead. rootPath is set only when that string is not an
            // existing directory. For example, /x/pack/data/img1/ and /x/pack/data/img2/ share
            // /x/pack/data/img, so /x/pack/data is returned. With no folder entries, aDstPath is
            // returned.
            if (size >= 2) {// 有共同的地方
                String common = foldlist.get(0);
                for (int i = 1; i < size; i++) {
                    common = getCommonStr(common, foldlist.get(i));
                }
                parent = common;
            } else if (size == 1) {
                parent = new File(foldlist.get(0)).getParent();
            }
            if (!TextUtils.isEmpty(parent)) {
                File f = new File(parent);
                if (!f.isDirectory()) {
                    rootPath = f.getParent();
                }
            }
            foldlist.clear();
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            return TextUtils.isEmpty(rootPath) ? aDstPath : rootPath;
        } catch (IOException e) {
            // Only an IOException that escapes the per-entry handling reaches here, such as a
            // failure to open the archive. It is rethrown unchecked, so callers see it even though
            // the signature declares nothing.
            throw rethrowUnchecked(e);
        } catch (Throwable t) {
            return destPath;
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the comparison. The trailing
     * separator stops a sibling such as /x/pack2/a from passing as inside /x/pack. The directory
     * itself counts as inside.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Writes text as UTF-8, replacing any existing content. Returns true after the stream closes.
     * Returns false for an empty path or an I/O error, such as a missing parent directory.
     */
    public static boolean writeText2File(String text, String outFile) {
        FileOutputStream out = null;
        try {
            if (!TextUtils.isEmpty(outFile)) {
                out = new FileOutputStream(new File(outFile));
                out.write(text.getBytes("UTF-8"));
                out.close();
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 抛出受检异常而无需声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, and the cast is erased at run time,
        // so the original checked exception is thrown unchanged. The return type lets callers
        // write throw rethrowUnchecked(e), which ends the branch for the compiler.
        throw (T) thrown;
    }
}
