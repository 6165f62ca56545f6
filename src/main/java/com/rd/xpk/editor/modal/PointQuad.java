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
   * Each coordinate is scaled by 100000 and truncated. Its magnitude keeps 30 bits and bit 30
   * marks a negative value. x goes in the low word and y in the high word.
   */
  private long toRange(PointF obj) {
		long result = 0;
		try {
			int x = (int) (obj.x * 100000);
			int y = (int) (obj.y * 100000);

			// For example, y -0.25 gives 25000 | 0x40000000. Magnitudes of 2^30 or more wrap
			// within 30 bits.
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
  /**
   * The constructor and setters keep the given PointF objects, so offsetting moves the caller's
   * points in place.
   */
  public void offset(float paramFloat1, float paramFloat2)
  {
    PointF tmp11_8 = topLeft;
    tmp11_8.x += paramFloat1;
    tmp11_8.y = (paramFloat2 + tmp11_8.y);
    PointF tmp31_28 = topRight;
    tmp31_28.x += paramFloat1;
    tmp31_28.y = (paramFloat2 + tmp31_28.y);
    PointF tmp51_48 = bottomLeft;
    tmp51_48.x += paramFloat1;
    tmp51_48.y = (paramFloat2 + tmp51_48.y);
    PointF tmp71_68 = bottomRight;
    tmp71_68.x += paramFloat1;
    tmp71_68.y = (paramFloat2 + tmp71_68.y);
  }
  
  public void setBottomLeft(PointF paramPointF)
  {
    bottomLeft = paramPointF;
  }
  
  public void setBottomRight(PointF paramPointF)
  {
    bottomRight = paramPointF;
  }
  
  public void setTopLeft(PointF paramPointF)
  {
    topLeft = paramPointF;
  }
  
  public void setTopRight(PointF paramPointF)
  {
    topRight = paramPointF;
  }
  
}
