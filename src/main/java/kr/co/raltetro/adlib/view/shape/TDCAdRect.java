package kr.co.raltetro.adlib.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;

/**
 * 사각형\n
 */
public class TDCAdRect extends TDCAdShape {

    public TDCAdRect(Context ctx){
        super(ctx);
    }

    /**
     * 높이 80, 너비 fWidth인 사각형 두 개를 x축으로 20만큼 어긋나게 경로에 추가
     * @param aX 왼쪽 x 좌표
     * @param aY 위쪽 y 좌표
     */
    public void drawRectStop(int aX, int aY) {
        Point pt = new Point();

        pt.x = aX;
        pt.y = aY;

        // The height is fixed at 80 pixels; fWidth sets only the width.
        int top = 80;

        fPath.addRect(aX, aY, (float)(aX + fWidth), (float)(aY+top) , Path.Direction.CW);
        // Example: aX 0 and fWidth 50 give spans 0–50 and 20–70. The two rectangles overlap
        // whenever fWidth exceeds 20.
        fPath.addRect(aX + 20, aY, (float)(aX + 20 + fWidth), (float)(aY+top) , Path.Direction.CW);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(fPath, fPaint);
    }


}
