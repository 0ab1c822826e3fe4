package kr.co.raltetro.adlib.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

/**
 * 삼각형\n
 * 방향성을 가지는 도형\n
 */
public class TDCAdTriangle extends TDCAdShape {
    Canvas fCanvas;

    public TDCAdTriangle(Context ctx){
        super(ctx);
    }

    /**
     * 삼각형\n
     * 주어진 점에서 시작해 fWidth를 한 변으로 하는 삼각형을 dir 방향으로 그림
     * @param aX 시작점 x 좌표
     * @param aY 시작점 y 좌표
     */
    public void drawTraiAngle(int aX, int aY) {
        Point pt = new Point();

        pt.x = aX;
        pt.y = aY;

        // dir must be set first. With a null dir no branch matches, and the path calls fail on
        // null points.
        setEquilateralTriangle(pt, fWidth, dir);
    }

    /**
     * 한변의 길이를 넘기면 그에 따라 삼각형 경로를 만들어 줌.
     * ---------------------------------------------------------------
     * 사용법
     * ---------------------------------------------------------------
     * drawTraiAngle에서 호출
     * ---------------------------------------------------------------
     * @param pt 시작점
     * @param width 한 변의 길이
     * @param dir 꼭짓점 방향
     */
    private void setEquilateralTriangle(Point pt, int width, direction dir){
        Point pt1 = null;
        Point pt2 = null;

        if(dir == direction.NORTH) {
            pt1 = new Point(pt.x + width, pt.y);
            // The apex sits a full width from the base, so the height equals the base. Example: pt
            // (0,100) and width 40 give a base ending at (40,100) and an apex at (20,60).
            pt2 = new Point(pt.x + (width / 2), pt.y - width);

        }else if(dir == direction.SOUTH) {
            pt1 = new Point(pt.x + width, pt.y);
            pt2 = new Point(pt.x + (width / 2), pt.y + width);

        }else if(dir == direction.WEST) {
            pt1 = new Point(pt.x, pt.y + width);
            pt2 = new Point(pt.x - width, pt.y + (width / 2));

        }else if(dir == direction.EAST) {
            pt1 = new Point(pt.x, pt.y + width);
            pt2 = new Point(pt.x + width, pt.y + (width / 2));

        }

        // The path is closed, so both a fill and a stroke cover all three sides.
        fPath.moveTo(pt.x, pt.y);
        fPath.lineTo(pt1.x, pt1.y);
        fPath.lineTo(pt2.x, pt2.y);
        fPath.close();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(fPath, fPaint);
    }


}
