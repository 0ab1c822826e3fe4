/*
 * Base view for shape drawing: a RelativeLayout holding one Paint and one Path that drawing code
 * fills and strokes. Both constructors run setBase, so the paint and path exist before any setter
 * touches them. Color and style setters push their value into the paint at once, while width and
 * direction are only stored for path-building code to read.
 */
package kr.co.raltetro.adlib.view.shape;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 그림
 */
public class TDCAdShape extends RelativeLayout {

    /** 방향 */
    public enum direction
    {
        /** 위 **/
        NORTH,
        /** 아래 **/
        SOUTH,
        /** 동 **/
        EAST,
        /** 서 **/
        WEST
    }

    protected Context fCtx;
    /** 색 **/
    protected int fColor;
    /** 방향 **/
    protected direction dir;
    /** 펜 **/
    protected Paint fPaint;
    /** 경로 **/
    protected Path fPath;
    /** 크기 **/
    protected int fWidth;
    /** 스타일 **/
    protected Paint.Style fStyle;

    public TDCAdShape(Context ctx){
        super(ctx);
        fCtx = ctx;
        setBase();
    }

	public TDCAdShape(Context context, AttributeSet attrs) {
		super(context, attrs);
		fCtx = context;
		setBase();
	}
	
    /**
     * Replaces the paint and path with new ones, so calling it again drops any geometry already
     * added.
     */
    protected void setBase(){
        fPaint  = new Paint();
        fPath = new Path();
        // A layout skips its own onDraw unless told otherwise, and a shape is drawn there.
        setWillNotDraw(false);
    }

    public int getfColor() {
        return fColor;
    }

    public void setfColor(int fColor) {
        this.fColor = fColor;
        fPaint.setColor(fColor);
    }

    public Paint.Style getfStyle() {
        return fStyle;
    }

    public void setfStyle(Paint.Style fStyle) {
        this.fStyle = fStyle;
        fPaint.setStyle(fStyle);
    }

    public int getfWidth() {
        return fWidth;
    }

    /**
     * Only stores the size and does not rebuild the path, so it must be set before geometry is
     * added.
     */
    public void setfWidth(int fWidth) {
        this.fWidth = fWidth;
    }

    /**
     * Goes straight to the paint and is kept in no field, so no getter can read it back.
     */
    public void setStrokeWidth(int aWidth){
        fPaint.setStrokeWidth(aWidth);
    }

    public direction getDir() {
        return dir;
    }

    public void setDir(direction aDir) {
        this.dir = aDir;
    }
}
