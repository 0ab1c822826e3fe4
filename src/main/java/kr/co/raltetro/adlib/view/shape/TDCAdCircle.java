package kr.co.raltetro.adlib.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;

/**
 * 원\n
 * 필요하면 닫기용 X선을 함께 그림
 */
public class TDCAdCircle extends TDCAdShape {
    /** X버튼 설정 여부 */
    private boolean fClose;
    /** X선 색상 변경*/
    private String fTextColor;

    public TDCAdCircle(Context ctx){
        super(ctx);

        fClose = false;
        fTextColor="#ffffffff";
    }

    public TDCAdCircle(Context ctx, boolean aClose){
        super(ctx);

        this.fClose = aClose;
        fTextColor="#ffffffff";
    }

    /**
     * 생성자\n
     * 색상이 빈 문자열이면 흰색을 사용
     * ---------------------------------------------------------------
     * 사용법
     * ---------------------------------------------------------------
     * TDCAdCircle circle = new TDCAdCircle(getActivity(), true, "#0000EE");
     * ---------------------------------------------------------------
     * @param ctx context
     * @param aClose x colse 생성여부
     * @param aTextColor text 색상 지정 (닫기 x선)
     */
    public TDCAdCircle(Context ctx, boolean aClose, String aTextColor){
        super(ctx);
        this.fClose = aClose;
        fTextColor="#ffffffff";
        // Whitespace-only text also keeps white. A null color throws here, because trim is called
        // on it.
        if(aTextColor.trim().equals("") == false){
            fTextColor = aTextColor;
        }
    }

    /**
     * 원의 중심과 반지름(fWidth)을 지정해 경로에 원을 추가
     * @param aCenterX x축 좌표
     * @param aCenterY y축 좌표
     */
    public void drawCircle(int aCenterX, int aCenterY) {
        // Each call adds another circle to fPath. Earlier circles stay until setBase replaces the
        // path.
        fPath.addCircle(
                aCenterX,
                aCenterY,
                fWidth,
                Path.Direction.CW
        );
    }

    /**
     * X선 화면에 보여주기.
     * ---------------------------------------------------------------
     * 사용법
     * ---------------------------------------------------------------
     * 자동으로 만들어 짐.
     * ---------------------------------------------------------------
     */
    public void drawXLine(int aCenterX, int aCenterY, Canvas canvas) {

        Point sunba;
        Point ssunba;
        sunba = new Point();
        ssunba = new Point();

        //x선 표시
        fPaint.setColor(Color.parseColor(fTextColor));

        // A radius of fWidth - 10 keeps the X ten pixels inside the circle edge. 45 and 225 are
        // opposite angles, so each stroke passes through the center.
        sunba = angelPt(aCenterX, aCenterY, fWidth - 10, 45);
        ssunba = angelPt(aCenterX, aCenterY, fWidth - 10, 225);

        canvas.drawLine(
                sunba.x, sunba.y, ssunba.x, ssunba.y,
                fPaint);

        sunba = angelPt(aCenterX, aCenterY, fWidth - 10, 135);
        ssunba = angelPt(aCenterX, aCenterY, fWidth - 10, 315);

        canvas.drawLine(
                sunba.x, sunba.y, ssunba.x, ssunba.y,
                fPaint);

        fPaint.setColor(Color.GRAY);
    }

    private Point angelPt(int aX, int aY, int aR, int aAngle){
        Point rt;
        rt = new Point();

        //각도를 라디안으로 변경 필요
        rt.x = (int)(aX + (aR * Math.sin(Math.toRadians(aAngle))));
        // x uses sin and y uses cos, so angle 0 points straight down on screen. Example: aR 40 and
        // angle 45 give offsets of 28.28, which the cast truncates to 28.
        rt.y = (int)(aY + (aR * Math.cos(Math.toRadians(aAngle))));

        return rt;
    }

    public void drawText(int aX, int aY) {
    }

    /** {@inheritDoc} */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(fPath, fPaint);

        if(fClose){
            // The X is centered at (fWidth, fWidth), so it only lines up when drawCircle was given
            // that same center.
            drawXLine(fWidth, fWidth, canvas);
        }
    }



}
