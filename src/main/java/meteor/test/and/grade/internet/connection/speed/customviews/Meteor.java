package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws meteors crossing the view, one per row. Each slot of animatedValues is a meteor's progress
 * (0 at the left edge, 1 at the right), written by its MeteorAnimationListener on every frame.
 */
public class Meteor extends View {

    public final float[] animatedValues;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Meteor(Context context, int meteorCount) {
        super(context);
        animatedValues = new float[meteorCount];
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = (float) getHeight() / animatedValues.length;
        float radius = rowHeight / 4;
        paint.setStrokeWidth(radius);
        for (int i = 0; i < animatedValues.length; i++) {
            float x = animatedValues[i] * getWidth();
            float y = rowHeight * i + rowHeight / 2;
            // The tail trails behind the head by a quarter of the view's width.
            canvas.drawLine(Math.max(0f, x - getWidth() / 4f), y, x, y, paint);
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
