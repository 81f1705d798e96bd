/*
 * Draws a ring in the largest square that fits the view: a light grey full circle, then a teal arc
 * from the top whose sweep is progress out of max. The progress number with a percent sign sits in
 * the centre. setProgress and setMax both trigger a redraw.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max, with the progress in
 * its middle.
 */
public class DonutProgress extends View {

    private int max = 100;
    private int progress = 0;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Capped at max, so setProgress(150) with max 100 stores 100 and draws a full ring.
        this.progress = Math.min(progress, max);
        invalidate();
    }

    public void setMax(int max) {
        // A zero or negative max is ignored, which keeps the division in onDraw from dividing by
        // zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 8f;
        ringPaint.setStrokeWidth(stroke);
        // The stroke is drawn centred on the path, so insetting by half the stroke keeps it inside
        // the view. For example, a size of 80 gives a stroke of 10 and a ring from 5 to 75.
        ring.set(stroke / 2f, stroke / 2f, size - stroke / 2f, size - stroke / 2f);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(ring, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(0, 150, 136));
        // -90 degrees is the top. The sweep is 360 * progress / max, so 45 out of 100 gives 162
        // degrees.
        canvas.drawArc(ring, -90, 360f * progress / max, false, ringPaint);
        textPaint.setTextSize(size / 4f);
        // Subtracting half of descent plus ascent moves the baseline so the text is vertically
        // centred on the ring's middle.
        canvas.drawText(progress + "%", size / 2f, size / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
