/*
 * Static entry point that initializes the SDK once and keeps process-wide registries: MV cases,
 * named font paths, a Typeface cache, the shader feather value and the software-decoder flag.
 * initialize checks CPU support and validates the keys. It then brings up the utilities, recorder
 * and editor in order and marks the class initialized; later calls only log a warning. registerMV
 * unzips an MV package into a cache folder named from the path's hash, parses it, and adds it to
 * the case list that getCurrentMV searches by id. recycle clears the registries but does not undo
 * initialization.
 */
package com.rd.vecore;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.rd.ireader.ExImageReader;
import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.CpuInfoReader;
import com.rd.lib.utils.FileUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.recorder.api.RecorderCore;
import com.rd.vecore.exception.InitializeException;
import com.rd.vecore.models.MVInfo;
import com.rd.vecore.models.VisualCustomFilter;
import com.rd.vecore.models.mv.MVAsset;
import com.rd.vecore.models.mv.MVCaseInfo;
import com.rd.vecore.models.mv.MVObject;
import com.rd.vecore.models.mv.MVParser;
import com.rd.vecore.utils.internal.PathUtils;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.utils.EditorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * initialize sdk
 */
public final class RdVECore {
    public static final int DEFAULT_MV_ID = 0;
    /**
     * Set only at the end of a successful initialize; recycle does not clear it.
     */
    private static boolean initialized;
    private static ArrayList<MVCaseInfo> mvCases = new ArrayList<>();
    private static String tag = "rdVECore";
    private static HashMap<String, String> ttfPaths = new HashMap<>();
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();
    private static float globalFilterFeatherX = 0.1f;
    /**
     * Taken from the ForceSWCodec argument during the first successful initialize.
     */
    private static boolean forceSWDecoder = false;

    /**
     * video effect version
     *
     * @return
     */
    public static String getVersion() {
        return "1.1.1311592(RC)";
    }

    /**
     * video effect version code
     *
     * @return
     */
    public static int getVersionCode() {
        return 13;
    }

    /**
     * @param context
     * @param dataPath
     * @param appKey
     * @param appSecret
     * @param hwKey
     * @param isDebug
     * @throws InitializeException
     */
    public static void initialize(Context context, String dataPath, String appKey, String appSecret, String hwKey, boolean isDebug) throws InitializeException {
        initialize(context, dataPath, appKey, appSecret, hwKey, isDebug, false);
    }

    /**
     * @param context
     * @param dataPath
     * @param appKey
     * @param appSecret
     * @param hwKey
     * @param isDebug
     * @param ForceSWCodec
     * @throws InitializeException
     */
    public static void initialize(Context context, String dataPath, String appKey, String appSecret, String hwKey, boolean isDebug, boolean ForceSWCodec) throws InitializeException {
        try {
            // Runs before the CPU check, so these utilities are set up even when the architecture
            // is rejected and the method returns without an error.
            CoreUtils.init(context.getApplicationContext());
            if (!isSupportCPUArch()) {
                LogUtil.w("Not supported cpu architecture");
                return;
            }
            if (!isInitialized()) {
                // Both keys are required. The InitializeException thrown here is caught by the
                // generic handler below and wrapped in another InitializeException.
                if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret))
                    throw new InitializeException("RdVECore,initialize appKey or appSecret recordermainif null");
                com.rd.vecore.utils.internal.CoreUtils.init(context, dataPath);
                RecorderCore.setDebugable(isDebug);
                LogUtil.enableDebug(isDebug);
                LogUtil.setTag(tag);
                // Runs after the internal CoreUtils.init that received dataPath, and reads the log
                // and temp directories from PathUtils.
                EditorUtils.initialize(context, isDebug, PathUtils.getActiveLogDir());
                RecorderCore.initialize(context, appKey, appSecret, hwKey, PathUtils.getTempDir());
                EnhanceVideoEditor.initialize(context, context.getPackageName(), getVersion(), context.getPackageName(), "");
                // The image reader is initialized only when CoreUtils.hasKitKat() is true.
                if (CoreUtils.hasKitKat())
                    ExImageReader.native_init();
                // The registries are emptied on first initialization, so fonts or MVs registered
                // earlier in the process are dropped.
                mvCases.clear();
                ttfPaths.clear();
                typefaceCache.clear();
                forceSWDecoder = ForceSWCodec;
                initialized = true;
            } else {
                LogUtil.w("RdVECore be initialized.................");
            }

        } catch (UnsatisfiedLinkError e) {
            // A missing or incompatible native library raises UnsatisfiedLinkError, which is an
            // Error and so would not be caught by the Exception handler.
            throw new InitializeException("Library .so load failed.", e);
        } catch (Exception e) {
            throw new InitializeException(e);
        }

    }

    /**
     * @param context
     * @param dataPath
     * @param appKey
     * @param appSecret
     * @param isDebug
     * @throws InitializeException
     */
    public static void initialize(Context context, String dataPath, String appKey, String appSecret, boolean isDebug) throws InitializeException {
        initialize(context, dataPath, appKey, appSecret, null, isDebug);
    }

    private static boolean supportCpu = false;

    static {
        // CPU support is checked once, when the class loads; on a non-ARM CPU, initialize returns
        // without doing any work.
        CpuInfoReader.readCpuAllInfo();
        supportCpu = CpuInfoReader.isARMCPU();
    }

    public static boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    static List<M> getMVMediaObjects(MVObject mvasset, boolean audioonly) {
        // Returns null for audio-only requests or a null MV; otherwise returns the MV's media
        // objects.
        return audioonly ? null : mvasset != null ? mvasset.getMediaObjects() : null;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isSupportCPUArch() {
        return supportCpu;
    }

    private static void clearMvCases() {
        if (mvCases != null)
            mvCases.clear();
    }

    public static MVAsset getCurrentMV(int mvid) {
        // Id 0 is the default and never matches a registered case.
        if (mvid == DEFAULT_MV_ID || mvCases == null)
            return null;
        int len = mvCases.size();
        MVCaseInfo MVCase = null;
        boolean found = false;
        // A linear scan in which the first case with a matching id wins.
        for (int i = 0; i < len; i++) {

            MVCase = mvCases.get(i);
            if (MVCase.getId() == mvid) {
                found = true;
                break;
            }
        }
        if (found && MVCase != null) {
            return MVCase.getAsset();
        }
        return null;
    }

    /**
     * get shader feather value
     *
     * @return
     */
    public static float getGlobalFilterFeatherX() {
        return globalFilterFeatherX;
    }

    /**
     * get registered ttf path
     *
     * @param ttfPath
     * @return
     */
    public static String getTTF(String ttfPath) {
        // Returns null when the name was never registered.
        return ttfPaths.containsKey(ttfPath) ? ttfPaths.get(ttfPath) : null;
    }

    /**
     * get Type Face
     *
     * @param ttf key
     * @return Type Face
     */
    public static Typeface getTTFace(String ttf) {
        // The cache is keyed by file path. A missing file returns null and is not cached, so it is
        // checked again on the next call.
        if (!typefaceCache.containsKey(ttf)) {
            if (TextUtils.isEmpty(ttf) || !new File(ttf).exists())
                return null;
            Typeface tf = Typeface.createFromFile(ttf);
            typefaceCache.put(ttf, tf);
        }

        return typefaceCache.get(ttf);
    }

    /**
     * 注册全局自定义滤镜
     *
     * @param context
     * @param strPath
     * @return filterId
     */
    public static int registerCustomFilter(Context context, String strPath) {
        return EnhanceVideoEditor.registerCustomFilterGlobal(context, strPath);
    }

    /**
     * 注册全局自定义滤镜
     *
     * @param context
     * @param vcf
     * @return filterId
     */
    public static int registerCustomFilter(Context context, VisualCustomFilter vcf) {
        return EnhanceVideoEditor.registerCustomFilterGlobal(vcf.getFilterInternl());
    }

    /**
     * 清除所有自定义滤镜
     *
     * @return
     */
    public static boolean unregisterAllCustomFilters() {
        return EnhanceVideoEditor.unregisterAllCustomFilters();
    }

    /**
     * 取消注册指定的滤镜
     * Remove custom filter in global.
     *
     * @param id filterId
     * @return
     */
    public static boolean unregisterCustomFilter(int id) {
        return EnhanceVideoEditor.unregisterCustomFilter(id);
    }

    /**
     * 注册mv
     *
     * @param path MV资源压缩包路径
     * @return <code>MVInfo</code>
     * @throws JSONException
     */
    public static MVInfo registerMV(String path) throws JSONException {
        MVCaseInfo MVCase = null;
        boolean needdecompression = true;
        if (!TextUtils.isEmpty(path)) {
            // The cache folder is named with the decimal hashCode of the package path, so the same
            // path always maps to the same folder.
            String key = Integer.toString(path.hashCode());
            File mvfolder = new File(PathUtils.getMvDir() + "/" + key);
            // reuse the already unzipped folder if its cache record is still valid
            if (mvfolder.isDirectory()) {
                // The unzipped folder is reused only when isRecordedAfter accepts the record for
                // this key against the folder's modification time, and then also against its first
                // entry's time; otherwise the folder is rebuilt.
                needdecompression = !com.rd.vecore.utils.internal.CoreUtils.isRecordedAfter(key,
                        mvfolder.lastModified());
                if (!needdecompression) {
                    File[] childfolders = mvfolder.listFiles();
                    if (childfolders != null) {
                        childfolders[0].getAbsolutePath();
                        needdecompression = !com.rd.vecore.utils.internal.CoreUtils.isRecordedAfter(key,
                                childfolders[0].lastModified());
                    }
                }
            }
            if (needdecompression) {
                // Old contents are removed before unzipping, so cases from an earlier package
                // cannot mix with the new one.
                FileUtils.deleteAll(mvfolder);
                try {
                    FileUtils.unzip(path, mvfolder.getAbsolutePath());
                } catch (Exception e) {
                    // A package that can't be read (missing, or not a zip) builds no case.
                    return null;
                }
                File[] files = mvfolder.listFiles();
                // Each top-level directory is parsed as a case. With several directories, MVCase
                // ends up as the last one, and only that one is registered below.
                for (File file : files) {
                    if (file.isDirectory()) {
                        MVCase = new MVCaseInfo();
                        MVCase.setPath(file.getAbsolutePath());
                        MVAsset mvAsset = new MVAsset();
                        mvAsset.setPath(MVCase.getPath());
                        MVParser.getInstance().loadCase(mvAsset, MVCase, MVCase.getPath());
                        // Records the time for this key, so the next registerMV call for the same
                        // path can skip decompression.
                        com.rd.vecore.utils.internal.CoreUtils.recordTime(key);
                    }
                }
            } else {
                File[] cases = mvfolder.listFiles();
                // When the folder is reused, only its first entry is loaded as the case.
                String fPath = cases != null && cases.length > 0 ? cases[0].getAbsolutePath() : null;
                if (!TextUtils.isEmpty(fPath)) {
                    MVCase = new MVCaseInfo();
                    MVCase.setPath(fPath);
                    MVAsset mvAsset = new MVAsset();
                    mvAsset.setPath(MVCase.getPath());
                    MVParser.getInstance().loadCase(mvAsset, MVCase, MVCase.getPath());
                }
            }
            if (MVCase != null) {
                // A new asset is built from the case path, with an id taken from the path's hash,
                // and it replaces the case's asset. First, the start and end times of the asset
                // that loadCase attached are copied over and converted from milliseconds to
                // seconds, so 1500 becomes 1.5.
                MVAsset mvAsset = new MVAsset();
                mvAsset.setPath(MVCase.getPath());
                mvAsset.setId((long) mvAsset.getPath().hashCode());
                mvAsset.setName(MVCase.getName());
                MVParser.getInstance().loadAsset(mvAsset, mvAsset.getPath());
                MVAsset currentAsset = MVCase.getAsset();
                if (currentAsset != null) {
                    MVCase.setStartTime(currentAsset.getStartTime() / 1000f);
                    MVCase.setEndTime(currentAsset.getEndTime() / 1000f);
                }
                MVCase.setAsset(mvAsset);
                // The case is added only when no registered case has the same id, so registering
                // the same package again does not create a duplicate.
                if (mvCases != null && getCurrentMV(MVCase.getId()) == null)
                    mvCases.add(MVCase);

            }
        }
        // Returns null for an empty path, an unreadable package, or a folder with no case
        // directory.
        return MVCase;
    }

    /**
     * 注册字体
     *
     * @param ttfName 字体名称
     * @param ttfPath ttf字体文件
     */
    public static void registerTTF(String ttfName, String ttfPath) {
        if (!TextUtils.isEmpty(ttfName) && !TextUtils.isEmpty(ttfPath)) {
            File file = new File(ttfPath);
            // Empty names or paths and missing or empty files are ignored without an error;
            // registering a name again replaces its path.
            if (file.exists() && file.length() > 0)
                ttfPaths.put(ttfName, ttfPath);
        }
    }

    /**
     * 设置shader特效的渐变值
     *
     * @param feather
     */
    public static void setGlobalFilterFeatherX(float feather) {
        globalFilterFeatherX = feather;
    }

    public static void recycle() {
        // Clears the registries but leaves initialized set, so initialize will not refill them;
        // subtitle caches are reset only after a successful initialize.
        clearMvCases();
        ttfPaths.clear();
        typefaceCache.clear();
        if (isInitialized())
            com.rd.vecore.utils.internal.CoreUtils.initSubtitleCaches();

    }
}
