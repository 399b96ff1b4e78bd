package com.lornevia.mindnotion.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * A transparent surface laid over the wagon-wheel page. It marks the point the user touches and
 * lets the touch go on to the page underneath, whose regions take the pick. It draws only while
 * the screen is resumed.
 */
public class DrawingSurface extends SurfaceView implements View.OnTouchListener, SurfaceHolder.Callback {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private boolean created;
    private float markX = -1, markY = -1;

    public DrawingSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        getHolder().addCallback(this);
    }

    public void resume() {
        running = true;
        draw();
    }

    public void pause() {
        running = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        markX = event.getX();
        markY = event.getY();
        draw();
        // Not consumed, so the page under the surface receives the touch.
        return false;
    }

    private void draw() {
        if (!running || !created) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (markX >= 0) {
            canvas.drawCircle(markX, markY, 12 * getResources().getDisplayMetrics().density, paint);
        }
        getHolder().unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        created = true;
        draw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        draw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        created = false;
    }
}
