/*
 * Draws a movable, scalable, rotatable caption: a background image (from a file, an animation
 * frame, or a default transparent rounded box) with text on top. Editable captions bake their text
 * into captionBitmap in renderText, which stretches the background as a nine-slice grid around the
 * wrapped text; other captions draw the text as a second bitmap in drawCaption. Setters store a
 * style value, re-render when editable and invalidate, while setBitmapAndTransform turns position,
 * scale and rotation into corner points, a draw matrix and a direct layout() call. For animated
 * captions applyConfig loads frames and time ranges, and a main-looper Handler and frameTicker
 * take turns: each replace message shows one frame and schedules the next tick.
 */
package com.rd.vecore.caption;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.rd.lib.utils.CoreUtils;
import com.rd.vecore.RdVECore;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.vecore.models.caption.FrameInfo;
import com.rd.vecore.models.caption.TimeArray;
import com.rd.vecore.utils.internal.FrameUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view places itself with layout() from the center point in position, so its bounds follow the
 * rotated caption rather than any layout parameters.
 */
public class CaptionView extends View {

	/**
	 * renderText draws the background only in STATE_PREVIEW and STATE_SAVE_BG and the text only in
	 * STATE_PREVIEW and STATE_SAVE_TEXT; drawCaption draws its separate text layer only in
	 * STATE_PREVIEW and STATE_SAVE_TEXT.
	 */
	public enum RenderState {
		STATE_PREVIEW, STATE_SAVE_BG, STATE_SAVE_TEXT
	}

	/**
	 * When styleKind equals this value, setScale drops its upper limit, setText grows the scale to
	 * fit the text instead of re-rendering, and the debug outline may be drawn.
	 */
	public static final int SAMPLE_STYLE = "aatext_sample".hashCode();

	private final int FRAME_REPLACE_ACTION = 125;

	private CaptionObject.CaptionType captionType;
	private int frameMode;

	/**
	 * Untouched copy of the loaded image; renderText always rebuilds from it, because
	 * captionBitmap is replaced by each render's output.
	 */
	private Bitmap background;
	private Bitmap captionBitmap;

	private Matrix drawMatrix;
	private Matrix textMatrix;

	public boolean singleLine = false;
	/**
	 * Pixel gaps between the background edges and the text area in renderText; right and bottom
	 * are subtracted from the width and height of the image.
	 */
	private Rect padding = new Rect(2, 2, 100, 100);
	/**
	 * Only the part above 40 counts: it is split between top and bottom padding, bottom taking the
	 * odd pixel, so 51 adds 5 on top and 6 at the bottom.
	 */
	private int inset = 10;
	/**
	 * Fractions of the container size, used to rebuild position when pendingCenterReset is set.
	 */
	private PointF relativePosition = null;
	/**
	 * Read by frameTicker, where the count of ranges picks the timeline mapping; applyConfig
	 * refills it in place.
	 */
	public ArrayList<TimeArray> timeRanges = new ArrayList<>();
	/**
	 * Fractions of the image width and height that bound the text box; drawCaption turns them into
	 * pixels and setText uses the width fraction.
	 */
	private RectF textMargin = new RectF(0.01f, 0.01f, 0.99f, 0.99f);
	/**
	 * Nine-slice borders in pixels: corners keep their size, the top, bottom, left, right and
	 * center slices are tiled to make room for overflowing text.
	 */
	private Rect edgeInsets = new Rect();

	private int styleKind = 0;
	private String fontPath = null;

	/**
	 * Milliseconds between ticks; applyConfig sets it from the time gap of the first two frames,
	 * or 100 when that fails.
	 */
	private int frameDuration = 0;

	private Paint mPaint = new Paint();
	private Paint strokePaint = new Paint();
	private final int shadowColor = 0x80000000;
	/**
	 * Extra margin that layoutAt and computeCorners add around the rotated box; the constructor
	 * sets both to 0.
	 */
	private int paddingX;
	private int paddingY;
	/**
	 * applyConfig re-keys the given frames as 0 to n-1 in their stored order, so the original keys
	 * are not kept.
	 */
	public SparseArray<FrameInfo> frameInfos = new SparseArray<>();
	/**
	 * End time of the last range, or 0 with no ranges; the ticker wraps over this value.
	 */
	private int loopDuration = 1000;
	/**
	 * In the three-range case the outro starts at this value minus the outro's duration.
	 */
	private int totalDuration = 1000;
	/**
	 * Milliseconds of play since applyConfig last reset it to 0; each tick adds frameDuration.
	 */
	private int tickCount = 0;
	private int frameIndex = 0;
	private boolean playing = false;

	/**
	 * setScale clamps to these limits; the maximum is ignored for the sample style.
	 */
	private final float maxScale = 2.8f;
	private final float minScale = 0.8f;
	/**
	 * Center of the caption in parent coordinates; layoutAt writes the clamped center back into
	 * this object, so a Point handed in by a caller is changed too.
	 */
	private Point position = new Point(0, 0);
	private boolean autoFit;

	/**
	 * Last bounds given to layout(); getCorners shifts the local corner points by left and top.
	 */
	private int left;
	private int top;
	private int width;
	private int height;
	private Point containerSize;
	private DisplayMetrics displayMetrics;

	private PointF scratchPoint = new PointF();
	private PointF tempPoint = new PointF();
	private ArrayList<PointF> pathPoints = new ArrayList<>();

	/**
	 * Corners of the rotated caption in view-local coordinates, already shifted by offsetX,
	 * offsetY and padding.
	 */
	private Point topLeftPoint;
	private Point topRightPoint;
	private Point bottomRightPoint;
	private Point bottomLeftPoint;
	private Point center;
	private Point anchorPoint;
	private Point endPoint;
	/**
	 * Shift that moves the rotated quad into the positive range of its bounding box; it also feeds
	 * drawMatrix and textMatrix.
	 */
	private int offsetX;
	private int offsetY;
	private float rotation;
	/**
	 * Width and height of the axis-aligned box around the rotated quad, and so the size of the
	 * view apart from padding.
	 */
	private int boundsWidth;
	private int boundsHeight;

	private String imagePath = null;
	/**
	 * Last text-box corner seen by drawCaption; the font is only refitted when it changes, and
	 * setText resets it to (0, 0) to force a refit.
	 */
	private Point lastPosition = new Point();
	/**
	 * Bitmaps made in one drawCaption pass, kept until the next pass or stop() recycles them; keys
	 * are millisecond times.
	 */
	private HashMap<Long, Bitmap> bitmapCache = new HashMap<>();
	private HashMap<Long, Bitmap> shadowBitmapCache = new HashMap<>();

	private int outlineColor = 0;
	private int fillColor;
	private int fillAlpha = 0xFF;
	private int strokeAlpha = 0xFF;
	private float outlineWidth;
	private int sourceWidth = 100;
	private int sourceHeight = 50;
	private boolean bold = false;
	private boolean italic = false;
	private boolean shadow = false;
	/**
	 * Horizontal skew applied to every text paint when italic is on.
	 */
	private float mSkew = -0.3f;
	/**
	 * When on, drawCaption outlines the sample-style quad, and the default background gets a
	 * visible border instead of a transparent one.
	 */
	private boolean outlineDebug = false;
	private boolean pendingCenterReset;

	public boolean editable = false;
	private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
	private float scale = 1.0f;
	private float dpScale = 1.0f;
	private String text = "添加字幕";
	private TextPaint textPaint = new TextPaint();
	/**
	 * Shared by the three fitting methods: fitTextSize writes it for renderText, fitFontSize and
	 * findTextSize for drawCaption.
	 */
	private float fontSize = 28.0f;

	private RenderState renderState = RenderState.STATE_PREVIEW;

	private String logTag = CaptionView.class.getName();

	/**
	 * Runs on the main looper, so frame changes and ticks happen on the UI thread alongside
	 * drawing.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != FRAME_REPLACE_ACTION) {
				return;
			}
			// Loads the frame image and redraws; removing frameTicker first keeps at most one tick
			// pending.
			setImage((String) msg.obj, true);
			handler.removeCallbacks(frameTicker);
			playing = true;
			// 按帧间隔继续播放
			handler.postDelayed(frameTicker, frameDuration);
		}
	};

	/**
	 * Advances the play clock by one frame and maps it onto the frame timeline. Two ranges mean
	 * intro plus loop. Three mean intro, loop and outro. Any other count wraps over loopDuration,
	 * unless that is 0, as with no ranges, when the tick is used as it is.
	 */
	private Runnable frameTicker = new Runnable() {

		@Override
		public void run() {
			// Dropping its own queued copies means the replace message alone decides when the next
			// tick runs.
			handler.removeCallbacks(this);
			tickCount = tickCount + frameDuration;
			if (timeRanges != null) {
				int tickTime = tickCount;
				int timeRangesSize = timeRanges.size();
				resolve: {
					// Example with intro 500 and loop 1000: tick 2700 is 2200 after the intro, which
					// gives 1200 at jj = 1 and 200 at jj = 2, so tickTime becomes 700. Ticks up to
					// the intro length pass through unchanged.
					if (timeRangesSize == 2) {
						int before = timeRanges.get(0).getDuration();
						if (tickTime > before) {
							int ii = timeRanges.get(1).getDuration();
							int elapsed = tickTime - before;
							int jj = 0;
							while (true) {
								int value = elapsed - ii * jj;
								if (value <= ii) {
									tickTime = value + before;
									if (tickTime >= loopDuration) {
										tickTime %= loopDuration;
									}
									break;
								}
								jj++;
							}
						}
					} else if (timeRangesSize == 3) {
						// Example with intro 500, loop 1000, outro 300 and totalDuration 3000: the
						// outro starts at 2700; tick 2000 is 1500 after the intro, which gives 500
						// at jj = 1, so tickTime becomes 1000.
						int before = timeRanges.get(0).getDuration();
						TimeArray after = timeRanges.get(2);
						if (tickTime > before) {
							int offsetBf = totalDuration - after.getDuration();
							if (tickTime <= offsetBf) {
								int ii = timeRanges.get(1).getDuration();
								int elapsed = tickTime - before;
								int jj = 0;
								while (true) {
									int value = elapsed - ii * jj;
									if (value <= ii) {
										tickTime = value + before;
										break resolve;
									}
									jj++;
								}
							}
							// Past the loop part, the time counts on from the outro's own begin,
							// so tick 2900 in the example maps to that begin plus 200.
							tickTime = tickTime - offsetBf + after.getBegin();
						}
					} else if (loopDuration > 0 && tickTime > loopDuration) {
						// Example with loopDuration 1000: tick 2300 gives 1300 at ii = 1 and 300
						// at ii = 2; tick 2000 stops at ii = 1 with 1000, so exact multiples map
						// to loopDuration, not 0.
						int ii = 1;
						while (true) {
							int value = tickTime - loopDuration * ii;
							if (value <= loopDuration) {
								tickTime = value;
								break;
							}
							ii++;
						}
					}
				}

				FrameInfo frameInfo = FrameUtils.findFrameInfo(tickTime,
						frameInfos, timeRanges, true, 0);
				// A replace message goes out only when a frame matches; any queued one is dropped
				// first so only the newest frame is pending.
				if (frameInfo != null) {
					handler.removeMessages(FRAME_REPLACE_ACTION);
					handler.obtainMessage(FRAME_REPLACE_ACTION, frameInfo.path)
							.sendToTarget();
				}
			}
		}
	};

	public CaptionView(Context context, float rotation, String text, int fillColor,
					   String typefacePath, float scale, Point containerSize, Point location,
					   int textSize, int strokeColor, String imagePath, int frameMode,
					   RectF textMargin, boolean editable, boolean singleLine,
					   SparseArray<FrameInfo> frameMaps, ArrayList<TimeArray> timeRanges,
					   CaptionObject.CaptionType captionType, PointF relativePosition,
					   Rect padding, int inset, Rect edgeInsets, int styleKind,
					   Layout.Alignment alignment, Rect viewport, int fillAlpha, int strokeAlpha,
					   float strokeWidth, boolean bold, boolean italic, boolean shadow) {
		// The order matters: the config must be in place before the image loads, the image before
		// the font and the text, since setText reads captionBitmap and renderText reads
		// background.
		super(context);
		this.editable = editable;
		this.singleLine = singleLine;
		this.alignment = alignment;
		this.captionType = captionType;
		// Kept for setText, which caps the sample-style scale at the screen width.
		displayMetrics = CoreUtils.getMetrics();
		outlineColor = strokeColor;
		this.containerSize = containerSize;
		this.scale = scale;
		this.fillColor = fillColor;
		this.fillAlpha = fillAlpha;
		this.strokeAlpha = strokeAlpha;
		outlineWidth = strokeWidth;
		this.bold = bold;
		this.italic = italic;
		this.shadow = shadow;

		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		strokePaint.setAntiAlias(true);

		paddingX = 0;
		paddingY = 0;
		// With start true the current frame is not reloaded and the ticker is not reset, though a
		// special caption still posts its first frame message.
		applyConfig(true, frameMode, textMargin, frameMaps, timeRanges, editable, singleLine,
				relativePosition, padding, inset, edgeInsets, styleKind, viewport, scale);
		setImagePath(imagePath);
		applyFont(typefacePath, false);
		setPosition(location);
		// Builds the transform at rotation 0 first; setCaptionRotation below applies the given
		// angle.
		setBitmapAndTransform(captionBitmap, position, this.rotation, this.scale);
		setCaptionRotation(rotation);
		autoFit = false;// 构造时不自动布局
		setText(text);
		// Later setText calls may move the caption so it stays inside the container.
		autoFit = true;
	}

	/**
	 * Returns the corners in parent coordinates in the order top-left, bottom-left, bottom-right,
	 * top-right; the same list is cleared and refilled on every call, so an earlier result changes
	 * too.
	 */
	public List<PointF> getCorners() {
		pathPoints.clear();
		PointF p0 = new PointF(topLeftPoint);
		p0.offset(left, top);
		PointF p1 = new PointF(bottomLeftPoint);
		p1.offset(left, top);
		PointF p2 = new PointF(bottomRightPoint);
		p2.offset(left, top);
		PointF p3 = new PointF(topRightPoint);
		p3.offset(left, top);
		pathPoints.add(p0);
		pathPoints.add(p1);
		pathPoints.add(p2);
		pathPoints.add(p3);
		return pathPoints;
	}

	/**
	 * Stores the angle only; callers must run setBitmapAndTransform to rebuild the corners and
	 * matrix.
	 */
	private void applyRotation(float rotation) {
		if (this.rotation != rotation) {
			this.rotation = rotation;
		}
	}

	/**
	 * 设置颜色
	 * 
	 * @param fillColor
	 */
	public void setFillColor(int fillColor) {
		// Editable captions have the color baked into captionBitmap, so it is rebuilt; others pick
		// it up in drawCaption on the next draw.
		this.fillColor = fillColor;
		if (editable) {
			refreshText();
		}
		invalidate();
	}

	/**
	 * 描边色
	 * 
	 * @return 描边色
	 */
	public int getOutlineColor() {
		return outlineColor;
	}

	/**
	 * Intersects line point0-point1 with line point2-point3 using the cross-product ratio d1 / d2,
	 * truncating to int. For the diagonals of a 100 x 50 box, bottom-left (0,50) to top-right
	 * (100,0) against (0,0) to (100,50), d1 = -5000 and d2 = -10000, so the result is (50,25).
	 * Parallel lines give d2 = 0.
	 */
	private Point intersectPoint(Point point0, Point point1, Point point2,
			Point point3) {
		Point intersect = new Point(0, 0);
		double d1, d2;
		d1 = (point1.y - point0.y) * (point0.x - point2.x)
				- (point1.x - point0.x) * (point0.y - point2.y);
		d2 = (point1.y - point0.y) * (point3.x - point2.x)
				- (point1.x - point0.x) * (point3.y - point2.y);
		double x, y;
		x = point2.x + (point3.x - point2.x) * d1 / d2;
		y = d1 * (point3.y - point2.y) / d2 + point2.y;
		intersect.x = (int) x;
		intersect.y = (int) y;
		return intersect;
	}

	/**
	 * Moves the current center in place and rebuilds the transform and layout.
	 */
	public void offsetPosition(int x, int y) {
		position.offset(x, y);
		redraw(true);
	}

	public void moveTo(Point point) {
		// Keeps the caller's Point itself, which later layout passes overwrite with the clamped
		// center.
		position = point;
		redraw(true);
	}

	private void redraw(boolean redraw) {
		setBitmapAndTransform(captionBitmap, position, rotation, scale);
		if (redraw) {
			invalidate();
		}
	}

	/**
	 * Rotates the rectangle about its center, measures the box around the rotated corners, then
	 * shifts them so the diagonals' crossing sits at that box's center. Example: 100 x 50 at 90
	 * degrees gives corners (75,-25), (75,75), (25,75), (25,-25) for top-left, top-right,
	 * bottom-right, bottom-left, bounds 50 x 100, crossing (50,25), so offsetX = -25, offsetY = 25
	 * and top-left ends at (50,0).
	 */
	private void computeCorners(int originLeft, int originTop, int width,
			int height, float rotation) {
		// 计算对应角点
		Point srcTopLeft = new Point(originLeft, originTop);
		Point srcTopRight = new Point(width, originTop);
		Point srcBottomRight = new Point(width, height);
		Point srcBottomLeft = new Point(originLeft, height);
		center = new Point((originLeft + width) / 2,
				(originTop + height) / 2);

		topLeftPoint = rotatePoint(center, srcTopLeft, rotation);
		topRightPoint = rotatePoint(center, srcTopRight, rotation);
		bottomRightPoint = rotatePoint(center, srcBottomRight, rotation);
		bottomLeftPoint = rotatePoint(center, srcBottomLeft, rotation);

		int realWidth, realHeight;
		// 求出最大x与最小x的差值
		int maxX = topLeftPoint.x;
		int minX = topLeftPoint.x;
		if (topRightPoint.x > maxX) {
			maxX = topRightPoint.x;
		}
		if (bottomRightPoint.x > maxX) {
			maxX = bottomRightPoint.x;
		}
		if (bottomLeftPoint.x > maxX) {
			maxX = bottomLeftPoint.x;
		}
		if (topRightPoint.x < minX) {
			minX = topRightPoint.x;
		}
		if (bottomRightPoint.x < minX) {
			minX = bottomRightPoint.x;
		}
		if (bottomLeftPoint.x < minX) {
			minX = bottomLeftPoint.x;
		}

		realWidth = maxX - minX;
		// 求出最大y与最小y的差值
		int maxY = topLeftPoint.y;
		int minY = topLeftPoint.y;
		if (topRightPoint.y > maxY) {
			maxY = topRightPoint.y;
		}
		if (bottomRightPoint.y > maxY) {
			maxY = bottomRightPoint.y;
		}
		if (bottomLeftPoint.y > maxY) {
			maxY = bottomLeftPoint.y;
		}
		if (topRightPoint.y < minY) {
			minY = topRightPoint.y;
		}
		if (bottomRightPoint.y < minY) {
			minY = bottomRightPoint.y;
		}
		if (bottomLeftPoint.y < minY) {
			minY = bottomLeftPoint.y;
		}

		realHeight = maxY - minY;

		Point centerIntersection = intersectPoint(bottomLeftPoint,
				topRightPoint, topLeftPoint, bottomRightPoint);

		// Integer halves are used, so odd bounds can leave the quad half a pixel off center.
		offsetX = realWidth / 2 - centerIntersection.x;
		offsetY = realHeight / 2 - centerIntersection.y;

		// 经过偏移之后的角点坐标
		topLeftPoint.x = topLeftPoint.x + offsetX + paddingX;
		topRightPoint.x = topRightPoint.x + offsetX + paddingX;
		bottomRightPoint.x = bottomRightPoint.x + offsetX + paddingX;
		bottomLeftPoint.x = bottomLeftPoint.x + offsetX + paddingX;
		topLeftPoint.y = topLeftPoint.y + offsetY + paddingY;
		topRightPoint.y = topRightPoint.y + offsetY + paddingY;
		bottomRightPoint.y = bottomRightPoint.y + offsetY + paddingY;
		bottomLeftPoint.y = bottomLeftPoint.y + offsetY + paddingY;
		boundsWidth = realWidth;
		boundsHeight = realHeight;
		// Both alias the corner objects, not copies.
		anchorPoint = topLeftPoint;
		endPoint = bottomRightPoint;
	}

	public void setOutlineWidth(float strokeWidth) {
		outlineWidth = strokeWidth;
		if (editable) {
			refreshText();
		}
		invalidate();
	}

	/**
	 * 设置描边色
	 * 
	 * @param strokeColor
	 */
	public void setOutlineColor(int strokeColor) {
		// The private overload re-renders editable captions and, with true, invalidates.
		setOutlineColor(strokeColor, true);
	}

	/**
	 * 设置描边 透明度
	 * 
	 * @param strokeAlpha
	 */
	public void setStrokeAlpha(int strokeAlpha) {
		this.strokeAlpha = strokeAlpha;
		if (editable) {
			refreshText();
		}
		invalidate();
	}

	/**
	 * Recycles every cached bitmap of both maps so the previous pass's memory is freed before new
	 * bitmaps are made.
	 */
	private void clearBitmapCache() {
		if (bitmapCache.size() > 0) {
			for (Map.Entry<Long, Bitmap> entry : bitmapCache.entrySet()) {
				Bitmap b = entry.getValue();
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
				bitmapCache.remove(entry.getKey());
			}
			bitmapCache.clear();
		}

		if (shadowBitmapCache.size() > 0) {
			for (Map.Entry<Long, Bitmap> entry : shadowBitmapCache.entrySet()) {
				Bitmap b = entry.getValue();
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
				shadowBitmapCache.remove(entry.getKey());
			}
			shadowBitmapCache.clear();
		}
	}

	private void resetCaches() {
		clearBitmapCache();
	}

	/**
	 * Stops the frame ticker, frees cached bitmaps and resets textPaint, which loses its typeface
	 * and size until they are set again.
	 */
	public void stop() {
		playing = false;
		handler.removeCallbacks(frameTicker);
		resetCaches();
		if (textPaint != null) {
			textPaint.reset();
		}
	}

	public void setCaptionRotation(float rotation) {
		applyRotation(rotation);
		setBitmapAndTransform(captionBitmap, position, this.rotation, scale);
		invalidate();
	}

	public float getScale() {
		return scale;
	}

	/**
	 * 设置文字加粗。
	 * 
	 * @param bold
	 */
	public void setBold(boolean bold) {
		this.bold = bold;
		if (editable) {
			refreshText();
		}
		invalidate();
	}

	/**
	 * 设置字幕图片并计算变换
	 * 
	 * @param bitmap
	 * @param loc
	 * @param rotation
	 * @param scale
	 */
	private void setBitmapAndTransform(Bitmap bitmap, Point loc,
			float rotation, float scale) {
		this.captionBitmap = bitmap;
		position = loc;
		this.rotation = rotation;
		int originBottom = 50;
		int originRight;

		// If captionBitmap is null in the editable case, getWidth throws and the catch falls back
		// to a 100 x 50 box.
		try {
			// 计算偏移量
			int sourceH;
			// The same size choice is made in drawCaption, so the matrix scale matches the bitmap
			// that is drawn.
			if (isEditable()) {
				originRight = (int) (captionBitmap.getWidth() * scale);
				sourceH = captionBitmap.getHeight();
			} else {
				originRight = (int) (sourceWidth * scale);
				sourceH = sourceHeight;
			}
			originBottom = (int) (sourceH * scale);
		} catch (Exception e) {
			originRight = 100;
		}

		// 根据旋转角度，计算旋转后的四个点
		computeCorners(0, 0, originRight, originBottom, rotation);

		// 构造变换矩阵
		drawMatrix = new Matrix();
		drawMatrix.setScale(scale, scale);
		drawMatrix.postRotate(rotation % 360, originRight / 2, originBottom / 2);
		drawMatrix.postTranslate(offsetX + paddingX, offsetY + paddingY);

		// 根据运动到中心点来布局
		layoutAt(boundsWidth, boundsHeight, position.x - boundsWidth / 2,
				position.y - boundsHeight / 2);
	}

	/**
	 * Clamps, then redraws only on change: 0.5 becomes 0.8, 3.0 becomes 2.8 unless the style is
	 * the sample one, and 0.8 stays 0.8.
	 */
	public void setScale(float scale) {
		if (scale <= minScale) {
			scale = minScale;
		} else if (scale >= maxScale && styleKind != SAMPLE_STYLE) {// 样式字幕不受最大缩放限制
			scale = maxScale;
		}
		if (this.scale != scale) {
			this.scale = scale;
			redraw(true);
		}
	}

	/**
	 * Grows by a fraction of the current scale: 2.0 with 0.1 becomes 2.2, still clamped by
	 * setScale; 0 does nothing.
	 */
	public void growScale(float scale) {
		if (0 != scale) {
			setScale(this.scale + this.scale * scale);
		}
	}

	public void setTypeface(String path) {
		applyFont(path, true);
	}

	public String getTypefacePath() {
		return fontPath;
	}

	private void setOutlineColor(int strokecolor, boolean refresh) {
		if (outlineColor != strokecolor) {
			outlineColor = strokecolor;
		}
		if (editable) {
			refreshText();
		}
		if (refresh) {
			invalidate();
		}
	}

	/**
	 * Steps down from 150 by 3 until the text plus 10 px fits the width and ascent plus descent
	 * fits the height; if nothing fits it ends at 3. It works on textPaint.
	 */
	private int findTextSize(String text, Paint paint, int width, int height) {

		Paint.FontMetrics fm;
		textPaint.setAntiAlias(true);
		int isize = 150;
		while (isize > 3) {
			textPaint.setTextSize(isize);
			fm = textPaint.getFontMetrics();
			int h = (int) (Math.abs(fm.descent) + Math.abs(fm.ascent));
			if (textPaint.measureText(text) + 10 < width && h < height) {
				break;
			}
			isize -= 3;
		}
		return isize;
	}

	public void resetTypeface(boolean refresh) {
		fontPath = null;
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
				Typeface.NORMAL));
		if (refresh) {
			if (editable) {
				refreshText();
			}
			invalidate();
		}
	}

	/**
	 * Uses a paint-free 565 bitmap only for fully opaque drawables, else ARGB_8888 so transparency
	 * survives.
	 */
	private Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 旋转一个点，求出旋转后的新点
	 * 
	 * @param p0
	 *            中心点
	 * @param p1
	 *            要旋转的点
	 * @param rotation
	 *            旋转角度
	 * @return 旋转后的新点
	 */
	private Point rotatePoint(Point p0, Point p1, float rotation) {
		p1.x -= p0.x;
		p1.y -= p0.y;
		Point newPoint = new Point();
		double length = Math.sqrt(p1.x * p1.x + p1.y * p1.y);
		double radianStart = 0;
		if (p1.x == 0 && p1.y == 0) // p1在p0上，直接返回
			return p0;
		if (p1.x >= 0 && p1.y >= 0) {
			radianStart = Math.asin(p1.y / length);
		} else if (p1.x <= 0 && p1.y >= 0) {
			radianStart = 0.5 * Math.PI + Math.asin(Math.abs(p1.x) / length);
		} else if (p1.x <= 0 && p1.y <= 0) {
			radianStart = Math.PI + Math.asin(Math.abs(p1.y) / length);
		} else if (p1.x >= 0 && p1.y <= 0) {
			radianStart = 1.5 * Math.PI + Math.asin(p1.x / length);
		}
		double degree = toDegrees(radianStart);
		degree += rotation;
		double radian = toRadians(degree);
		newPoint.x = (int) Math.round(length * Math.cos(radian));
		newPoint.y = (int) Math.round(length * Math.sin(radian));
		newPoint.x += p0.x;
		newPoint.y += p0.y;
		return newPoint;
	}

	private double toDegrees(double x) {
		return x * 180.0 / Math.PI;
	}

	private double toRadians(double x) {
		return x * Math.PI / 180.0;
	}

	/**
	 * Grows the box by the padding, then clamps only when the box lies wholly outside the
	 * container: with padding 0 and a container 1080 wide, left 1200 becomes 1080. The clamped
	 * center is written back into position before layout().
	 */
	private void layoutAt(int width, int height, int x, int y) {
		int w = width + 2 * (paddingX);
		int h = height + 2 * (paddingY);

		int l = x - paddingX;
		int t = y - paddingY;
		this.width = w;
		this.height = h;
		left = l;
		top = t;

		final int pdrX = paddingX;
		final int pdrY = paddingY;
		int r = left + this.width;
		int b = top + this.height;
		if (containerSize != null) {
			if (r < pdrX)
				left = pdrX - this.width;
			if (b < pdrY)
				top = b - this.height;
			if (left > (containerSize.x - pdrX))
				left = containerSize.x - pdrX;
			if (top > (containerSize.y - pdrY))
				top = containerSize.y - pdrY;
		}
		position.x = left + this.width / 2;
		position.y = top + this.height / 2;
		layout(left, top, left + this.width, top + this.height);
	}

	/**
	 * 背景图编辑界面。场景：移动、缩放，修改字符串，里面含有居中对齐。
	 * 边框图编辑界面。场景：移动、缩放，修改字符串，有只有一行的限制和多行限制 。
	 * 
	 * @param autoLayout
	 *            是否把字幕限制在容器范围内
	 */
	private void renderText(boolean autoLayout) {

		// The text area's vertical padding, widened by the inset as described at the field.
		int ptop = padding.top;
		int pbottom = padding.bottom;
		if (inset > 40) {
			ptop = padding.top + (inset - 40) / 2;
			pbottom = padding.bottom + (inset - 40 - (inset - 40) / 2);
		}
		// Maximum line width for wrapping: container width minus both side paddings minus 56,
		// divided by dpScale; 1080 with paddings 2 and 100 and dpScale 1 gives 922.
		int p_container = (int) ((containerSize.x - padding.left
				- padding.right - 56) / dpScale);

		// The unstretched background size; text that fits inside txtwidth by txtheight leaves the
		// background at this size.
		int colorWidth = background.getWidth();
		int colorHeight = background.getHeight();
		int txtwidth = colorWidth - padding.left
				- padding.right;
		int txtheight = colorHeight - ptop
				- pbottom;
		int offsetxieyix = txtheight >= 33 ? 0 : 33 - txtheight;

		// A fresh paint each render, taking only the typeface from textPaint, so the render does
		// not change textPaint.
		TextPaint colorPaint = new TextPaint();
		colorPaint.setTypeface(textPaint.getTypeface());
		colorPaint.setColor(fillColor);
		colorPaint.setAlpha(fillAlpha);
		if (italic) {
			colorPaint.setTextSkewX(mSkew);
		} else {
			colorPaint.setTextSkewX(0);
		}
		colorPaint.setStrokeWidth(0);
		colorPaint.setStyle(Paint.Style.FILL);
		colorPaint.setFakeBoldText(false);
		// With a separate outline color the paint measures in stroke mode with the outline width,
		// so the measured bounds include the stroke.
		if (outlineColor != 0 && outlineColor != fillColor) {
			colorPaint.setColor(outlineColor);
			colorPaint.setAlpha(strokeAlpha);
			if (italic) {
				colorPaint.setTextSkewX(mSkew);
			} else {
				colorPaint.setTextSkewX(0);
			}
			colorPaint.setStyle(Paint.Style.STROKE);
			colorPaint.setStrokeWidth(outlineWidth);
			colorPaint.setFakeBoldText(true);
		}

		Rect textBounds = new Rect();
		// This works out to max(txtheight, 33), so the line height never goes below 33 px.
		int minmoveheight = txtheight >= 33 ? txtheight : 33;
		if (offsetxieyix == 0) {
			minmoveheight = txtheight;
		}
		// Picks the largest size whose sample glyph height fits; textBounds gets that height,
		// which later serves as the line spacing.
		fitTextSize(colorPaint, minmoveheight, textBounds);

		// 按最大行宽把文字拆分为多行
		Map<String, String> hashMap = new HashMap<String, String>();
		String value = getText();
		int nLine = 1;

		// Wraps per character. A line ends at the last character that still fits p_container; a
		// character wider than that gets a line of its own. Lines are stored under keys "1", "2",
		// ... and an empty text yields no lines.
		if (!TextUtils.isEmpty(value)) {
			int nSize = value.length();
			int start = 0;
			for (int i = 1; i <= nSize; i++) {
				Rect bounds0 = new Rect();
				colorPaint.getTextBounds(value, start, i, bounds0);

				if (bounds0.width() > p_container && i - 1 > start) {
					int offsetLen = i - 1;
					hashMap.put("" + nLine, value.substring(start, offsetLen));
					i--;
					nLine++;
					start = offsetLen;
				}
				if (i == nSize) {
					hashMap.put("" + nLine, value.substring(start));
				}
			}
		}
		Rect bounds1 = new Rect();
		int dWidth = 0;

		// dWidth becomes the width of the widest wrapped line.
		for (int i = 0; i < hashMap.size(); i++) {
			String value0 = hashMap.get(Integer.toString(i + 1));
			if (value0 == null) {
				value0 = "";
			}
			colorPaint.getTextBounds(value0, 0, value0.length(), bounds1);
			if (bounds1.width() > dWidth) {
				dWidth = bounds1.width();
			}
		}
		int textWidth;
		int textHeight;
		// Overflow beyond the text area, 0 when the text fits: a 200 px area with a 260 px line
		// gives textWidth 60, which is how much the middle slices grow.
		if (singleLine) {
			Rect bounds7 = new Rect();
			colorPaint.getTextBounds(getText(), 0, getText().length(), bounds7);
			dWidth = bounds7.width();
			textWidth = dWidth > txtwidth ? dWidth - txtwidth : 0;
			textHeight = bounds7.height() > txtheight ? bounds7.height()
					- txtheight : 0;
		} else {
			textWidth = dWidth > txtwidth ? dWidth - txtwidth : 0;
			// For several lines the height is the line count times the sampled line height.
			textHeight = textBounds.height() * nLine > txtheight ? nLine
					* textBounds.height() - txtheight : 0;
		}

		// Slices are cut from this copy; in STATE_SAVE_TEXT the background is skipped, so the
		// slices are transparent but keep their geometry.
		Bitmap inputBitmap = Bitmap.createBitmap(colorWidth, colorHeight,
				Bitmap.Config.ARGB_8888);
		Canvas inputCanvas = new Canvas();
		inputCanvas.setBitmap(inputBitmap);
		inputCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		if (renderState == RenderState.STATE_PREVIEW
				|| renderState == RenderState.STATE_SAVE_BG) {
			inputCanvas.drawBitmap(background, new Rect(0, 0,
					background.getWidth(), background.getHeight()), new Rect(0,
					0, colorWidth, colorHeight), null);
		}

		// 九宫格切分背景
		Bitmap topLeftCorner = Bitmap.createBitmap(inputBitmap, 0, 0,
				edgeInsets.left, edgeInsets.top);
		Bitmap topCorner = Bitmap.createBitmap(inputBitmap, edgeInsets.left, 0,
				colorWidth - edgeInsets.left - edgeInsets.right,
				edgeInsets.top);
		Bitmap topRightCorner = Bitmap.createBitmap(inputBitmap, colorWidth
				- edgeInsets.right, 0, edgeInsets.right, edgeInsets.top);

		Bitmap leftCorner = Bitmap.createBitmap(inputBitmap, 0, edgeInsets.top,
				edgeInsets.left, colorHeight - edgeInsets.top
						- edgeInsets.bottom);
		Bitmap middleCorner = Bitmap.createBitmap(inputBitmap, edgeInsets.left,
				edgeInsets.top, colorWidth - edgeInsets.left - edgeInsets.right,
				colorHeight - edgeInsets.top - edgeInsets.bottom);
		Bitmap rightCorner = Bitmap.createBitmap(inputBitmap, colorWidth
				- edgeInsets.right, edgeInsets.top, edgeInsets.right,
				colorHeight - edgeInsets.top - edgeInsets.bottom);

		Bitmap bottomLeftCorner = Bitmap.createBitmap(inputBitmap, 0,
				colorHeight - edgeInsets.bottom, edgeInsets.left,
				edgeInsets.bottom);
		Bitmap bottomCorner = Bitmap.createBitmap(inputBitmap, edgeInsets.left,
				colorHeight - edgeInsets.bottom, colorWidth - edgeInsets.left
						- edgeInsets.right, edgeInsets.bottom);
		Bitmap bottomRightCorner = Bitmap.createBitmap(inputBitmap, colorWidth
				- edgeInsets.right, colorHeight - edgeInsets.bottom,
				edgeInsets.right, edgeInsets.bottom);

		inputBitmap.recycle();

		// One tile more than needed covers the strip; tiles past the edge are clipped. A 50 px
		// slice with textWidth 60 makes a 110 px strip with tiles at 0, 50 and 100.
		int hCount = (topCorner.getWidth() + textWidth)
				/ topCorner.getWidth() + 1;
		Bitmap outputTop = Bitmap.createBitmap(topCorner.getWidth()
				+ textWidth, topCorner.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outputTop);
		for (int i = 0; i < hCount; i++) {
			canvas.drawBitmap(topCorner, topCorner.getWidth() * i, 0f,
					null);
		}
		topCorner.recycle();

		// The left strip only grows in height, so one column of tiles is drawn.
		hCount = leftCorner.getWidth() / leftCorner.getWidth();
		int vCount = (leftCorner.getHeight() + textHeight) / leftCorner.getHeight()
				+ 1;
		Bitmap outputLeft = Bitmap.createBitmap(leftCorner.getWidth(),
				leftCorner.getHeight() + textHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(outputLeft);
		for (int i = 0; i < hCount; i++) {
			for (int j = 0; j < vCount; j++) {
				canvas.drawBitmap(leftCorner, leftCorner.getWidth() * i,
						leftCorner.getHeight() * j, null);
			}
		}
		leftCorner.recycle();

		// Two columns are counted, but the bitmap is one slice wide, so the second falls outside
		// it.
		hCount = rightCorner.getWidth() / rightCorner.getWidth() + 1;
		vCount = (rightCorner.getHeight() + textHeight)
				/ rightCorner.getHeight() + 1;
		Bitmap outputRight = Bitmap.createBitmap(rightCorner.getWidth(),
				rightCorner.getHeight() + textHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(outputRight);
		for (int i = 0; i < hCount; i++) {
			for (int j = 0; j < vCount; j++) {
				canvas.drawBitmap(rightCorner, rightCorner.getWidth() * i,
						rightCorner.getHeight() * j, null);
			}
		}
		rightCorner.recycle();

		hCount = (middleCorner.getWidth() + textWidth)
				/ middleCorner.getWidth() + 1;
		vCount = (middleCorner.getHeight() + textHeight)
				/ middleCorner.getHeight() + 1;
		Bitmap outputCenter = Bitmap.createBitmap(middleCorner.getWidth()
				+ textWidth, textHeight + middleCorner.getHeight(),
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(outputCenter);
		for (int i = 0; i < hCount; i++) {
			for (int j = 0; j < vCount; j++) {
				canvas.drawBitmap(middleCorner, middleCorner.getWidth() * i,
						middleCorner.getHeight() * j, null);
			}
		}
		middleCorner.recycle();

		hCount = (bottomCorner.getWidth() + textWidth)
				/ bottomCorner.getWidth() + 1;
		Bitmap outputBottom = Bitmap.createBitmap(textWidth
				+ bottomCorner.getWidth(), bottomCorner.getHeight(),
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(outputBottom);
		for (int i = 0; i < hCount; i++) {
			canvas.drawBitmap(bottomCorner, bottomCorner.getWidth() * i, 0f,
					null);
		}
		bottomCorner.recycle();

		// Final size is left inset plus grown top strip plus right inset by top inset plus grown
		// left strip plus bottom inset; the center is drawn first, then the edges, then the
		// corners on top.
		Bitmap result = Bitmap.createBitmap(topLeftCorner.getWidth()
				+ outputTop.getWidth() + topRightCorner.getWidth(),
				topLeftCorner.getHeight() + outputLeft.getHeight()
						+ bottomLeftCorner.getHeight(), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(result);
		canvas.drawBitmap(outputCenter, topLeftCorner.getWidth(),
				topLeftCorner.getHeight(), null);
		canvas.drawBitmap(outputTop, topLeftCorner.getWidth(), 0f, null);
		canvas.drawBitmap(outputLeft, 0f, topLeftCorner.getHeight(), null);
		canvas.drawBitmap(outputRight, topLeftCorner.getWidth()
				+ outputTop.getWidth(), topLeftCorner.getHeight(), null);
		canvas.drawBitmap(outputBottom, topLeftCorner.getWidth(),
				topLeftCorner.getHeight() + outputLeft.getHeight(), null);

		canvas.drawBitmap(topLeftCorner, 0f, 0f, null);
		canvas.drawBitmap(topRightCorner, topLeftCorner.getWidth()
				+ outputTop.getWidth(), 0f, null);

		canvas.drawBitmap(bottomLeftCorner, 0f, topLeftCorner.getHeight()
				+ outputLeft.getHeight(), null);
		canvas.drawBitmap(bottomRightCorner, topLeftCorner.getWidth()
				+ outputTop.getWidth(), topLeftCorner.getHeight()
				+ outputLeft.getHeight(), null);

		int cw = result.getWidth();
		int ch = result.getHeight();

		// Text rectangle inside the stretched result, using the same paddings as the unstretched
		// area.
		Rect reY = new Rect();
		reY.left = padding.left + 0;
		reY.top = ptop + 0;

		reY.right = cw - padding.right;
		reY.bottom = ch - pbottom;

		if (renderState == RenderState.STATE_PREVIEW
				|| renderState == RenderState.STATE_SAVE_TEXT) {
			canvas = new Canvas(result);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Paint.FontMetrics fontMetrics = colorPaint.getFontMetrics();
			// 定义填入文字高低起始位置
			float t = ((fontMetrics.bottom - fontMetrics.top) / 2.0f
					- fontMetrics.bottom) * 2.0f + reY.top + 4.0f;

			if (!singleLine) {
				for (int i = 0; i < hashMap.size(); i++) {
					value = hashMap.get(Integer.toString(i + 1));
					if (value == null)
						value = "";

					colorPaint.getTextBounds(value, 0, value.length(), bounds1);

					// Each line is centered in the wider of dWidth and txtwidth. The first line is
					// always centered; with ALIGN_NORMAL later lines start at 0, with
					// ALIGN_OPPOSITE they are flush right.
					int offset = (dWidth > txtwidth ? dWidth : txtwidth) / 2
							- bounds1.width() / 2;
					if (alignment != Layout.Alignment.ALIGN_NORMAL) {
						if (alignment == Layout.Alignment.ALIGN_OPPOSITE && i > 0) {
							offset = (dWidth > txtwidth ? dWidth : txtwidth)
									- bounds1.width();
						}
					} else if (i > 0) {
						offset = 0;
					}

					// Each line is drawn in up to three passes on the shared paint, so every pass
					// resets color, style and width: a shadow offset by 2 px, the outline, then
					// the fill.
					if (shadow) {
						colorPaint.setColor(shadowColor);
						colorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
						if (outlineColor != 0) {
							colorPaint.setStrokeWidth(bold ? outlineWidth + 1
									: outlineWidth);
						} else {
							if (bold) {
								colorPaint.setStrokeWidth(1);
							} else {
								colorPaint.setStyle(Paint.Style.FILL);
								colorPaint.setStrokeWidth(0);
							}
						}
						canvas.drawText(value, reY.left + offset + 2,
								textBounds.height() * i + t + 2, colorPaint);
					}
					if (outlineColor != 0) {
						colorPaint.setColor(outlineColor);
						colorPaint.setAlpha(strokeAlpha);
						colorPaint.setTextSkewX(italic ? mSkew : 0);
						colorPaint.setStrokeWidth(bold ? outlineWidth + 1
								: outlineWidth);
						colorPaint.setStyle(Paint.Style.STROKE);
						colorPaint.setFakeBoldText(true);
						// The outline pass only draws with a positive width.
						if (outlineWidth > 0) {
							canvas.drawText(value, reY.left + offset,
									textBounds.height() * i + t, colorPaint);
						}
					}

					if (bold) {
						colorPaint.setStrokeWidth(1);
						colorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					} else {
						colorPaint.setStrokeWidth(0);
						colorPaint.setStyle(Paint.Style.FILL);
					}
					colorPaint.setColor(fillColor);
					colorPaint.setAlpha(fillAlpha);
					// A fill color of 0 draws the fill fully transparent, leaving only outline and
					// shadow visible.
					if (fillColor == 0) {
						colorPaint.setAlpha(0);
					}
					colorPaint.setTextSkewX(italic ? mSkew : 0);
					colorPaint.setFakeBoldText(false);
					canvas.drawText(value, offset + reY.left,
							textBounds.height() * i + t, colorPaint);
				}
			} else {
				// Single-line mode draws the whole text once, centered, ignoring the wrapped
				// lines.
				value = getText();
				if (value == null)
					value = "";
				colorPaint.getTextBounds(value, 0, value.length(), bounds1);
				int w = (dWidth > txtwidth ? dWidth : txtwidth) / 2
						- bounds1.width() / 2;

				if (shadow) {
					colorPaint.setColor(shadowColor);
					colorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					if (outlineColor != 0) {
						colorPaint.setStrokeWidth(bold ? outlineWidth + 1
								: outlineWidth);
					} else {
						if (!bold) {
							colorPaint.setStyle(Paint.Style.FILL);
							colorPaint.setStrokeWidth(0);
						} else {
							colorPaint.setStrokeWidth(1);
						}
					}
					canvas.drawText(value, reY.left + w + 2, t + 2, colorPaint);
				}
				if (outlineColor != 0) {
					colorPaint.setColor(outlineColor);
					colorPaint.setAlpha(strokeAlpha);
					if (italic) {
						colorPaint.setTextSkewX(mSkew);
					} else {
						colorPaint.setTextSkewX(0);
					}
					// Here the stroke width is outlineWidth whether or not bold is on.
					colorPaint.setStrokeWidth(outlineWidth);
					colorPaint.setStyle(Paint.Style.STROKE);
					colorPaint.setFakeBoldText(true);
					if (outlineWidth > 0) {
						canvas.drawText(value, reY.left + w, t, colorPaint);
					}
				}
				if (bold) {
					colorPaint.setStrokeWidth(1);
					colorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				} else {
					colorPaint.setStrokeWidth(0);
					colorPaint.setStyle(Paint.Style.FILL);
				}
				colorPaint.setColor(fillColor);
				colorPaint.setAlpha(fillAlpha);
				if (fillColor == 0) {
					colorPaint.setAlpha(0);
				}
				if (italic) {
					colorPaint.setTextSkewX(mSkew);
				} else {
					colorPaint.setTextSkewX(0);
				}
				colorPaint.setFakeBoldText(false);

				canvas.drawText(value, w + reY.left, t, colorPaint);
			}
		}
		// The copy becomes the new caption image; every intermediate bitmap is recycled right
		// after.
		captionBitmap = Bitmap.createBitmap(result);
		topLeftCorner.recycle();
		outputTop.recycle();
		topRightCorner.recycle();
		outputLeft.recycle();
		outputCenter.recycle();
		outputRight.recycle();
		bottomLeftCorner.recycle();
		outputBottom.recycle();
		bottomRightCorner.recycle();
		result.recycle();

		// Corners come from the scaled size of the stretched result.
		computeCorners(0, 0, (int) (cw * this.scale), (int) (ch * this.scale),
				rotation);
		if (pendingCenterReset) {
			// Rebuilt once from relativePosition: x adds half the bound width to the fraction of
			// the container width, y uses the fraction alone; the flag is cleared right after.
			position.x = (int) (containerSize.x * relativePosition.x + boundsWidth / 2);
			position.y = (int) (containerSize.y * relativePosition.y);
			pendingCenterReset = false;
		}
		// Keeps the left edge at least 14 dp from the container's left and the top edge 5 px below
		// its top; multi-line captions are also kept 5 px inside the right and bottom. With
		// boundsWidth 300, x 100 and 14 dp at 42 px, x becomes 192.
		if (autoLayout) {
			if (boundsWidth / 2 + CoreUtils.dpToPixel(14) > position.x) {
				position.x = boundsWidth / 2 + CoreUtils.dpToPixel(14);
			}
			if (boundsHeight / 2 > position.y) {
				position.y = (boundsHeight / 2 + 5);
			}
			if (!singleLine) {
				if ((position.x + boundsWidth / 2) > containerSize.x) {
					position.x = (containerSize.x - boundsWidth / 2 - 5);
				}
				if ((position.y + boundsHeight / 2) > containerSize.y) {
					position.y = (containerSize.y - boundsHeight / 2 - 5);
				}
			}
		}
		setBitmapAndTransform(captionBitmap, position, rotation, scale);
	}

	/**
	 * Counts up from 0 until the sample string's height exceeds maxHeight, then steps back one: if
	 * size 30 is the first to reach 34 px against 33, the result is 29. It sets the size on the
	 * paint, fills bounds and writes fontSize.
	 */
	private float fitTextSize(TextPaint colorPaint, int maxHeight, Rect bounds) {
		float isize = 0;
		while (true) {
			colorPaint.setTextSize(isize);
			colorPaint.getTextBounds("旁j", 0, "旁j".length(), bounds);
			if (bounds.height() > maxHeight) {
				float fitted = isize - 1;
				colorPaint.setTextSize(fitted);
				colorPaint.getTextBounds("旁j", 0, "旁j".length(), bounds);
				fontSize = fitted;
				return fitted;
			}
			isize += 1;
		}
	}

	/**
	 * Steps down by 2 from fontSize + 100 until the wrapped StaticLayout fits the height; since it
	 * starts above the last result each time, refits can grow the size. If nothing fits it ends at
	 * 2 or 3.
	 */
	private void fitFontSize(int width, int height) {
		int textSize;
		for (textSize = (int) (fontSize + 100); textSize > 3; textSize -= 2) {
			textPaint.setTextSize(textSize);
			StaticLayout mStaticlayout = new StaticLayout(text, textPaint,
					width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
			if (mStaticlayout.getHeight() <= height) {
				break;
			}
		}
		fontSize = textSize;
	}

	/**
	 * 图片文字组合，生成一体
	 * 
	 * @param canvas
	 */
	private void drawCaption(Canvas canvas) {
		// Frees the previous pass's bitmaps before this pass makes new ones.
		clearBitmapCache();
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		strokePaint.setARGB(255, 0x8a, 0x2b, 0xe2);
		strokePaint.setStrokeWidth(1f);
		// The white color replaces the ARGB value set just above, so the paint draws white.
		strokePaint.setColor(Color.WHITE);

		if (outlineDebug && styleKind == SAMPLE_STYLE) {
			canvas.drawLine(topLeftPoint.x, topLeftPoint.y, topRightPoint.x,
					topRightPoint.y, strokePaint);
			canvas.drawLine(topRightPoint.x, topRightPoint.y,
					bottomRightPoint.x, bottomRightPoint.y, strokePaint);
			canvas.drawLine(bottomRightPoint.x, bottomRightPoint.y,
					bottomLeftPoint.x, bottomLeftPoint.y, strokePaint);
			canvas.drawLine(bottomLeftPoint.x, bottomLeftPoint.y,
					topLeftPoint.x, topLeftPoint.y, strokePaint);
		}
		if (captionBitmap != null && !captionBitmap.isRecycled()) {
			int originalWidth;
			int originalHeight;
			// Non-editable captions are drawn at the source rectangle's size, editable ones at
			// their baked bitmap's size.
			if (isEditable()) {
				originalWidth = captionBitmap.getWidth();
				originalHeight = captionBitmap.getHeight();
			} else {
				originalWidth = sourceWidth;
				originalHeight = sourceHeight;
			}
			Bitmap newBitmap = Bitmap.createBitmap(originalWidth,
					originalHeight, Bitmap.Config.ARGB_8888);
			Canvas valueCanvas = new Canvas();
			valueCanvas.setBitmap(newBitmap);
			valueCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			valueCanvas.drawBitmap(captionBitmap, new Rect(0, 0,
					captionBitmap.getWidth(), captionBitmap.getHeight()),
					new Rect(0, 0, originalWidth, originalHeight), null);

			RectF margin = textMargin;
			if (margin != null) {
				// Margins as pixels; their diagonals cross at the text box center.
				int left = (int) (originalWidth * margin.left);
				int top = (int) (originalHeight * margin.top);
				int right = (int) (originalWidth * margin.right);
				int bottom = (int) (originalHeight * margin.bottom);
				Point intersect = intersectPoint(new Point(left, bottom),
						new Point(right, top), new Point(left, top), new Point(
								right, bottom));

				valueCanvas.translate(intersect.x, intersect.y);
				// 根据运动到中心点来布局
				layoutAt(boundsWidth, boundsHeight,
						position.x - boundsWidth / 2, position.y - boundsHeight
								/ 2);

				canvas.drawBitmap(newBitmap, drawMatrix, strokePaint);
				// Kept so the next pass or stop() recycles it.
				bitmapCache.put(System.currentTimeMillis(), newBitmap);

				// Only non-editable captions with text get a separate text layer; editable ones
				// already carry their text in captionBitmap.
				if (!TextUtils.isEmpty(text) && !editable) {
					// The text box is the scaled margin rectangle grown by 5 px on each side:
					// width 400, margins 0.01 to 0.99, scale 1 give leftS -1 and rightS 401, a 402
					// px wide bitmap.
					int leftS = (int) (left * scale) - 5;
					int rightS = (int) (right * scale) + 5;
					int topS = (int) (top * scale) - 5;
					int bottomS = (int) (bottom * scale) + 5;
					Point firstPoint = new Point(0, 0);
					Point secondPoint = new Point(0 + rightS - leftS, 0);
					Point thirdPoint = new Point(secondPoint.x, 0
							+ bottomS - topS);
					Point forPoint = new Point(0, 0 + bottomS - topS);

					Bitmap valueTextbitmap = Bitmap.createBitmap(rightS - leftS,
							bottomS - topS, Bitmap.Config.ARGB_8888);
					Canvas textCanvas = new Canvas();
					textCanvas.drawColor(getResources().getColor(
							android.R.color.darker_gray));
					textCanvas.setBitmap(valueTextbitmap);
					// Center of the text box, used to center the single-line text.
					Point point = intersectPoint(forPoint, secondPoint,
							firstPoint, thirdPoint);

					int frameW = secondPoint.x - firstPoint.x;
					int frameH = thirdPoint.y - secondPoint.y;
					int frameT = firstPoint.y + 5;
					// Any non-zero styleKind lays the text out with StaticLayout, wrapped to the
					// box width and centered vertically; styleKind 0 draws one line with drawText.
					if (styleKind != 0) {

						// The fit only runs when the box height changes or after setText.
						if (!lastPosition.equals(forPoint.x, forPoint.y)) {
							lastPosition.set(forPoint.x, forPoint.y);
							fitFontSize(frameW, frameH);
						}

						// tempBoolean marks a drawn shadow, which left the canvas offset by 2 px;
						// temBoolean marks a drawn outline, which already moved the canvas to the
						// centered origin. The later passes undo or skip translations so outline
						// and fill land at the same spot.
						Integer tempBoolean = null;
						boolean temBoolean = false;
						if (captionType != CaptionObject.CaptionType.special) {

							if (shadow) {
								tempBoolean = 1;
								textPaint.setColor(shadowColor);
								textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
								if (italic) {
									textPaint.setTextSkewX(mSkew);
								} else {
									textPaint.setTextSkewX(0);
								}
								if (outlineColor != 0) {
									textPaint.setStrokeWidth(bold ? outlineWidth + 1
											: outlineWidth);
								} else {
									if (bold) {
										textPaint.setStrokeWidth(1);
									} else {
										textPaint.setStyle(Paint.Style.FILL);
										textPaint.setStrokeWidth(0);
									}
								}
								StaticLayout myStaticLayout = new StaticLayout(
										text, textPaint, frameW, alignment,
										1f, 0f, false);
								textCanvas.translate(2,
										(frameH - myStaticLayout.getHeight())
												/ 2 + 2);
								myStaticLayout.draw(textCanvas);
							}

							if (outlineColor != 0) {
								textPaint.setColor(outlineColor);
								textPaint.setAlpha(strokeAlpha);
								if (italic) {
									textPaint.setTextSkewX(mSkew);
								} else {
									textPaint.setTextSkewX(0);
								}
								textPaint.setStrokeWidth(bold ? outlineWidth + 1
										: outlineWidth);
								textPaint.setFakeBoldText(true);
								textPaint.setStyle(Paint.Style.STROKE);
								StaticLayout myStaticLayout = new StaticLayout(
										text, textPaint, frameW, alignment,
										1f, 0f, false);
								if (tempBoolean != null) {
									textCanvas.translate(-2, -2);
								} else {
									textCanvas.translate(0,
											(frameH - myStaticLayout.getHeight())
													/ 2);
								}
								myStaticLayout.draw(textCanvas);
								temBoolean = true;
							}
						} else {
							// Special captions draw no shadow; with a positive width the outline
							// is drawn filled and stroked, and strokeAlpha is not applied.
							if (outlineWidth > 0) {
								textPaint.setColor(outlineColor);
								textPaint.setStrokeWidth(outlineWidth);
								textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
								textPaint.setFakeBoldText(true);
								StaticLayout myStaticLayout = new StaticLayout(
										text, textPaint, frameW, alignment,
										1f, 0f, false);
								textCanvas.translate(0,
										(frameH - myStaticLayout.getHeight())
												/ 2);
								myStaticLayout.draw(textCanvas);
								temBoolean = true;
							}
						}
						if (bold) {
							textPaint.setStrokeWidth(1);
							textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
						} else {
							textPaint.setStrokeWidth(0);
							textPaint.setStyle(Paint.Style.FILL);
						}
						textPaint.setColor(fillColor);
						textPaint.setAlpha(fillAlpha);
						if (italic) {
							textPaint.setTextSkewX(mSkew);
						} else {
							textPaint.setTextSkewX(0);
						}
						// The fill pass in this branch always uses fake bold.
						textPaint.setFakeBoldText(true);
						StaticLayout myStaticLayout = new StaticLayout(text,
								textPaint, frameW, alignment, 1f, 0f, false);
						if (tempBoolean != null) {
							if (!temBoolean) {
								textCanvas.translate(-2, -2);
							}
						} else {
							if (!temBoolean) {
								textCanvas.translate(0,
										(frameH - myStaticLayout.getHeight())
												/ 2);
							}
						}
						myStaticLayout.draw(textCanvas);
					} else {

						if (!lastPosition.equals(forPoint.x, forPoint.y)) {
							lastPosition.set(forPoint.x, forPoint.y);
							fontSize = findTextSize(text, textPaint, frameW,
									frameH);
						}
						// Vertical placement example: ascent -24, descent 6 give fontHeight 30;
						// with frameH 40, fh = (0.2 + 0.5) * 40 = 28, d = 6 + 28 - 15 = 19, offset
						// = -1, so startHs = frameT + 29. Horizontally the text is centered on the
						// box center.
						textPaint.setTextSize(fontSize);
						Paint.FontMetrics fm = textPaint.getFontMetrics();
						float fontHeight = Math.abs(fm.ascent)
								+ Math.abs(fm.descent);
						int fh = (int) ((Math.abs(fm.descent) / fontHeight + .5f) * frameH);
						int d = (int) (Math.abs(fm.descent) + fh - fontHeight
								/ 2);
						int offset = d - frameH / 2;
						int startGs = (int) (point.x - textPaint
								.measureText(text) / 2);
						int startHs = frameT + fh - offset;
						if (shadow) {
							textPaint.setColor(shadowColor);
							textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
							if (outlineColor != 0) {
								textPaint.setStrokeWidth(bold ? outlineWidth + 1
										: outlineWidth);
							} else {
								if (bold) {
									textPaint.setStrokeWidth(1);
								} else {
									textPaint.setStyle(Paint.Style.FILL);
									textPaint.setStrokeWidth(0);
								}
							}
							textCanvas.drawText(text, startGs + 2, startHs + 2,
									textPaint);
						}
						if (outlineColor != 0) {
							textPaint.setColor(outlineColor);
							textPaint.setAlpha(strokeAlpha);
							if (italic) {
								textPaint.setTextSkewX(mSkew);
							} else {
								textPaint.setTextSkewX(0);
							}
							textPaint.setStrokeWidth(bold ? outlineWidth + 1
									: outlineWidth);
							textPaint.setStyle(Paint.Style.STROKE);
							textPaint.setFakeBoldText(true);
							if (outlineWidth > 0) {
								textCanvas.drawText(text, startGs, startHs,
										textPaint);
							}
						} else {
							// With outline color 0 a positive width still draws a stroke pass,
							// which comes out black at strokeAlpha.
							if (outlineWidth > 0) {
								textPaint.setColor(outlineColor);
								textPaint.setAlpha(strokeAlpha);
								if (italic) {
									textPaint.setTextSkewX(mSkew);
								} else {
									textPaint.setTextSkewX(0);
								}
								textPaint.setStrokeWidth(bold ? outlineWidth + 1
										: outlineWidth);
								textPaint.setStyle(Paint.Style.STROKE);
								textPaint.setFakeBoldText(true);
								textCanvas.drawText(text, startGs, startHs,
										textPaint);
							}
						}
						if (bold) {
							textPaint.setStrokeWidth(1);
							textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
						} else {
							textPaint.setStrokeWidth(0);
							textPaint.setStyle(Paint.Style.FILL);
						}
						textPaint.setColor(fillColor);
						textPaint.setAlpha(fillAlpha);
						if (italic) {
							textPaint.setTextSkewX(mSkew);
						} else {
							textPaint.setTextSkewX(0);
						}
						textPaint.setFakeBoldText(true);
						textCanvas.drawText(text, startGs, startHs, textPaint);
					}
					textCanvas.save();
					// Moves the text layer to its box position within the view, then rotates it
					// about the view center by the caption's angle.
					textMatrix = new Matrix();
					textMatrix.setScale(1.0f, 1.0f);
					textMatrix.postTranslate(offsetX + paddingX + leftS, offsetY
							+ paddingY + topS);
					textMatrix.postRotate(rotation % 360, getWidth() / 2,
							getHeight() / 2);
					// The layer is drawn only when text is wanted, but cached either way so it is
					// recycled.
					Integer isPreview = (renderState == RenderState.STATE_PREVIEW || renderState == RenderState.STATE_SAVE_TEXT) ? 1
							: null;
					if (isPreview != null) {
						canvas.drawBitmap(valueTextbitmap, textMatrix,
								strokePaint);
					}
					// Subtracting the hash code keeps this key apart from the background bitmap's
					// key put in the same millisecond.
					shadowBitmapCache.put(System.currentTimeMillis()
							- valueTextbitmap.hashCode(), valueTextbitmap);
				}
			}
		} else {
			Log.e("mOriginalBitmap...", "no has mOriginalBitmap.... ");
		}
	}

	/**
	 * Reloads when the path changes or the current one is empty; the old background is only
	 * recycled when a live captionBitmap was there.
	 */
	private void setImagePath(String imagePath) {
		// 判断路径是否相同
		if (!TextUtils.equals(this.imagePath, imagePath)
				|| TextUtils.isEmpty(this.imagePath)) {
			this.imagePath = imagePath;
			if (captionBitmap != null && !captionBitmap.isRecycled()) {
				captionBitmap.recycle();
				captionBitmap = null;
				if (background != null && !background.isRecycled()) {
					background.recycle();
					background = null;
				}
			}
			// 先解析图片
			if (TextUtils.isEmpty(imagePath)) {
				Log.e(logTag, "drawFrame pic is null");
			} else {
				// decodeFile returns null on a missing or unreadable file, which leads to the
				// default box below.
				captionBitmap = BitmapFactory.decodeFile(imagePath);
			}
			if (captionBitmap == null) {
				// 设置默认textTab图片
				GradientDrawable drawBack = new GradientDrawable();
				drawBack.setColor(Color.TRANSPARENT);
				drawBack.setCornerRadius(5.0f);
				drawBack.setStroke(5, outlineDebug ? Color
						.parseColor("#85B0E9") : Color.TRANSPARENT);
				// Fallback size for the default transparent box.
				int w = 400;
				int h = 60;

				captionBitmap = drawableToBitmap(drawBack, w, h);
			}
			// background is a separate copy so renders can replace captionBitmap without losing
			// the source image.
			this.background = Bitmap.createBitmap(captionBitmap);
		}
	}

	private boolean isEditable() {
		return editable;
	}

	/**
	 * A null face from RdVECore.getTTFace falls back to the default typeface and clears fontPath;
	 * an exception does the same through resetTypeface.
	 */
	private void applyFont(String path, boolean refresh) {
		try {
			fontPath = path;
			Typeface ttFace = RdVECore.getTTFace(path);
			if (ttFace != null) {
				textPaint.setTypeface(ttFace);
			} else {
				fontPath = null;
				textPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
						Typeface.NORMAL));
			}
			if (refresh) {
				if (editable) {
					refreshText();
				}
				invalidate();
			}
		} catch (Exception e) {
			fontPath = null;
			resetTypeface(refresh);
			e.printStackTrace();
		}
	}

	public void setRenderState(RenderState state) {
		renderState = state;
	}

	public void setImage(String image, boolean refresh) {
		setImagePath(image);
		// 重新绘制
		redraw(refresh);
	}

	/**
	 * Stores the caller's Point without re-laying out; an equal value keeps the current object.
	 */
	public void setPosition(Point location) {
		if (!location.equals(position.x, position.y)) {
			position = location;
		}
	}

	public void setAlignment(Layout.Alignment alignment) {
		this.alignment = alignment;
		if (editable) {
			refreshText();
		}
		invalidate();
	}

	/**
	 * Draws the current state into a bitmap of the view's size and saves it; set renderState first
	 * to save only the background or only the text, re-rendering editable captions so the baked
	 * bitmap matches.
	 */
	public void saveImage(String path) {
		Bitmap captureBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		drawCaption(new Canvas(captureBitmap));
		FrameUtils.saveBitmap(captureBitmap, path, true);
		captureBitmap.recycle();
	}

	private void refreshText() {
		renderText(false);
	}

	/**
	 * 设置字帖文字
	 */
	public void setText(String text) {
		// Resetting lastPosition forces drawCaption to refit the font to the new text.
		this.text = text;
		lastPosition.set(0, 0);
		if (styleKind == SAMPLE_STYLE) {
			// 文字超出图片宽度时放大，但不超过屏幕宽度
			textPaint.setTextSize(24);
			int textWidth = (int) textPaint.measureText(text);
			int imageWidth = (int) (captionBitmap.getWidth() * textMargin
					.width());
			float imageWidthF = imageWidth;
			int scaledWidth = (int) (this.scale * imageWidthF);
			float newScale = this.scale;
			int needWidth = textWidth + 50;
			if (scaledWidth <= needWidth) {
				float maxScreenScale = (float) (((double) displayMetrics.widthPixels - 100.0) / (double) imageWidth);
				for (; scaledWidth < needWidth; scaledWidth = (int) (imageWidthF * newScale)) {
					newScale += 0.2f;
					if (newScale >= maxScreenScale) {
						break;
					}
				}
				setScale(newScale);
			}
		} else {
			if (editable) {
				renderText(autoFit);
			}
		}
		invalidate();
	}

	public String getText() {
		return text;
	}

	/**
	 * Reconfigures a live caption: start is false, so the first frame is reloaded and any running
	 * ticker stops.
	 */
	public void applyConfig(int framemode, RectF textMargin,
			SparseArray<FrameInfo> frames, ArrayList<TimeArray> ranges,
			boolean editable, boolean singleLine, PointF relativePosition,
			Rect padding, int inset, Rect edgeInsets, int kind,
			Rect sourceRect, float dpScale) {
		applyConfig(false, framemode, textMargin, frames, ranges,
				editable, singleLine, relativePosition, padding, inset,
				edgeInsets, kind, sourceRect, dpScale);
	}

	public void applyConfig(boolean start, int framemode, RectF textMargin,
			SparseArray<FrameInfo> frames, ArrayList<TimeArray> ranges,
			boolean editable, boolean singleLine, PointF relativePosition, Rect padding,
			int inset, Rect edgeInsets, int kind, Rect sourceRect, float dpScale) {
		this.dpScale = dpScale;
		styleKind = kind;
		this.editable = editable;
		this.singleLine = singleLine;
		frameMode = framemode;
		this.relativePosition = relativePosition;
		this.textMargin = textMargin;
		this.padding = padding;
		this.inset = inset;
		this.edgeInsets = edgeInsets;
		// sourceRect must not be null; its size is what non-editable captions are drawn at.
		sourceWidth = sourceRect.width();
		sourceHeight = sourceRect.height();

		if (frameInfos == null) {
			frameInfos = new SparseArray<FrameInfo>();
		} else {
			frameInfos.clear();
		}

		if (frames != null) {
			int size = frames.size();
			for (int i = 0; i < size; i++) {
				frameInfos.append(i, frames.valueAt(i));
			}
		}

		if (timeRanges == null) {
			timeRanges = new ArrayList<TimeArray>();
		} else {
			timeRanges.clear();
		}

		if (ranges != null) {
			int size = ranges.size();
			for (int i = 0; i < size; i++) {
				timeRanges.add(ranges.get(i));
			}
		}

		if (ranges != null && ranges.size() > 0) {
			// Example: ranges ending at 500 and 1500 give a loopDuration of 1500.
			loopDuration = ranges.get(ranges.size() - 1).getEnd();
		} else {
			loopDuration = 0;
		}

		if (!start) {
			if (frameInfos != null && frameInfos.size() > 0) {
				setImage(frameInfos.valueAt(0).path, true);
			}
			playing = false;
			handler.removeCallbacks(frameTicker);
		}

		tickCount = 0;
		// Special captions animate: the gap between the first two frame times becomes the tick
		// interval, and the first frame message starts the ticker. A single frame makes valueAt(1)
		// throw, which falls back to 100 ms.
		if (captionType == CaptionObject.CaptionType.special) {
			redraw(true);
			try {
				frameDuration = frames.valueAt(1).time
						- frames.valueAt(0).time;
			} catch (Exception e) {
				e.printStackTrace();
				frameDuration = 100;
			}
			handler.obtainMessage(FRAME_REPLACE_ACTION,
					frames.valueAt(0).path).sendToTarget();
		} else {
			if (frames.size() > 0) {
				// Editable captions only load the image here; their text is rendered later by
				// setText or a setter.
				if (editable) {
					setImagePath(frames.valueAt(0).path);
				} else {
					setImage(frames.valueAt(0).path, true);
				}
			}
		}
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
		if (editable) {
			refreshText();
		}
		invalidate();
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
		if (editable) {
			refreshText();
		}
		invalidate();
	}

	/**
	 * 设置文字填充透明度
	 * 
	 * @param alpha
	 */
	public void setFillAlpha(int alpha) {
		fillAlpha = alpha;
		if (editable) {
			refreshText();
		}
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// All drawing goes through drawCaption, which also re-applies the layout and frees the
		// previous pass's bitmaps.
		drawCaption(canvas);
	}

}
