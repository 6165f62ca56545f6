/*
 * Loads a frame animation from a directory holding params.json and per-item PNG sequences, then
 * draws the current frame onto a canvas. Each item is placed by face points or by a face
 * rectangle. setFlashPath recycles the previous bitmaps and calls load. load reads the params, and
 * buildFrames decodes every bitmap up front into a map from frame index to item list. advance
 * accumulates time, draw turns that time into a frame index, and drawFrame composes the frame's
 * items in an offscreen bitmap before copying it to the target canvas.
 */
package com.rd.recorder;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摘要：帧动画逻辑
 */

class FrameAnimation {

    private JSONObject config;
    /**
     * Number of frame indices in frameMap after a build. draw uses it as a modulus, which happens
     * only once loaded is true.
     */
    private int frameCount = -1;              //帧数量
    private String flashName = null;    //资源文件名称
    /**
     * True only when the path given to setFlashPath existed. Whether frames were actually built is
     * tracked by loaded.
     */
    private boolean ready;
    private Paint paint;
    private boolean loaded;
    private Context context;
    /**
     * Accumulated time, in the same unit as frameDuration. setFlashPath does not reset it, so a
     * new animation starts at whatever frame the elapsed time points to.
     */
    private double elapsed = 0;
    /**
     * Keys run from 0 to frameCount-1. Each list holds one FrameItem per itemList entry, in
     * itemList order.
     */
    private HashMap<Integer, ArrayList<FrameItem>> frameMap;
    private AssetManager assets;
    private String flashDir;
    /**
     * Taken from params.json. It stays -1 until a build reads it.
     */
    private double frameDuration = -1;
    private final String label;
    /**
     * With NONE, readFile returns empty data, so load fails. setFlashPath switches it to SDCARD.
     */
    private SourceType sourceType = SourceType.NONE;

    enum SourceType {ASSETS, SDCARD, NONE}

    /**
     * Default directory, used until setFlashPath replaces flashDir.
     */
    public final String folderName = "frame_shot";

    enum ReadMode  {STRING, BYTES}

    private int type = 0;

    /**
     * dt must use the same unit as frameDuration for draw's frame index to make sense.
     */
    public void advance(double dt) {
        elapsed += dt;
    }

    public FrameAnimation(Context context) {
        flashDir = folderName;
        label = toString();
        ready = false;
        init(context);

    }

    /**
     * Recycles the bitmaps of the current animation and empties the map before anything new is
     * loaded. A bad path therefore still leaves nothing to draw.
     */
    public void setFlashPath(String name) {
        ready = false;
        loaded = false;
        if (frameMap != null && frameMap.size() > 0) {
            for (Map.Entry<Integer, ArrayList<FrameItem>> entry : frameMap.entrySet()) {
                ArrayList<FrameItem> list = entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    FrameItem remove = list.remove(i);
                    if (remove != null) {
                        remove.recycle();
                    }
                }
                list.clear();
            }
            frameMap.clear();
        }
        // The path may name a file or a directory. Its last component becomes flashName and its
        // parent becomes flashDir. For example, /sdcard/fx/heart gives flashDir /sdcard/fx and
        // flashName heart, so params are read from /sdcard/fx/heart/params.json.
        if (name != null && !TextUtils.isEmpty(name)) {
            File file = new File(name);
            if (file.exists()) {
                sourceType = SourceType.SDCARD;
                flashName = file.getName();
                flashDir = file.getParent();
                load();
                // ready is set even if load failed. draw relies on loaded instead.
                ready = true;
                return;
            }
        }
        ready = false;
    }

    public void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns true only when params.json parsed and at least one frame index was built. It sets
     * loaded to match.
     */
    private boolean load() {

        loaded = false;
        if (flashName == null || flashDir == null) {
            Log.e("init", "[ERROR] mFlashName/mFlashDir recordermainif null");
            return false;
        }


        if (assets == null) {
            // Fetched lazily. readFile uses it only for the ASSETS source.
            assets = context.getAssets();
        }

        config = readParams();
        if (config == null) {
            Log.e("mjson", "[ERROR] flajson file read error");
            return false;
        }
        buildFrames();
        // An empty itemList gives zero frames, which leaves loaded false. draw then never divides
        // by a zero frameCount.
        if (frameCount <= 0) {
            return false;
        }
        loaded = true;
        return true;
    }

    private void buildFrames() {
        if (frameMap != null) {
            for (int j = 0; j < frameMap.size(); j++) {
                ArrayList<FrameItem> remove = frameMap.remove(0);
                if (remove != null && remove.size() > 0) {
                    for (int i = 0; i < remove.size(); i++) {
                        FrameItem imageInfos = remove.get(0);
                        imageInfos.recycle();
                    }
                }
            }
            frameMap.clear();
        }
        try {
            frameDuration = config.getInt("frameDuration");

            JSONArray array = config.getJSONArray("itemList");
            int len = array.length();
            int totatFrame = 0;
            // The longest item sequence sets the animation length. Every item gets an entry for
            // each of that many frame indices.
            for (int i = 0; i < len; i++) {
                totatFrame = Math.max(totatFrame, array.getJSONObject(i).getInt("frames"));
            }
            for (int i = 0; i < len; i++) {
                JSONObject itemJson = array.getJSONObject(i);
                int itemFrame = itemJson.getInt("frames");
                for (int j = 0; j < totatFrame; j++) {
                    FrameItem info = new FrameItem(itemJson);
                    if (itemFrame == totatFrame) {
                        info.path = flashDir + "/" + flashName + "/" + info.id + "/" + info.id + "_" + j + ".png";
                    } else {
                        info.path = flashDir + "/" + flashName + "/" + info.id + "/" + info.id + "_" + 0 + ".png";
                    }
                    // Shorter items cycle. With 10 total frames and an item of 4, frame 6 loads
                    // id/id_2.png, because 6 % 4 = 2.
                    if (itemFrame != totatFrame) {
                        info.bitmap = loadBitmap(info.id + "/" + info.id + "_" + (j % itemFrame) + ".png");
                    } else {
                        info.bitmap = loadBitmap(info.id + "/" + info.id + "_" + j + ".png");
                    }
                    info.frameIndex = j;
                    addFrame(j, info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Counts map keys, which equals the longest item length when itemList is non-empty. A
        // JSONException partway through keeps the frames added so far.
        frameCount = frameMap != null ? frameMap.size() : 0;
    }

    /**
     * Creates the map on first use. Items are appended in itemList order, so each frame's list
     * mirrors itemList.
     */
    private void addFrame(int index, FrameItem info) {
        if (frameMap == null) {
            frameMap = new HashMap<Integer, ArrayList<FrameItem>>();
        }
        if (frameMap.containsKey(index)) {
            frameMap.get(index).add(info);
        } else {
            ArrayList<FrameItem> list = new ArrayList<>();
            list.add(info);
            frameMap.put(index, list);
        }

    }

    /**
     * Returns null when the file cannot be read. BitmapFactory also returns null for undecodable
     * bytes. drawFrame skips items with null bitmaps.
     */
    private Bitmap loadBitmap(String path) {
        FileData fileData = readFile(flashDir + "/" + flashName + "/" + path, ReadMode.BYTES);
        byte[] bytes = fileData.bytes;
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Returns null for a missing params.json or malformed JSON.
     */
    private JSONObject readParams() {
        try {
            FileData fileData = readFile(flashDir + "/" + flashName + "/params" + ".json", ReadMode.STRING);
            if (fileData.content == null) {
                return null;
            }

            JSONObject json = new JSONObject(fileData.content);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every exception is swallowed, so callers see only null content or null bytes. In the ASSETS
     * case, a failed open leaves is null, and the read that follows fails inside the catch-all, so
     * the result stays empty.
     */
    private FileData readFile(String path, ReadMode readMode ) {
        FileData fileData = new FileData();
        InputStream is;
        switch (sourceType) {
            case ASSETS: {
                try {
                    is = assets.open(path);
                } catch (Throwable e) {
                    is = null;
                }
                try {
                    switch (readMode) {
                        case STRING:
                            fileData.content = readString(is);
                            break;
                        case BYTES:
                            fileData.bytes = readBytes(is);
                            break;
                        default:
                            break;
                    }

                } catch (Throwable e) {

                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
            case SDCARD:{
                File file = new File(path);
                // A path that is missing or is a directory yields empty data.
                if(file.isFile()){
                    try {
                        is = new FileInputStream(file);
                        try {
                            switch (readMode) {
                                case STRING:
                                    fileData.content = readString(is);
                                    break;
                                case BYTES:
                                    fileData.bytes = readBytes(is);
                                    break;
                                default:
                                    break;
                            }

                        } catch (Throwable e) {

                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        fileData.bytes = null;
                        fileData.content = null;
                        return fileData;
                    } catch (Throwable e) {

                    }
                }
            }
            break;
            default:
                break;
        }
        return fileData;
    }

    private byte[] readBytes(InputStream is) {
        try {
            // The buffer is sized from available() and filled by a single read.
            int available = is.available();
            byte[] out = new byte[available];
            is.read(out);
            return out;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String readString(InputStream is) {

        StringBuilder sb;
        try {
            // Reads in 8096-byte chunks until read returns no data. Each chunk is decoded with the
            // platform default charset.
            byte[] buffer = new byte[8096];
            sb=new StringBuilder();
            int len;
            while ((len=is.read(buffer))>0){
                sb.append(new String(buffer,0,len));
            }
        } catch (IOException e) {
            e.printStackTrace();
            sb = null;
        }
        return sb != null ? sb.toString() : null;
    }

    /**
     * Returns false without drawing until an animation has loaded.
     */
    public boolean draw(Canvas canvas, int angle, int w, int h, int cameraInfo, int index, int[] openEyePoint, int[] ClosedEyePoint, int[] mouthPoint, RectF rect) {
        if (!loaded) {
            return false;
        }
        // Truncating division gives the frame index. With frameDuration 40, elapsed 500 and 10
        // frames, the index is 12, and the modulus wraps it to 2.
        int frame = (int) (this.elapsed / frameDuration);
        drawFrame(canvas, frame % frameCount,true,  angle, w, h, cameraInfo, index, openEyePoint, ClosedEyePoint, mouthPoint, rect);
        return true;
    }

    /**
     * Draws all items of frame fidx into a new w by h ARGB bitmap, then copies that bitmap onto
     * canvas. on1on2, cameraInfo and index are not read.
     */
    public void drawFrame(Canvas canvas, int fidx, boolean on1on2, int angle, int w, int h, int cameraInfo, int index, int[] openEyePoint, int[] ClosedEyePoint, int[] mouthPoint, RectF rect) {
        if (!loaded) return;

        ArrayList<FrameItem> list = frameMap.get(fidx);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas targetCanvas = new Canvas(bitmap);

        Bitmap originBitmap = null;
        // 以 390 为基准宽度的缩放比例
        double ps = rect.width() / 390d;
        Integer hindex = null;
        // Face mode is on when openEyePoint is given. In that mode mouthPoint and ClosedEyePoint
        // are read as well, with x at [0] and y at [1].
        if (openEyePoint != null) {
            hindex = 1;
        }

        // Iterates in reverse, so the first itemList entry is painted last and ends up on top.
        for (int i = list.size() - 1; i >= 0; i--) {
            FrameItem info = list.get(i);
            Rect toRect = null;
            if (hindex != null) { //面部特效
                // pPoint 3 centres the scaled item on the mouth point. The local l holds the top
                // and t holds the left.
                if (info.pPoint == 3) {
                    int finalHeight = (int) (info.height * ps);
                    int finalWidth = (int) (info.width * ps);
                    int l = mouthPoint[1] - finalHeight / 2;
                    int t = mouthPoint[0] - finalWidth / 2;
                    toRect = new Rect(t, l, t + finalWidth, l + finalHeight);
                } else if (info.pPoint == 4) {
                    int finalHeight = (int) (info.height * ps);
                    int finalWidth = (int) (info.width * ps);
                    int l = (openEyePoint[0] + ClosedEyePoint[0]) / 2 - finalWidth / 2;
                    // pPoint 4 is centred horizontally between the eye x values, and vertically
                    // halfway between the mouth and the higher eye. With eye y values 200 and 210
                    // and mouth y 300, the centre y is 250.
                    int t = mouthPoint[1] - (mouthPoint[1] - Math.min(openEyePoint[1], ClosedEyePoint[1])) / 2 - finalHeight / 2;
                    toRect = new Rect(l, t, l + finalWidth, t + finalHeight);
                }
            }


            // These rect-based placements apply whether or not face mode is on. pPoint 5 sits
            // above the rect with its bottom on rect.top, pPoint 6 sits below rect.bottom, and
            // pPoint 0 is centred in the rect.
            if (info.pPoint == 5) {
                int finalHeight = (int) (info.height * ps);
                int finalWidth = (int) (info.width * ps);
                int l = (int) (rect.left + rect.width() / 2.0f) - finalWidth / 2;
                int t = (int) (rect.top - finalHeight);
                toRect = new Rect(l, t, l + finalWidth, t + finalHeight);
            } else if (info.pPoint == 6) {
                int finalHeight = (int) (info.height * ps);
                int finalWidth = (int) (info.width * ps);
                int l = (int) (rect.left + rect.width() / 2.0f - finalWidth / 2);
                int t = (int) (rect.bottom);
                toRect = new Rect(l, t, l + finalWidth, t + finalHeight);
            } else if (info.pPoint == 0) {
                int finalHeight = (int) (info.height * ps);
                int finalWidth = (int) (info.width * ps);
                int l = (int) (rect.left + rect.width() / 2.0f - finalWidth / 2);
                int t = (int) (rect.top + rect.height() / 2.0f - finalHeight / 2);
                toRect = new Rect(l, t, l + finalWidth, t + finalHeight);
            } else if (info.type == 1) {

                int l = (int) (w * info.position[0]);
                int t = (int) (h * info.position[1]);
                int r = l + info.width;
                int b = t + info.height;
                toRect = new Rect(l, t, r, b);

            }

            // Items with no placement, no bitmap or a recycled bitmap are skipped.
            if (toRect == null || info.bitmap == null || info.bitmap.isRecycled()) {
                continue;

            }

            originBitmap = info.bitmap;
            Matrix matrix = new Matrix();

            float widthScale = originBitmap.getWidth();
            float heightScale = originBitmap.getHeight();
            RectF rectFrom = new RectF(0, 0, widthScale, heightScale);
            RectF rectTo = new RectF(toRect);
            // END scales uniformly so the bitmap fits inside toRect, aligned to its right and
            // bottom edges.
            matrix.setRectToRect(rectFrom, rectTo, Matrix.ScaleToFit.END);
            if (info.type == 2) {
                //转换角度
                if (hindex != null) {//面部
                    // In face mode, type 2 items rotate by angle around a pivot two thirds of the
                    // way from the closed-eye point to the open-eye point.
                    int rx = (openEyePoint[0] + openEyePoint[0] + ClosedEyePoint[0]) / 3;
                    int ry = (openEyePoint[1] + openEyePoint[1] + ClosedEyePoint[1]) / 3;
                    matrix.postRotate(angle, rx, ry);
                }
            }
            Paint thePaint = paint;

            thePaint.setTextSize(40);

            thePaint.setStyle(Paint.Style.STROKE);

            targetCanvas.drawBitmap(originBitmap, matrix, thePaint);
        }
        targetCanvas.save();
        Matrix matrix = new Matrix();
        RectF rectFrom = new RectF(0, 0, w, h);
        RectF rectTo = new RectF(0, 0, w, h);
        // Both rects are the same size, so the matrix is the identity and the offscreen bitmap is
        // drawn one to one at the origin.
        matrix.setRectToRect(rectFrom, rectTo, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public double getFrameDuration() {
        // Reports 0 until an animation has loaded.
        return loaded ? frameDuration : 0;
    }

    /**
     * Holds the result of readFile. Only the field matching the ReadMode is filled, and it stays
     * null on failure.
     */
    class FileData {
        String content;
        byte[] bytes;
    }

}
