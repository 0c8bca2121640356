/*
 * Provides a freehand drawing surface that keeps finished strokes on an off-screen bitmap. Touch
 * events extend a Path. Lifting the finger paints that path onto the bitmap through cacheCanvas
 * and then clears the path. onDraw shows the bitmap with the unfinished path drawn on top, and
 * saveFile passes the same bitmap to PhotoUtil for PNG output.
 */
package com.example.drawpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.selrelio.util.PhotoUtil;

public class DrawView extends View {

	public Paint paint = null;
	float preX;
	float preY;
	final int VIEW_WIDTH = 320;
    final int VIEW_HEIGHT = 480;
    int screen_width, screen_height;
    Bitmap cacheBitmap = null;
    Canvas cacheCanvas = null;
    private Path path;

    public DrawView(Context context, AttributeSet set) {
        super(context, set);

        WindowManager manage = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        screen_width = manage.getDefaultDisplay().getWidth();
        screen_height = manage.getDefaultDisplay().getHeight();

        // Sized once to the display in pixels at construction, so strokes outside that area are
        // clipped; ARGB_4444 uses half the memory of ARGB_8888 at lower color depth.
        cacheBitmap = Bitmap.createBitmap(screen_width, screen_height, Bitmap.Config.ARGB_4444);
        cacheCanvas = new Canvas();
        path = new Path();
        // 设置画布
        cacheCanvas.setBitmap(cacheBitmap);
        paint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        paint.setAntiAlias(true);

        paint.setDither(true);
   }  


    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
             path.moveTo(x, y);
             // 并记录下到这次的坐标点
             preX = x;
             preY = y;
             break;
        case MotionEvent.ACTION_MOVE:
            // The previous point is the control point and the new point is the end, so each move
            // adds a curved segment; preX/preY must be updated after it for the next segment.
            path.quadTo(preX, preY, x, y);
            preX = x;
            preY = y;
            break;
        case MotionEvent.ACTION_UP:
            // Committing to the bitmap before reset keeps the finished stroke, and onDraw then
            // stops drawing it live.
            cacheCanvas.drawPath(path, paint);
            path.reset();
            break;
        }
        invalidate();
        // Returning true claims the gesture, so MOVE and UP events keep arriving after DOWN.
        return true;
     }
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint bmppaint = new Paint();
        // 将cacheBitmap绘制到该View组件
        canvas.drawBitmap(cacheBitmap, 0, 0, bmppaint);
        canvas.drawPath(path, paint);
    }

	public String saveFile() {
		return PhotoUtil.saveToLocalPNG(cacheBitmap);
	}


}
