/*
 * Four corner points held by reference, with getters that pack each corner into a long through
 * toRange. offset shifts the stored PointF objects in place, so any caller still holding one of
 * them sees the move.
 */
package com.rd.xpk.editor.modal;

import android.graphics.PointF;

public class PointQuad
{
  private PointF bottomLeft;
  private PointF bottomRight;
  private PointF topLeft;
  private PointF topRight;
  
  public PointQuad(PointF top_left, PointF top_right, PointF bottom_left, PointF bottom_right)
  {
    topLeft = top_left;
    topRight = top_right;
    bottomLeft = bottom_left;
    bottomRight = bottom_right;
  }
  
  /**
   * Scales each coordinate by 100000, keeps the magnitude in the low 30 bits and sets bit 30 for a
   * negative value; x fills the low word and y the high word. For (0.5, -0.25), x is 50000 and y
   * is 25000 | 0x40000000, so the result is (0x400061A8L << 32) | 50000. A null corner throws
   * inside the try, and the method returns 0.
   */
  private long toRange(PointF obj) {
		long result = 0;
		try {
			int x = (int) (obj.x * 100000);
			int y = (int) (obj.y * 100000);

			if (y < 0) {
				y = Math.abs(y);
				y = y & 0X3FFFFFFF | 0X40000000;
			} else {
				y = y & 0X3FFFFFFF;
			}

			if (x < 0) {
				x = Math.abs(x);
				x = x & 0X3FFFFFFF | 0X40000000;
			} else {
				x = x & 0X3FFFFFFF;
			}
			result |= x;
			result |= (((long) y) << 32);
		} catch (Exception e) {
		}
		return result;
	}
  
  public PointF getBottomLeft() {
    return bottomLeft;
  }
  
  public PointF getBottomRight() {
    return bottomRight;
  }

  public long getButtomLeftRange() {
		return toRange(bottomLeft);
	}

	public long getButtomRightRange() {
		return toRange(bottomRight);
	}


  public PointF getTopLeft() {
    return topLeft;
  }
  
  public long getTopLeftRange() {
		return toRange(topLeft);
	}

	public PointF getTopRight() {
    return topRight;
  }

  public long getTopRightRange() {
		return toRange(topRight);
	}
  public void offset(float dx, float dy)
  {
    PointF tl = topLeft;
    tl.x += dx;
    tl.y = (dy + tl.y);
    PointF tr = topRight;
    tr.x += dx;
    tr.y = (dy + tr.y);
    PointF bl = bottomLeft;
    bl.x += dx;
    bl.y = (dy + bl.y);
    PointF br = bottomRight;
    br.x += dx;
    br.y = (dy + br.y);
  }
  
  public void setBottomLeft(PointF point)
  {
    bottomLeft = point;
  }
  
  public void setBottomRight(PointF point)
  {
    bottomRight = point;
  }
  
  public void setTopLeft(PointF point)
  {
    topLeft = point;
  }
  
  public void setTopRight(PointF point)
  {
    topRight = point;
  }
  
}
