/*
 * Renders an overlay bitmap from camera face-detection results. init stores the preview size,
 * creates the RecorderTicker and builds a matrix from camera face coordinates to preview pixels.
 * drawFaces copies the faces, maps the first face's box and landmarks through that matrix, lets
 * the tracker draw on a transparent canvas, and returns the result at half size. All state is
 * static, so there is one overlay per process, init must come before drawFaces, and release drops
 * the state. The tracker draws only while isRunning is true, and start is called on each frame
 * with a face while it is not ready.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;

class FaceOverlay {
  private static boolean enabled = true;

  private static boolean running = false;

  private static int width;

  private static int height;

  private static int backgroundColor;

  private static Matrix transform = null;

  private static RecorderTicker tracker = null;
  private static int facing = 0;
  private static boolean mirror = false;

  private static Paint strokePaint = null;

  private static RectF faceRect = null;

  /**
   * new Handler() binds to the Looper of the thread that first loads this class, so that thread
   * must have a Looper.
   */
  private static Handler handler = new Handler();

  private static Paint scalePaint = null;

  /**
   * A copy of the last non-empty array given to drawFaces; its first face is the one drawn.
   */
  private static Camera.Face [] lastFaces = null ;

  /**
   * When run on the handler, this clears the stored faces.
   */
  private static Runnable clearFacesTask = new java.lang.Runnable() {
    public void run() {
      lastFaces = null;
    }};


  /**
   * Returns the tilt in degrees of the line between two points, from 0 to 90, negative when
   * points1 is higher. For example, dx 10 and dy 10 gives 45. Identical points give NaN, which
   * rounds to 0.
   */
  private static int angle(float[] points1, float[] points) {
    // The differences are truncated to whole pixels before the trigonometry, so a dx of 10.9
    // counts as 10.
    int w = (int) Math.abs(points1[0] - points[0]);
    int h = (int) Math.abs(points1[1] - points[1]);
    double hype = Math.sqrt((w * w) + (h * h));
    // asin(h / hypotenuse) is the angle to the horizontal: dx 10 and dy 0 give 0, and dx 0 and dy
    // 10 give 90.
    int angle = Math.round ((float) (Math.asin((double) h / hype) / Math.PI * 180));
    if (points1[1] < points[1])
      return -angle;
    return angle;
  }

  /**
   * Draws bmp at 0.5 scale onto a new bitmap and leaves the source for the caller to recycle.
   */
  private static Bitmap halfScale(Bitmap bmp) {
    if (scalePaint == null) {
      scalePaint = new Paint();
      scalePaint.setAntiAlias(true);
    }
    // Integer division makes each side half the size, rounded down (1281x720 becomes 640x360). A
    // side under 2 px gives 0, which createBitmap rejects.
    Bitmap halfSizeResult = Bitmap.createBitmap(bmp.getWidth() / (int)2,
        bmp.getHeight()  / (int)2, Bitmap.Config.ARGB_8888);
    Canvas halfScaled = new Canvas(halfSizeResult);
    Matrix halfScale = new Matrix();
    halfScale.postScale(0.5f, 0.5f);
    halfScaled.drawBitmap(bmp, halfScale, scalePaint);
    halfScaled.save();
    return halfSizeResult;
  }

  static Bitmap drawFaces(Camera.Face [] faces) {

    // Returns null until init has built the transform, after release, or while disabled.
    if (!enabled || transform == null)
      return null;

    // The value is null when there are no faces, which makes the call end with null.
    Integer numFaces = (faces == null || faces.length < 1) ? null : 1;

    if (numFaces == null) {
      // A null or empty array also leaves lastFaces as it was.
      running = false;
      return null;
    }
    if (numFaces != null) {
      // Cancels any pending clear so the copy stored next stays in place.
      handler.removeCallbacks(clearFacesTask);
      int count = faces.length;
      if (lastFaces != null)
        lastFaces = null;
      // A fresh array is made each time, so later changes to the caller's array do not reach
      // lastFaces, though the Face objects themselves are shared.
      lastFaces = new Camera.Face[count];
      for (int i = 0; i < count; i++)
        lastFaces[i] = faces[i];
    }

    // Only the first face is drawn.
    Camera.Face face = lastFaces[0];
    // The overlay starts at the preview size from init, for example 1280x720, before it is halved.
    Bitmap processed =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    int faceCX = 0;
    int faceCY = 0;
    int[] leftEyePoint = null; int[] rightEyePoint = null; int[] mouthPoint = null;

    Canvas canvas = new Canvas(processed);
    // init sets backgroundColor to transparent, so anything the tracker does not draw stays
    // see-through.
    canvas.drawColor(backgroundColor);

    if(mirror) {
      Matrix matrix = new Matrix();
      matrix.postScale(-1, 1);
      // After the -1 x scale, this shift maps x to width - x so the image stays on the canvas.
      matrix.postTranslate(processed.getWidth(), 0f);
      canvas.setMatrix(matrix);
    }

    // It starts at 0, so the two rotations that follow change neither the transform nor the
    // canvas; it is then reused for the tilt passed to the tracker.
    int orientation = 0;
    transform.postRotate(orientation);
    canvas.rotate(orientation);
    if (face != null) {
      faceRect.set(face.rect);

      // mapRect turns the face box into preview pixels and takes the bounding box when the
      // transform rotates.
      transform.mapRect(faceRect);

      if(tracker.isRunning()) {

        // Eye and mouth points are used only when all three exist. Otherwise the three points stay
        // null for tracker.draw.
        if (face.leftEye != null && face.rightEye != null && face.mouth != null) {

          float[] pts = new float[2];
          float[] pts1 = new float[2];
          float[] pts2 = new float[2];

          float[] src1 = {(float) face.rightEye.x, (float) face.rightEye.y};
          float[] src = {(float) face.leftEye.x, (float) face.leftEye.y};
          // The eyes go through the same transform, so the tilt is measured in preview pixels
          // after any mirroring and rotation.
          transform.mapPoints(pts, src);
          transform.mapPoints(pts1, src1);

          // The left eye is passed first, so a is negative when the mapped left eye sits higher
          // than the right.
          int a = angle(pts, pts1);
          // Faces tilted too far are skipped
          if(Math.abs(a) > 30) {
            canvas.save();
            // The bitmap is freed here because null is returned instead.
            processed.recycle();
            return null;
          }

          float[] src2 = {face.mouth.x, face.mouth.y};
          transform.mapPoints(pts2, src2);

          // The sign flips when not mirrored, because the mirrored canvas already reverses the
          // rotation direction.
          if (mirror)
            orientation = a;
          else
            orientation = -a;

          // The landmarks are truncated to whole pixels for the tracker.
          leftEyePoint = new int[]{(int) pts[0], (int) pts[1]};
          rightEyePoint = new int[]{(int) pts1[0], (int) pts1[1]};
          mouthPoint = new int[]{(int) pts2[0], (int) pts2[1]};
        }

        if (!tracker.isReady()) {
          tracker.start();
        }

        // This is the centre of the mapped box: one from 100,200 to 300,500 gives 200,350.
        faceCX = (int)(faceRect.left + faceRect.width() / 2);
        faceCY = (int)(faceRect.top + faceRect.height() / 2);

       // When no landmarks were measured, orientation is still 0 here.
       tracker.draw(canvas, orientation, FaceOverlay.width, height, faceCX, faceCY, leftEyePoint, rightEyePoint, mouthPoint, faceRect);

      }
    }

    canvas.save();

    // The full-size bitmap is recycled once the half-size copy exists, so the caller only gets the
    // smaller one, for example 640x360 from 1280x720.
    if (processed != null && !processed.isRecycled()) {
      Bitmap halfScaled = halfScale(processed);
      if (halfScaled != null) {
        processed.recycle();
        return halfScaled;
      }
    }
    return processed;
  }


    static void release() {
    // With transform set to null, drawFaces returns null until init builds the state again.
    running = false;

    if (tracker != null) {
      // The tracker is stopped before it is dropped, and the next init creates a new one with the
      // context it is given.
      tracker.stop();
      tracker = null;
    }
    if (strokePaint != null) {
      strokePaint.reset();
      strokePaint = null;
    }
    if (transform != null)
      transform = null;
    if (faceRect != null)
      faceRect = null;
    if (lastFaces != null)
      lastFaces = null;
    if (scalePaint != null)
      scalePaint = null;
  }

  static void init(Context context, int cameraFacing, int orientation, int previewWidth, int previewHeight) {
    // Every init turns the overlay back on, even after setEnabled(false).
    setEnabled(true);

    // An existing tracker is kept across repeated init calls, so it keeps the context it was first
    // built with.
    if (tracker == null) {
      tracker = new RecorderTicker(context);
    }
    width = previewWidth;
    height = previewHeight;
    initPaint();
    backgroundColor = context.getResources().getColor(android.R.color.transparent);
    facing = cameraFacing;
    // Any other facing value leaves mirror unchanged from the last init.
    if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
      mirror = false;
    } else if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      mirror = true;
    }

    // A new matrix is made on each init, so a change of size or orientation is not stacked on the
    // old transform.
    transform = new Matrix();
    faceRect = new RectF();
    setupMatrix(transform, mirror, orientation, width, height);
  }

  // Maps camera face coordinates (-1000..1000) to view coordinates
  public static void setupMatrix(Matrix matrix, boolean mirror, int displayOrientation,
                                 int viewWidth, int viewHeight){
    // Mirroring negates x first: with a 1280-wide view and no rotation, x 500 becomes -500, then
    // -320 after scaling, then 320 after the shift.
    int flipped = mirror ? -1 : 1;
    int orient  = displayOrientation;
    // Rotation comes before the non-uniform scale, so the result lines up with the view axes. With
    // a 1280 wide view and no rotation, x 0 maps to 640 and x 1000 maps to 1280.
    matrix.setScale(flipped, 1);
    matrix.postRotate(orient);

    // 2000 spans the -1000..1000 range, so that range fills the view; y 1000 on a 720-high view
    // maps to 720.
    matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
    // This moves the camera origin to the centre of the view.
    matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
  }

  static void sendText(String text) {
    // Before init or after release there is no tracker, so the text is ignored.
    if (tracker != null) {
      // The tracker is stopped before new text is set.
      tracker.stop();
      tracker.prepare(text);
    }
  }

  static void setEnabled(boolean enable) {
    if (enabled != enable)
      enabled = enable;
  }

  private static void initPaint() {
    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setColor(Color.rgb(98, 212, 68));
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(5f);
    // setAlpha comes after setColor, so it replaces the colour's full alpha with 180 of 255.
    strokePaint.setAlpha(180);
    strokePaint.setTextSize(40);
  }

}
