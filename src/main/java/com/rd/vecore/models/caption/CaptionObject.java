/*
 * Holds a caption's text style, frame layout, timing and placement. It turns them into two
 * rendered PNG layers for a video, and manages an on-screen edit view while the user adjusts the
 * caption. setVirtualVideo binds the player and measures the word layout into parentSize;
 * setFrameArray and updateLayoutRects turn the proportional show, frame and stretch rects into
 * pixel paddings. editCaptionMode adds a CaptionView that the style setters mirror into while it
 * exists, and quitEditCaptionMode reads position, scale, text, color and font back from it. apply
 * renders background and text passes into temp PNGs that become the caption lites pushed through
 * updateCaption, and the Parcel constructor and writeToParcel share one field order.
 */
package com.rd.vecore.models.caption;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.util.Log;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.exception.InvalidArgumentException;
import com.rd.vecore.caption.CaptionView;
import com.rd.vecore.utils.internal.PathUtils;
import com.rd.xpk.editor.modal.SEO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 字幕抽象对象
 */
public class CaptionObject implements Parcelable {
    /**
     * Rebuilds instances from a Parcel through the protected constructor, which reads fields in
     * the exact order writeToParcel writes them.
     */
    public static final Creator<CaptionObject> CREATOR = new Creator<CaptionObject>() {
        @Override
        public CaptionObject createFromParcel(Parcel in) {
            return new CaptionObject(in);
        }

        @Override
        public CaptionObject[] newArray(int size) {
            return new CaptionObject[size];
        }
    };
    /**
     * Alignment codes stored in textAlignment; getLayoutAlignment maps them to Layout.Alignment
     * and setTextAlignment clamps input into this 0..2 range.
     */
    public static final int TEXT_ALIGNMENT_LEFT = 0;
    public static final int TEXT_ALIGNMENT_CENTER = 1;
    public static final int TEXT_ALIGNMENT_RIGHT = 2;
    public static final float MIN_SCALE = 0.8F;
    public static final float MAX_SCALE = 2.8f;
    /**
     * 本地编辑视频时 此类可存放外部对象
     */
    private Object bindObject;
    /**
     * 开始时间(当前视频下)
     */
    private float timelineStart;
    /**
     * 结束时间(当前视频下)
     */
    private float timelineEnd;
    /**
     * 文本动画
     */
    private CaptionAnimation textAnim;
    /**
     * 图片动画
     */
    private CaptionAnimation imageAnim;
    /**
     * 字幕类型
     */
    private CaptionType captionType = CaptionType.sub;
    /**
     * 父容器尺寸
     */
    private Point parentSize = new Point(1, 1);
    /**
     * 缩放比例
     */

    private float scale = 1.0F;
    /**
     * 推荐区域
     */

    private RectF showRectF = new RectF(0.3F, 0.3F, 0.6F, 0.7F);
    /**
     * 显示区域 预览大小
     */

    private Rect scaledRect = new Rect((int) (showRectF.left * 640), (int) (showRectF.top * 640),
            (int) (showRectF.right * 640), (int) (showRectF.bottom * 640));
    /**
     * 字幕拆分后的组成
     **/
    private ArrayList<CaptionLiteObject> captionLites = new ArrayList<>();
    /**
     * 字幕内容
     */

    private String text;
    /**
     * 字幕对齐方式
     */
    private int textAlignment = 1;
    /**
     * 描边
     */
    private boolean shadow;
    /**
     * 粗体加粗
     */
    private boolean bold;
    /**
     * 字幕斜体
     */
    private boolean italic;
    /**
     * 文字颜色
     */
    private int textColor = -1;
    /**
     * 文字描边颜色
     */

    private int shadowColor;
    /**
     * 文字大小
     */
    private float textSize = 14.0F;
    /**
     * 字体路径
     */

    private String fontFilePath;


    /**
     * 字幕特效 边框
     */
    private RectF frameRect = new RectF(0.01F, 0.01F, 0.99F, 0.99F);
    /**
     * Frame image descriptions handed to every CaptionView; setFrameArray and the copy constructor
     * rebuild it with keys 0..n-1 in value order, and the entry at index 0 supplies framePath.
     */
    private SparseArray<FrameInfo> frameInfos = new SparseArray<>();
    /**
     * Stretch ranges passed unchanged to CaptionView alongside frameInfos; setFrameArray requires
     * at least one.
     */
    private ArrayList<TimeArray> timeArrays = new ArrayList<>();
    /**
     * Frame style code stored by setFrameArray and forwarded as-is to CaptionView.
     */
    private int frameType;
    /**
     * 是否是拉伸扩展框
     */
    private boolean extendRegion;
    /**
     * 是否自适应区域大小
     */
    private boolean fitToRegion;
    /**
     * 中心点 (相对于父容器的比例)
     */
    private PointF centerPointF = new PointF(0.5F, 0.5F);
    /**
     * 文本和实际边距
     */
    private Rect wordPadding = new Rect();
    /**
     * Frame height in word-layout pixels, computed by updateLayoutRects as the ceiling of the show
     * height times the frameRect height.
     */
    private int frameHeightPx;
    /**
     * Stretch margins in pixels, overwritten by updateLayoutRects from stretchRect whenever a
     * player is bound.
     */
    private Rect stretchPadding = new Rect(1, 1, 2, 2);
    /**
     * Stretchable part of the frame as fractions of the show area; left and top are insets, while
     * right and bottom share the same origin, so 1 minus them gives the far margins.
     */
    private RectF stretchRect = new RectF(0.1F, 0.1F, 0.99F, 0.99F);
    /**
     * Path of the first frame image, passed to CaptionView as the frame source.
     */
    private String framePath;
    /**
     * Layer index passed to CaptionView; setFrameArray resets it to 0.
     */
    private int layerIndex;
    /**
     * 字幕所占区域 (相对于父容器的比例)
     */
    private RectF captionDisplayRect = new RectF();
    /**
     * Fill and stroke alpha in 0..255, pushed to the edit view by their setters and passed to
     * every CaptionView built here.
     */
    private int textColorAlpha = 255;
    private int textStrokeAlpha = 255;
    /**
     * Outline width passed to CaptionView and to the edit view's setOutlineWidth.
     */
    private float textStrokeWidth = 2.0F;
    private float outlineScale;
    /**
     * Angle set by rotateCaption and applied to every CaptionView built from this object.
     */
    private float rotation;
    /**
     * 中心点像素位置
     */
    private Point centerPoint = new Point();
    /**
     * Becomes true after apply renders the lites; updateCaption pushes nothing to the video until
     * then.
     */
    private boolean captionShown;
    /**
     * Set once the caption is moved or applied; updateLayoutRects then takes the center from
     * captionDisplayRect instead of from the center of showRectF.
     */
    private boolean positionChanged;
    /**
     * Frame scale stored by updateStyleDisf and passed to every CaptionView and applyConfig call.
     */
    private float frameScale = 1.0F;
    private String logTag = "CaptionObject";
    /**
     * Caller-owned value with no effect on rendering; neither parceled nor copied by the copy
     * constructor.
     */
    private Object tag;
    /**
     * Player and video bound by setVirtualVideo; apply and editCaptionMode throw unless both are
     * set, and the copy constructor shares them by reference.
     */
    private VirtualVideo virtualVideo;
    private VirtualVideoView videoView;
    /**
     * 编辑状态下的字幕视图
     */
    private CaptionView editView;

    /**
     * Default caption of type sub, centered at (0.5, 0.5), with text color -1 (opaque white as an
     * ARGB int) and size 14; setVirtualVideo must run before apply or editCaptionMode.
     */
    public CaptionObject() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method without the other shifts every later read.
     */
    protected CaptionObject(Parcel in) {
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        textAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        imageAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        int tmpCaptionType = in.readInt();
        // -1 is the marker writeToParcel uses for a null type; any other value is an ordinal of
        // CaptionType.
        this.captionType = tmpCaptionType == -1 ? null : CaptionType.values()[tmpCaptionType];
        this.parentSize = in.readParcelable(Point.class.getClassLoader());
        this.captionDisplayRect = in.readParcelable(RectF.class.getClassLoader());
        this.scale = in.readFloat();
        this.showRectF = in.readParcelable(RectF.class.getClassLoader());
        this.scaledRect = in.readParcelable(Rect.class.getClassLoader());
        this.captionLites = in.createTypedArrayList(CaptionLiteObject.CREATOR);
        this.text = in.readString();
        this.textAlignment = in.readInt();
        this.shadow = in.readByte() != 0;
        this.bold = in.readByte() != 0;
        this.italic = in.readByte() != 0;
        this.textColor = in.readInt();
        this.textColorAlpha = in.readInt();
        this.textStrokeAlpha = in.readInt();
        this.textStrokeWidth = in.readFloat();
        this.shadowColor = in.readInt();
        this.textSize = in.readFloat();
        this.fontFilePath = in.readString();
        this.frameRect = in.readParcelable(RectF.class.getClassLoader());

        this.frameInfos = in.readSparseArray(FrameInfo.class.getClassLoader());

        // readList appends into an existing list, so a fresh one is created first.
        this.timeArrays = new ArrayList<>();
        in.readList(this.timeArrays, TimeArray.class.getClassLoader());

        this.frameType = in.readInt();
        this.extendRegion = in.readByte() != 0;
        this.fitToRegion = in.readByte() != 0;
        this.centerPointF = in.readParcelable(PointF.class.getClassLoader());
        this.wordPadding = in.readParcelable(Rect.class.getClassLoader());
        this.frameHeightPx = in.readInt();
        this.stretchPadding = in.readParcelable(Rect.class.getClassLoader());
        this.stretchRect = in.readParcelable(RectF.class.getClassLoader());
        this.framePath = in.readString();
        this.layerIndex = in.readInt();
        outlineScale = in.readFloat();
        rotation = in.readFloat();
        centerPoint = in.readParcelable(Point.class.getClassLoader());
        this.captionShown=in.readByte() != 0;
        this.positionChanged =in.readByte() != 0;
        this.frameScale=in.readFloat();
    }

    /**
     * A null argument leaves all defaults in place. Rects and points are copied into new or
     * existing objects, but the player, video, bound object, frame infos, time arrays and caption
     * lite objects are shared by reference with the source.
     */
    public CaptionObject(CaptionObject other) {
        if (null != other) {
            videoView = other.videoView;
            virtualVideo = other.virtualVideo;
            if (null != other.parentSize) {
                parentSize.set(other.parentSize.x, other.parentSize.y);
            }
            positionChanged = other.positionChanged;
            // captionLites is still empty here, so these calls only store copies of the animations
            // and touch no lite.
            setTextAnim(other.textAnim);
            setImageAnim(other.imageAnim);
            timelineStart = other.timelineStart;
            timelineEnd = other.timelineEnd;
            // Reads other.captionType.ordinal(), so the source needs a non-null type.
            captionType = CaptionType.values()[other.captionType.ordinal()];
            if (null != other.captionLites) {
                captionLites.addAll(other.captionLites);
            }
            scale = other.scale;
            if (null != other.showRectF) {
                showRectF.set(other.showRectF);
            }
            if (null != other.scaledRect) {
                scaledRect.set(other.scaledRect);
            }
            text = other.text;
            textAlignment = other.textAlignment;
            shadow = other.shadow;
            bold = other.bold;
            italic = other.italic;
            textColor = other.textColor;
            textColorAlpha = other.textColorAlpha;
            textStrokeAlpha = other.textStrokeAlpha;
            textStrokeWidth = other.textStrokeWidth;
            shadowColor = other.shadowColor;
            textSize = other.textSize;
            fontFilePath = other.fontFilePath;
            frameRect = new RectF(other.frameRect);
            frameInfos = new SparseArray<>();
            if (other.frameInfos != null) {
                // Re-keys the entries as 0..n-1 in the source's value order, the same way
                // setFrameArray stores them.
                for (int i = 0, size = other.frameInfos.size(); i < size; i++) {
                    frameInfos.append(i, other.frameInfos.valueAt(i));

                }
            }
            timeArrays = new ArrayList<>();
            if (other.timeArrays != null) {
                timeArrays.addAll(other.timeArrays);
            }
            frameType = other.frameType;
            extendRegion = other.extendRegion;
            fitToRegion = other.fitToRegion;
            if (null != other.centerPointF) {
                centerPointF = new PointF(other.centerPointF.x, other.centerPointF.y);
            }
            if (other.wordPadding != null) {
                wordPadding = new Rect(other.wordPadding);
            }
            frameHeightPx = other.frameHeightPx;
            if (null != other.stretchPadding) {
                stretchPadding.set(other.stretchPadding);
            }
            if (other.stretchRect != null) {
                stretchRect.set(other.stretchRect);
            }
            framePath = other.framePath;
            layerIndex = other.layerIndex;
            outlineScale = other.outlineScale;
            rotation = other.rotation;
            if (null != other.centerPoint) {
                this.centerPoint = new Point(other.centerPoint);
            }
            if (null != other.captionDisplayRect) {
                this.captionDisplayRect.set(other.captionDisplayRect);
            }
            bindObject = other.bindObject;
            frameScale=other.frameScale;
        }
    }

    /**
     * 获取文字显示对齐
     */

    private Layout.Alignment getLayoutAlignment() {
        // Maps TEXT_ALIGNMENT_LEFT to ALIGN_NORMAL and TEXT_ALIGNMENT_RIGHT to ALIGN_OPPOSITE;
        // every other value, including 1, gives ALIGN_CENTER.
        Layout.Alignment resule = Layout.Alignment.ALIGN_CENTER;
        if (this.textAlignment == CaptionObject.TEXT_ALIGNMENT_LEFT) {
            resule = Layout.Alignment.ALIGN_NORMAL;
        } else if (this.textAlignment == CaptionObject.TEXT_ALIGNMENT_RIGHT) {
            resule = Layout.Alignment.ALIGN_OPPOSITE;
        }
        return resule;
    }

    /**
     * The class does not override hashCode, so this is Object's identity hash; apply builds the
     * temp PNG names from it, so one instance passes the same base names on every apply.
     */
    private int getCaptionId() {
        return hashCode();
    }

    /**
     * 将字幕生成宽高为一定比例的图片
     *
     */
    public void apply() throws InvalidArgumentException {
        // Renders and immediately pushes the result to the video.
        apply(true);
    }

    /**
     * 将字幕生成宽高为一定比例的图片
     *
     */
    public void apply(boolean isCaptionShown) throws InvalidArgumentException {
        // Throws unless setVirtualVideo bound both a player and a video.
        if (videoView == null || virtualVideo == null) {
            throw new InvalidArgumentException("apply   invalid  player. .");
        }
        // Marks the position as applied, so later updateLayoutRects calls keep centerPointF at the
        // rendered rect's center.
        positionChanged = true;
        int orginWidth = parentSize.x;
        int orginHeight = parentSize.y;
        // While editing, getScale also pulls the live scale from the edit view.
        float scale = getScale();
        // Turns the proportional center into parent pixels, e.g. (0.5, 0.5) on a 640x360 parent
        // gives (320, 180).
        final Point captionCenterPoint = new Point((int) (centerPointF.x * orginWidth), (int) (centerPointF.y * orginHeight));
        // Each pass builds a fresh view from the current fields; the paddings and scaledRect are
        // whatever updateLayoutRects last computed.
        CaptionView goods = new CaptionView(videoView.getContext(), 0, getText(), getTextColor(), getFontFilePath(), frameScale, new Point(parentSize), new Point(captionCenterPoint), (int) getTextSize(), getShadowColor(), framePath, frameType, frameRect, extendRegion, fitToRegion, frameInfos, timeArrays, captionType, new PointF(centerPointF.x, centerPointF.y), wordPadding, frameHeightPx, stretchPadding, layerIndex, getLayoutAlignment(), new Rect(scaledRect), textColorAlpha, textStrokeAlpha, textStrokeWidth, bold, italic, shadow);
        goods.applyConfig(frameType, frameRect, frameInfos, timeArrays, extendRegion, fitToRegion, new PointF(centerPointF.x, centerPointF.y), wordPadding, frameHeightPx, stretchPadding, layerIndex, scaledRect, frameScale);
        // The first pass renders the background frame layer; its bounds become maskRect and
        // captionDisplayRect.
        goods.setRenderState(CaptionView.RenderState.STATE_SAVE_BG);
        goods.setText(getText());
        goods.setAlignment(getLayoutAlignment());
        goods.setFillColor(getTextColor());
        goods.setScale(scale);
        goods.moveTo(captionCenterPoint);
        goods.setCaptionRotation(getRotateCaption());
        int id = getCaptionId();
        String pngPath = PathUtils.buildTempPath("sub_" + id, "png");
        goods.saveImage(pngPath);
        // Bounds are in parent pixels; dividing by parentSize below turns them into fractions,
        // e.g. left 160 on a 640-wide parent gives 0.25.
        Rect maskRect = new Rect(goods.getLeft(), goods.getTop(), goods.getRight(), goods.getBottom());
        //生成预览区域
        captionDisplayRect.set((float) ((maskRect.left + 0.0) / orginWidth),
                (float) ((maskRect.top + 0.0) / orginHeight),
                (float) ((maskRect.right + 0.0) / orginWidth),
                (float) ((maskRect.bottom + 0.0) / orginHeight));
        // Releases the first view before the second pass builds its own.
        goods.stop();

        goods = new CaptionView(videoView.getContext(), 0, getText(), getTextColor(), getFontFilePath(), frameScale, new Point(parentSize), new Point(captionCenterPoint), (int) getTextSize(), getShadowColor(), framePath, frameType, frameRect, extendRegion, fitToRegion, frameInfos, timeArrays, captionType, new PointF(centerPointF.x, centerPointF.y), wordPadding, frameHeightPx, stretchPadding, layerIndex, getLayoutAlignment(), new Rect(scaledRect), textColorAlpha, textStrokeAlpha, textStrokeWidth, bold, italic, shadow);
        goods.applyConfig(frameType, frameRect, frameInfos, timeArrays, extendRegion, fitToRegion, new PointF(centerPointF.x, centerPointF.y), wordPadding, frameHeightPx, stretchPadding, layerIndex, scaledRect, frameScale);
        // The second pass renders the text layer into its own PNG; its bounds size the text lite.
        goods.setRenderState(CaptionView.RenderState.STATE_SAVE_TEXT);
        goods.setText(getText());
        goods.setAlignment(getLayoutAlignment());
        goods.setFillColor(getTextColor());
        goods.setScale(scale);
        goods.moveTo(captionCenterPoint);
        goods.setCaptionRotation(getRotateCaption());
        String textPng = PathUtils.buildTempPath("sub_text_" + id, "png");
        goods.saveImage(textPng);
        Rect wordMask = new Rect(goods.getLeft(), goods.getTop(), goods.getRight(), goods.getBottom());
        goods.stop();
        // Stores the background first and the text last, the positions setImageAnim and
        // setTextAnim rely on; both lites get captionDisplayRect as their show rectangle.
        setCaptionLites(createLiteObject(pngPath, maskRect, false), createLiteObject(textPng, wordMask, true));
        // captionShown must be true before updateCaption runs, or nothing is pushed.
        captionShown = true;
        // With isCaptionShown false the lites are rebuilt but not sent to the video.
        if (isCaptionShown && virtualVideo != null) {
            updateCaption(virtualVideo);
        }
    }

    /**
     * 绑定本地编辑的内部对象
     *
     * @param object 本地编辑的内部对象
     */
    public void bindInternalObject(Object object) {
        // Stored as-is; recycle expects a HashMap whose values are lists of SEO items here.
        bindObject = object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 编辑字幕区域
     */
    public void editCaptionMode() throws InvalidArgumentException {
        // Requires a bound player and video.
        if (videoView == null || virtualVideo == null) {
            throw new InvalidArgumentException("editCaptionMode   invalid  player. .");
        }
        // Tears down any current edit view without re-rendering, which also pushes the current
        // lites to the video and refreshes the player.
        quitEditCaptionMode(false);
        // Recomputes pixel rects and paddings from the current word layout size before they go to
        // the new view.
        updateLayoutRects();
        // After quitEditCaptionMode editView is null, so a new view is built on each call.
        if (null == editView) {
            // Center in parent pixels, cached in centerPoint.
            int x = (int) (centerPointF.x * parentSize.x);
            int y = (int) (centerPointF.y * parentSize.y);
            centerPoint.set(x, y);
            float scale = getScale();
            editView = new CaptionView(videoView.getContext(), 0, getText(), getTextColor(), getFontFilePath(), frameScale,
                    new Point(parentSize), new Point(centerPoint), (int) getTextSize(), getShadowColor(), framePath,
                    frameType, frameRect, extendRegion, fitToRegion, frameInfos, timeArrays, captionType, new PointF(centerPointF.x, centerPointF.y),
                    wordPadding, frameHeightPx, stretchPadding, layerIndex, getLayoutAlignment(), new Rect(scaledRect), textColorAlpha, textStrokeAlpha, textStrokeWidth, bold, italic, shadow);
            editView.applyConfig(frameType, frameRect, frameInfos, timeArrays, extendRegion, fitToRegion, new PointF(centerPointF.x, centerPointF.y), wordPadding, frameHeightPx, stretchPadding, layerIndex, scaledRect, frameScale);
            editView.setText(getText());
            editView.setAlignment(getLayoutAlignment());
            editView.setFillColor(getTextColor());
            editView.setScale(scale);
            editView.moveTo(new Point(centerPoint));
            editView.setCaptionRotation(getRotateCaption());
            // Shows the view inside the player's word layout and sets this caption as the view's
            // tag.
            videoView.getWordLayout().addView(editView);
            editView.setTag(this);
        }
    }

    public Object getBindInternalObject() {
        return bindObject;
    }

    /** 获取是否设置粗体*/
    public boolean getBold() {
        return bold;
    }

    /**
     * 获取字幕所占区域  相对于播放器控件大小
     */
    public RectF getCaptionDisplayRectF() {
        // Refreshes the fractions from the edit view's bounds while editing, then returns a copy,
        // so changes by the caller do not reach the stored rect.
        updateDisplayRect();
        return new RectF(captionDisplayRect);
    }

    /**
     * 获取字幕类型
     */
    public CaptionType getCaptionType() {
        return captionType;
    }

    /**
     * 获取字体路径
     */

    public String getFontFilePath() {
        return fontFilePath;
    }

    /**
     * 获取字幕 是否斜体
     */
    public boolean getItalic() {
        return italic;
    }

    /**
     * 获取字幕碎片数组
     */
    public ArrayList<CaptionLiteObject> getList() {
        // Returns the live list, not a copy; after apply, index 0 is the background lite and the
        // last one is the text lite.
        return captionLites;
    }

    /**
     * get edge2D coords
     */
    public List<PointF> getListPoint() {
        // Corner points come from the edit view, so this is null whenever no edit is active.
        return null == editView ? null : editView.getCorners();
    }

    /**
     * 获取父容器尺寸
     */
    public Point getParentSize() {
        // Returns a copy, or null if parentSize is null.
        return null == parentSize ? null : new Point(parentSize);
    }

    /**
     * 获取字幕旋转角度
     */
    public float getRotateCaption() {
        return rotation;
    }

    /**
     * 获取字幕缩放比例
     */

    public float getScale() {
        // While editing, the edit view's scale wins and is cached into the field, so a later
        // quitEditCaptionMode or apply sees it.
        if (editView == null) {
            return scale;
        } else {
            scale = editView.getScale();
            return scale;
        }
    }

    /**获取是否设置描边*/
    public boolean getShadow() {
        return shadow;
    }

    /**
     * 获取描边颜色
     */

    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * 获取tag
     */
    public Object getTag() {
        return tag;
    }

    /**
     * 获取文本
     */

    public String getText() {
        return text;
    }

    /**
     * 获取字幕对齐方式
     */
    public int getTextAlignment() {
        return textAlignment;
    }

    /** 获取文字颜色*/
    public int getTextColor() {
        return textColor;
    }

    /** 获取文字透明度*/
    public int getTextColorAlpha() {
        return textColorAlpha;
    }

    /** 获取文字描边透明度*/
    public int getTextStrokeAlpha() {
        return textStrokeAlpha;
    }

    /**
     * 获取  描边宽度大小
     */

    public float getTextStrokeWidth() {
        return textStrokeWidth;
    }

    /**
     * 获取 结束时间轴位置
     */
    public float getTimelineEnd() {
        return timelineEnd;
    }

    /**
     * 获取 开始时间轴位置
     */
    public float getTimelineStart() {
        return timelineStart;
    }

    /**
     * 是否处于字幕区域编辑状态
     */
    public boolean isEditing() {
        // Editing lasts from editCaptionMode until quitEditCaptionMode clears editView.
        return null != editView;
    }


    /** 迁移路径为当前本地草稿*/
    public void moveToDraft(String draftPath) {
        // Replaces each lite with the object its moveToDraft returns, keeping indices, so the
        // background stays first and the text last.
        CaptionLiteObject liteObject;
        for (int i = 0, size = captionLites.size(); i < size; i++) {
            liteObject = captionLites.get(i);
            captionLites.set(i, liteObject.moveToDraft(draftPath));

        }
    }

    /**
     * 更改编辑状态下字幕所在的位置 (相对于播放器的显示宽高)
     *
     * @param offsetPX_X 横轴偏移比例
     * @param offsetPX_Y 竖轴偏移比例
     */
    public void offSetCenter(float offsetPX_X, float offsetPX_Y) {
        // Offsets are fractions of the parent size, e.g. 0.1 on a 640-wide parent moves 64 pixels;
        // zero offsets and calls outside edit mode do nothing.
        if (0.0f != offsetPX_X || 0.0f != offsetPX_Y) {
            if (editView != null) {
                positionChanged = true;
                int x = (int) (offsetPX_X * parentSize.x);
                int y = (int) (offsetPX_Y * parentSize.y);
                editView.offsetPosition(x, y);
            }
        }
    }

    /**
     * 偏移缩放
     *
     * @param offsetPX 缩放
     */
    public void offSetScale(float offsetPX) {
        // Does nothing for zero or with no edit view; the edit view interprets the growth step.
        if (0 != offsetPX) {
            if (editView != null) {
                editView.growScale(offsetPX);
            }
        }
    }

    /**
     * 刷新编辑视图
     */
    public void onResume() {
        if (editView != null) {
            // Redraws the edit view only; the rendered lites are untouched.
            editView.invalidate();
        }
    }

    /**
     * 退出编辑字幕区域
     */


    public void quitEditCaptionMode(boolean isCaptionShown) {
        // Copies the user's changes back from the edit view before removing it; with no word
        // layout the view is only stopped, and these fields keep their earlier values.
        if (editView != null) {
            if (null != videoView) {
                FrameLayout wordLayout = videoView.getWordLayout();
                if (null != wordLayout) {
                    updateDisplayRect();
                    // The center is the middle of the view's bounds as fractions of parentSize,
                    // e.g. a rect spanning 0.2 to 0.6 horizontally gives x 0.4.
                    centerPointF = new PointF(captionDisplayRect.centerX(), captionDisplayRect.centerY());
                    centerPoint.set((int) (centerPointF.x * parentSize.x), (int) (centerPointF.y * parentSize.y));
                    scale = editView.getScale();
                    shadowColor = editView.getOutlineColor();
                    text = editView.getText();
                    fontFilePath = editView.getTypefacePath();
                    wordLayout.removeView(editView);
                } else {
                    Log.e(logTag, "quitEditCaptionMode: >>wordlayout recordermainif null");
                }
            }
            editView.stop();
            editView = null;
        }
        // true re-renders the PNGs from the updated fields; any exception, such as from a missing
        // player, is caught and printed, so quitting does not throw.
        if (isCaptionShown) {
            try {
                apply();
                if (null != videoView) {
                    videoView.refresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // false pushes the existing lites unchanged and refreshes the player.
            if (null != virtualVideo) {
                updateCaption(virtualVideo);
            }
            if (null != videoView) {
                videoView.refresh();
            }
        }
    }

    /**
     * 回收资源
     */
    public void recycle() {
        // Expects the bound object to be a HashMap whose values are lists of SEO items; every
        // non-null item is recycled, then the map is cleared and unbound.
        Object internalObject = getBindInternalObject();
        if (null != internalObject) {
            HashMap<Object, ArrayList<SEO>> mSecMap = (HashMap<Object, ArrayList<SEO>>) internalObject;
            Iterator<Map.Entry<Object, ArrayList<SEO>>> iterator = mSecMap.entrySet().iterator();
            while (iterator.hasNext()) {
                if (null != iterator) {
                    for (SEO item : iterator.next().getValue()) {
                        if (null != item) {
                            item.recycle();
                        }
                    }
                }
            }
            mSecMap.clear();
            bindInternalObject(null);
        }
        // Lites are cleared even when nothing was bound, leaving no rendered layers until apply
        // runs again.
        captionLites.clear();
    }

    /**
     * 移除当前字幕
     */

    public void removeCaption() {
        // Needs both the video and the player; otherwise it only logs.
        if (null != virtualVideo && null != videoView) {
            virtualVideo.deleteCaption(videoView, CaptionObject.this);
        } else {
            Log.e(logTag, "removeCaption: 没有绑定虚拟视频或播放器");
        }
    }

    /**
     * 旋转字幕
     *
     * @param rotateCaption 旋转角度
     */

    public void rotateCaption(float rotateCaption) {
        // Stored even outside edit mode and used by the next apply or editCaptionMode.
        rotation = rotateCaption;
        if (editView != null) {
            editView.setCaptionRotation(rotation);
        }
    }

    /**
     * 设置文字粗体
     *
     * @param bold 是否加粗
     */
    public void setBold(boolean bold) {
        this.bold = bold;
        if (editView != null) {
            editView.setBold(this.bold);
        }
    }

    /**
     * 设置自定义字幕类型
     *
     * @param captionType 字幕类型
     */
    public void setCaptionType(CaptionType captionType) {

        // Does not touch the edit view; takes effect on the next CaptionView built by apply or
        // editCaptionMode.
        this.captionType = captionType;
    }

    /**
     * 设置字幕中心点位置
     *
     * @param point 中心点 (相对于父容器的比例)
     */
    public void setCenter(PointF point) {
        // null is ignored; the point is a fraction of the word layout, e.g. (0.5, 0.25) on a
        // 640x360 layout gives pixel (320, 90).
        if (null != point) {
            int parentWidth = getWordLayoutWidth();
            int parentHeight = getWordLayoutHeight();
            int x = (int) (point.x * parentWidth);
            int y = (int) (point.y * parentHeight);
            // Nothing changes when the pixel position is the same, so a change that rounds to the
            // same pixel is dropped.
            if (!centerPoint.equals(x, y)) {
                centerPoint.set(x, y);
                centerPointF.set(point);
                if (null != editView) {
                    positionChanged = true;
                    editView.moveTo(new Point(centerPoint));
                }
            }
        }
    }

    /**
     * 更换字体路径  修改过后  自己调用update
     *
     * @param typeFacePath 字体路径
     */

    public void setFontByFilePath(String typeFacePath) {
        // Updates only the field and the edit view; the rendered lites change after apply runs
        // again.
        this.fontFilePath = typeFacePath;
        if (null != editView) {
            editView.setTypeface(fontFilePath);
        }
    }

    /**
     * 设置字幕样式
     *
     * @param frameType       边框样式
     * @param showRect        推荐区域
     * @param rect            预览区域
     * @param frameInfos      边框图片信息
     * @param timeArrays      拉伸范围
     * @param extendRegion    是否是扩展边框（框将根据内容拉伸）
     * @param stretchRect     拉伸框
     * @param fitToRegionArgs 预览时是否根据推荐区域调整文字大小
     */
    @Deprecated
    public void setFrameArray(int frameType, RectF showRect, RectF rect, SparseArray<FrameInfo> frameInfos, ArrayList<TimeArray> timeArrays, boolean extendRegion, RectF stretchRect, boolean fitToRegionArgs) throws InvalidArgumentException {
        // Keeps the current frameScale.
        setFrameArray(frameType, showRect, rect, frameInfos, timeArrays, extendRegion, stretchRect, fitToRegionArgs, this.frameScale);
    }

    /**
     * 设置字幕样式
     *
     * @param frameType       边框样式
     * @param showRect        推荐区域
     * @param rect            预览区域
     * @param frameInfos      边框图片信息
     * @param timeArrays      拉伸范围
     * @param extendRegion    是否是扩展边框（框将根据内容拉伸）
     * @param stretchRect     拉伸框
     * @param fitToRegionArgs 预览时是否根据推荐区域调整文字大小
     * @param frameScale      比率画面的缩放
     */
    public void setFrameArray(int frameType, RectF showRect, RectF rect, SparseArray<FrameInfo> frameInfos, ArrayList<TimeArray> timeArrays, boolean extendRegion, RectF stretchRect, boolean fitToRegionArgs, float frameScale) throws InvalidArgumentException {
        // Rejects null or empty rects, missing frame infos or time arrays, and an extend frame
        // without a non-empty stretch rect, all before any field changes.
        if (showRect == null || rect == null || frameInfos == null || timeArrays == null) {
            throw new InvalidArgumentException("setFrameArray 参数不能为null");
        }
        if (showRect.isEmpty() || rect.isEmpty() || frameInfos.size() == 0 || timeArrays.size() == 0) {
            throw new InvalidArgumentException("setFrameArray 参数异常");
        }
        if (extendRegion && (stretchRect == null || stretchRect.isEmpty())) {
            throw new InvalidArgumentException("setFrameArray 拉伸区域异常");
        }
        layerIndex = 0;
        /**存储系数
         * */
        updateStyleDisf(frameScale);
        showRectF = new RectF(showRect);
        this.frameType = frameType;
        frameRect = new RectF(rect);
        this.stretchRect = new RectF(stretchRect);

        if (this.frameInfos == null) {
            this.frameInfos = new SparseArray<>();

        } else {
            this.frameInfos.clear();
        }
        if (frameInfos != null) {
            // Re-keys entries 0..n-1 in value order; the first one supplies framePath.
            for (int i = 0, size = frameInfos.size(); i < size; i++) {
                this.frameInfos.append(i, frameInfos.valueAt(i));
            }
        }
        if (this.frameInfos.size() > 0) {
            framePath = this.frameInfos.valueAt(0).path;
        }
        if (this.timeArrays == null) {
            this.timeArrays = new ArrayList<>();
        } else {
            this.timeArrays.clear();
        }
        if (null != timeArrays) {
            for (int i = 0, forLen = timeArrays.size(); i < forLen; i++) {
                this.timeArrays.add(timeArrays.get(i));
            }
        }
        this.extendRegion = extendRegion;
        this.fitToRegion = fitToRegionArgs;
        // updateDisplayRect changes nothing unless editing.
        updateDisplayRect();
        /**更新四边边距*/
        updateLayoutRects();
        // Pushes the new frame config into the live edit view and recenters it on centerPointF,
        // which updateLayoutRects just recomputed.
        if (null != editView) {
            editView.applyConfig(this.frameType, frameRect, this.frameInfos, this.timeArrays,
                    this.extendRegion, this.fitToRegion, new PointF(centerPointF.x, centerPointF.y), wordPadding, frameHeightPx, stretchPadding, layerIndex, scaledRect, frameScale);
            this.centerPoint = new Point((int) (parentSize.x * centerPointF.x), (int) (parentSize.y * centerPointF.y));
            editView.moveTo(new Point(centerPoint));
        }
    }

    /**
     * 设置字幕拆分后图片 自定义动画
     */

    public void setImageAnim(CaptionAnimation imageAnim) {
        // Stored as a copy; once apply has built both lites, the argument is also set on the
        // background lite at index 0.
        this.imageAnim = imageAnim != null ? new CaptionAnimation(imageAnim) : null;
        if (captionLites.size() >= 2) {
            captionLites.get(0).setCaptionAnimation(imageAnim);
        }
    }

    /**
     * 设置字幕  是否斜体
     */

    public void setItalic(boolean italic) {
        this.italic = italic;
        if (null != editView) {
            editView.setItalic(this.italic);
        }
    }

    /**
     * Pixel size that centers and display fractions are measured against; setVirtualVideo fills it
     * from the word layout.
     */
    public void setParentSize(int parentWidth, int parentHeight) {
        this.parentSize.set(parentWidth, parentHeight);
    }

    /**
     * 设置缩放比例
     *
     * @param scale 缩放比例
     */
    public void setScale(float scale) {
        // Mirrored into the edit view while editing; otherwise used by the next render.
        this.scale = scale;
        if (editView != null) {
            editView.setScale(scale);
        }
    }


    /**
     * 设置样式 是否有描边
     */

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        if (null != editView) {
            editView.setShadow(this.shadow);
        }
    }

    /**
     * 设置描边颜色
     *
     * @param shadowColor 颜色值
     */

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        if (null != editView) {
            editView.setOutlineColor(this.shadowColor);
        }
    }

    /**
     * 设置推荐区域 相对于播放器控件比例 rect
     *
     * @param showRectF 用于文字放置区域
     */
    public void setShowRectF(RectF showRectF) {
        // Fraction rect of the word layout, stored by reference; it takes effect through
        // updateLayoutRects in editCaptionMode or setFrameArray.
        this.showRectF = showRectF;
    }

    /**
     * 设置字幕tag
     *
     * @param tag tag
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 设置字幕文本
     *
     * @param text 显示文本
     */

    public void setText(String text) {
        // null becomes the empty string.
        this.text = null == text ? "" : text;
        if (editView != null) {
            editView.setText(this.text);
        }
    }

    /**
     * 设置字幕对齐方式
     * 0表示居左，1表示居中，2表示局右
     */
    public void setTextAlignment(int textAlignment) {
        // Clamps to 0..2, e.g. 5 becomes 2 and -1 becomes 0.
        this.textAlignment = Math.max(TEXT_ALIGNMENT_LEFT, Math.min(TEXT_ALIGNMENT_RIGHT, textAlignment));
        if (null != editView) {
            editView.setAlignment(getLayoutAlignment());
        }
    }

    /**
     * 设置字幕拆分后文本图片 自定义动画
     */

    public void setTextAnim(CaptionAnimation textAnim) {
        // Stored as a copy; with two or more lites, the argument is also set on the last lite, the
        // text layer.
        this.textAnim = textAnim != null ? new CaptionAnimation(textAnim) : null;
        int size = captionLites.size();
        if (size >= 2) {
            captionLites.get(size - 1).setCaptionAnimation(textAnim);
        }
    }

    /**
     * 设置字体颜色
     *
     * @param color 字体颜色
     */
    public void setTextColor(int color) {
        this.textColor = color;
        if (null != editView) {
            editView.setFillColor(textColor);
        }
    }

    /**
     * 设置字体透明度
     *
     * @param textColorAlpha [0~255]
     */
    public void setTextColorAlpha(int textColorAlpha) {
        this.textColorAlpha = textColorAlpha;
        if (null != editView) {
            editView.setFillAlpha(this.textColorAlpha);
        }
    }


    /**
     * 设置字体描边透明度
     *
     * @param textStrokeAlpha [0~255]
     */
    public void setTextStrokeAlpha(int textStrokeAlpha) {
        this.textStrokeAlpha = textStrokeAlpha;
        if (null != editView) {
            editView.setStrokeAlpha(this.textStrokeAlpha);
        }
    }

    /**
     * 设置文字描边宽度
     *
     * @param width 描边线条宽度
     */

    public void setTextStrokeWidth(float width) {
        this.textStrokeWidth = width;
        if (null != editView) {
            editView.setOutlineWidth(this.textStrokeWidth);
        }
    }

    /**
     * 设置时间轴区间 (更新视频文件中的字幕时 使用)
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    public void setTimelineRange(float startTime, float endTime) {
        // Runs only when either bound changes; each lite gets the new range, then the video is
        // updated.
        if (this.timelineStart != startTime || this.timelineEnd != endTime) {
            this.timelineStart = startTime;
            this.timelineEnd = endTime;
            if (null != captionLites) {
                for (int i = 0, size = captionLites.size(); i < size; i++) {
                    captionLites.get(i).setTimelineRange(this.timelineStart, this.timelineEnd);
                }
                // updateCaption pushes only when the caption was rendered, a player is bound and
                // it is paused.
                updateCaption(virtualVideo);
            }
        }
    }

    /**
     * 设置当前字幕对应的合成对象
     *
     * @param virtualVideo 操作虚拟视频合成的核心类
     * @param videoView    视频播放器
     */
    public void setVirtualVideo(VirtualVideo virtualVideo, VirtualVideoView videoView) throws InvalidArgumentException {
        // Fields are assigned before the null check, so a null argument still replaces the stored
        // references before the exception.
        this.virtualVideo = virtualVideo;
        this.videoView = videoView;
        if (null == this.virtualVideo || null == this.videoView) {
            throw new InvalidArgumentException("setVirtualVideo 参数不能为null");
        }

        // Parent size comes from the word layout's current size, which Android views report as 0
        // before their layout pass.
        setParentSize(this.videoView.getWordLayout().getWidth(),
                this.videoView.getWordLayout().getHeight());
    }

    @Override
    public String toString() {
        return "CaptionObject{" +
                "mStartTimeline=" + timelineStart +
                ", mEndTimeline=" + timelineEnd +
                ", mText='" + text + '\'' +
                ", captionObjectId=" + getCaptionId() +
                '}';
    }

    /**
     * 刷新一下 Caption
     *
     * @param virtualVideo 虚拟视频对象
     */

    public void updateCaption(VirtualVideo virtualVideo) {
        // Remembers the given video even when nothing is pushed; pushing needs a prior apply and a
        // bound, paused player.
        this.virtualVideo = virtualVideo;
        if (captionShown && null != virtualVideo && null != videoView && !videoView.isPlaying()) {
            this.virtualVideo.updateCaption(this.videoView, this);
        }
    }

    /**
     * 存储缩放系数
     */

    public void updateStyleDisf(float frameScale) {
        // Only stored; later renders and applyConfig calls use it.
        this.frameScale = frameScale;

    }


    /**
     * Scales the layer's layout-pixel bounds to video pixels, e.g. a 200-pixel-wide rect on a
     * 640-wide layout over a 1280-wide video gives 400; the integer division needs a word layout
     * of nonzero size.
     */
    private CaptionLiteObject createLiteObject(String pngPath, Rect outRect, boolean isText) {
        int layoutW = getWordLayoutWidth();
        int layoutH = getWordLayoutHeight();
        int videoW = videoView.getVideoWidth();
        int videoH = videoView.getVideoHeight();
        int w = videoW * outRect.width() / layoutW;
        int h = videoH * outRect.height() / layoutH;
        CaptionLiteObject showFrameObject = new CaptionLiteObject(pngPath, w, h);
        showFrameObject.setTimelineRange(getTimelineStart(), getTimelineEnd());
        // Both lites take the background pass's display rect as their show rectangle, plus the
        // caption's current time range.
        RectF rectF = new RectF(captionDisplayRect);
        showFrameObject.setCaptionAnimation(isText ? textAnim : imageAnim);
        showFrameObject.setShowRectangle(rectF);
        return showFrameObject;
    }

    /**
     * 更新显示区域
     */

    private void updateDisplayRect() {
        // Changes captionDisplayRect only while editing, from the edit view's pixel bounds divided
        // by parentSize.
        float parentWidth = parentSize.x + 0F;
        float parentHeight = parentSize.y + 0F;
        if (null != editView) {
            captionDisplayRect.set(editView.getLeft() / parentWidth,
                    editView.getTop() / parentHeight,
                    editView.getRight() / parentWidth,
                    editView.getBottom() / parentHeight);
        }
    }

    /**
     * 设置拆分后的字幕图片 (背景图片、文本图片)
     */

    private void setCaptionLites(CaptionLiteObject imageLite, CaptionLiteObject textLite) {
        // Background at index 0 and text at index 1, the order the animation setters depend on.
        captionLites.clear();
        captionLites.add(imageLite);
        captionLites.add(textLite);
    }

    /**
     * 获取文字大小
     */

    private float getTextSize() {
        return textSize;
    }


    /**
     * 获取 edit 布局 高
     */

    private int getWordLayoutHeight() {
        // 0 when no player or word layout is available.
        int editLayOutHeight = 0;
        if (null != videoView) {
            FrameLayout videoWordLayout = videoView.getWordLayout();
            if (null != videoWordLayout) {
                editLayOutHeight = videoWordLayout.getHeight();
            }
        }
        return editLayOutHeight;
    }

    /**
     * 按 WordLayout 大小更新显示区域、中心点及各边距
     */

    private void updateLayoutRects() {
        // Without a player nothing is recomputed. With a 640x360 layout and the default showRectF
        // (0.3, 0.3, 0.6, 0.7), scaledRect is (192, 108, 384, 252), a 192x144 show area.
        if (null != videoView) {
            int textLayoutWidth = getWordLayoutWidth();
            int textLayoutHeight = getWordLayoutHeight();
            scaledRect = new Rect((int) (textLayoutWidth * showRectF.left),
                    (int) (textLayoutHeight * showRectF.top),
                    (int) (textLayoutWidth * showRectF.right
                    ),
                    (int) (textLayoutHeight * showRectF.bottom));
            // Until the caption is moved or applied, it is centered in showRectF, at (0.45, 0.5)
            // for the default.
            centerPointF = positionChanged ? new PointF(captionDisplayRect.centerX(), captionDisplayRect.centerY()) : new PointF(showRectF.centerX(), showRectF.centerY());
            int showWidth = scaledRect.width();
            int showHeight = scaledRect.height();
            // Frame insets in pixels; the default frameRect over 192x144 gives 1 pixel on each
            // side, and frameHeightPx becomes ceil(144 x 0.98) = 142.
            wordPadding = new Rect((int) (showWidth * frameRect.left),
                    (int) (showHeight * frameRect.top), (int) (showWidth * (1 - frameRect.right)),
                    (int) (showHeight * (1 - frameRect.bottom)));
            frameHeightPx = (int) Math.ceil(showHeight * frameRect.height());
            // Rounded up, so the default stretchRect over 192x144 gives (20, 15, 2, 2).
            stretchPadding = new Rect((int) Math.ceil(showWidth * stretchRect.left),
                    (int) Math.ceil(showHeight * stretchRect.top),
                    (int) Math.ceil(showWidth * (1 - stretchRect.right)),
                    (int) Math.ceil(showHeight * (1 - stretchRect.bottom)));
        }
    }

    /**
     * 获取 edit 布局 宽
     */

    private int getWordLayoutWidth() {
        int editLayOutWidth = 0;
        if (null != videoView) {
            FrameLayout videoWordLayout = videoView.getWordLayout();
            if (null != videoWordLayout) {
                editLayOutWidth = videoWordLayout.getWidth();
            }
        }
        return editLayOutWidth;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor field for field.
        dest.writeFloat(this.timelineStart);
        dest.writeFloat(this.timelineEnd);
        dest.writeParcelable(this.textAnim, flags);
        dest.writeParcelable(this.imageAnim, flags);
        // A null type is written as -1 and read back as null.
        dest.writeInt(this.captionType == null ? -1 : this.captionType.ordinal());
        dest.writeParcelable(this.parentSize, flags);
        dest.writeParcelable(this.captionDisplayRect, flags);
        dest.writeFloat(this.scale);
        dest.writeParcelable(this.showRectF, flags);
        dest.writeParcelable(this.scaledRect, flags);
        dest.writeTypedList(this.captionLites);
        dest.writeString(this.text);
        dest.writeInt(this.textAlignment);
        dest.writeByte(this.shadow ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bold ? (byte) 1 : (byte) 0);
        dest.writeByte(this.italic ? (byte) 1 : (byte) 0);
        dest.writeInt(this.textColor);
        dest.writeInt(this.textColorAlpha);
        dest.writeInt(this.textStrokeAlpha);
        dest.writeFloat(this.textStrokeWidth);
        dest.writeInt(this.shadowColor);
        dest.writeFloat(this.textSize);
        dest.writeString(this.fontFilePath);
        dest.writeParcelable(this.frameRect, flags);
        // 与构造方法中的 readSparseArray 对应
        dest.writeSparseArray((SparseArray) this.frameInfos);
        dest.writeList(this.timeArrays);
        dest.writeInt(this.frameType);
        dest.writeByte(this.extendRegion ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fitToRegion ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.centerPointF, flags);
        dest.writeParcelable(this.wordPadding, flags);
        dest.writeInt(this.frameHeightPx);
        dest.writeParcelable(this.stretchPadding, flags);
        dest.writeParcelable(this.stretchRect, flags);
        dest.writeString(this.framePath);
        dest.writeInt(this.layerIndex);
        dest.writeFloat(this.outlineScale);
        dest.writeFloat(this.rotation);
        dest.writeParcelable(this.centerPoint, flags);
        dest.writeByte(this.captionShown ? (byte) 1 : (byte) 0);
        dest.writeByte(this.positionChanged ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.frameScale);
    }

    /**
     * 字幕类型
     */
    public enum CaptionType {
        /**
         * Ordinals are written to parcels, so reordering or inserting constants changes how stored
         * values decode.
         */
        sub, special
    }
}
