/*
 * Axis-aligned rectangle stored as a top-left corner plus a size. Constructors and static
 * factories can scale and shift it, and it offers a center point and an inclusive point test.
 */
package com.fenbedor.Objects;

/**
 * Rect
 */

public class HRect
{
	// member var
	public float x 				= 0.0f;
	public float y 				= 0.0f;
	public float width 			= 0.0f;
	public float height 		= 0.0f;

	/**
	 * Constructor
	 */
	public HRect()
	{
		x = 0.0f;
		y = 0.0f;
		width = 0.0f;
		height = 0.0f;
	}

	/**
	 * Parameterized Constructor
	 */
	public HRect(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Parameterized Constructor
	 */
	public HRect(float x, float y, float width, float height, float scaleX, float scaleY)
	{
		// Scaling applies to position and size alike: (10, 20, 30, 40) with scale (2, 0.5) becomes
		// x 20, y 10, width 60, height 20.
		this.x = x * scaleX;
		this.y = y * scaleY;
		this.width = width * scaleX;
		this.height = height * scaleY;
	}

	/**
	 * Parameterized Constructor
	 */
	public HRect(float x, float y, float width, float height, float scaleX, float scaleY, float offsetX, float offsetY)
	{
		// The offset is added after scaling and moves only the position; the same input with
		// offset (5, 5) gives x 25, y 15, width 60, height 20.
		this.x = (x * scaleX) + offsetX;
		this.y = (y * scaleY) + offsetY;
		this.width = width * scaleX;
		this.height = height * scaleY;
	}


	public HPoint center()
	{
		// Adds half the size to the corner, so (10, 20, 30, 40) has its center at (25, 40).
		return new HPoint(x + width/2, y + height/2);
	}

	/**
	 *
	 * @param posX, posY
	 */
	public boolean CheckPos(float posX, float posY)
	{
		// Both edges count as inside: with x 0 and width 10, posX 0 and posX 10 both pass. With a
		// negative width the right edge lies left of x, so no point passes.
		if(posX >= this.x && posX <= this.x+this.width &&				//  check x
				posY >= this.y && posY <= this.y+this.height)			//  check y
		{
			return true;
		}

		return false;
	}

	/**
	 *
	 * @param posX, posY, width, height, scaleX, scaleY, offsetX, offsetY
	 */
	public static HRect MakeScaledRect(float posX, float posY, float width, float height, float scaleX, float scaleY, float offsetX, float offsetY)
	{
		return new HRect(posX, posY, width, height, scaleX, scaleY, offsetX, offsetY);
	}

	/**
	 *
	 * @param posX, posY, width, height, scaleX, scaleY
	 */
	public static HRect MakeScaledRect(float posX, float posY, float width, float height, float scaleX, float scaleY)
	{
		return new HRect(posX, posY, width, height, scaleX, scaleY);
	}

	/**
	 *
	 * @param posX, posY, width, height
	 */
	public static HRect MakeRect(float posX, float posY, float width, float height)
	{
		return new HRect(posX, posY, width, height);
	}
}
