package com.fenbedor.Objects;

/**
 * Point
 */

public class HPoint
{
	//  member var
	public float x = 0.0f;
	public float y = 0.0f;

	/**
	 * Constructor
	 */
	public HPoint()
	{
		x = 0.0f;
		y = 0.0f;
	}

	/**
	 * Constructor
	 */
	public HPoint(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * 두개의 점의 거리를 구한다.
	 * @param posX
	 * @param posY
	 */
	public float GetDistance(float posX, float posY)
	{
		// Euclidean distance, e.g. from (0,0) to (3,4) it is 5.
		return (float)Math.sqrt( (posX-x)*(posX-x) + (posY-y)*(posY-y) );
	}

	/**
	 * 두개의 점의 거리를 구한다.
	 * @param pt
	 */
	public float GetDistance(HPoint pt)
	{
		return (float)Math.sqrt( (pt.x-x)*(pt.x-x) + (pt.y-y)*(pt.y-y) );
	}

	/**
	 *
	 * @param posX, posY
	 */
	public static HPoint MakePoint(float posX, float posY)
	{
		return new HPoint(posX, posY);
	}

	/**
	 *
	 * @param pt1, pt2, fAngle
	 */
	public static HPoint GetRotatedPos(HPoint pt1, HPoint pt2, float fAngle)
	{
		HPoint pt = new HPoint();

		// The result is pt1 rotated about pt2, relative to pt2 (pt2 is not added back). For
		// example, (1,0) about (0,0) by 90 gives about (0,1).
		float posX = pt1.x-pt2.x;
		float posY = pt1.y-pt2.y;

		// Degrees to radians: 90 becomes PI/2.
		double rad = (fAngle / 180.f) * Math.PI;

		pt.x = (float)((posX)*Math.cos(rad) - (posY)*Math.sin(rad));
		pt.y = (float)((posX)*Math.sin(rad) + (posY)*Math.cos(rad));

		return pt;
	}

	/**
	 *
	 * @param pt1, pt2, fAngle
	 */
	public static HPoint GetRotatedOffset(HPoint pt1, HPoint pt2, float fAngle)
	{
		HPoint pt = new HPoint();

		float posX = pt1.x-pt2.x;
		float posY = pt1.y-pt2.y;

		double rad = (fAngle / 180.f) * Math.PI;

		// This is how far pt1 moves: the rotated vector minus the original. For example, (1,0)
		// about (0,0) by 90 gives about (-1,1).
		pt.x = (float)((posX)*Math.cos(rad) - (posY)*Math.sin(rad)) - posX;
		pt.y = (float)((posX)*Math.sin(rad) + (posY)*Math.cos(rad)) - posY;

		return pt;
	}
}
