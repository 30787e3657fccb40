/*
 * Copies each animation frame's value into one slot of the Meteor's animatedValues array and
 * requests a redraw, so several animators, each with its own index, can drive one view.
 */
package app.animation;

import android.animation.ValueAnimator;

import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;

public class MeteorAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final Meteor meteor;
    public final int index;

    public MeteorAnimationListener(final Meteor meteor, int index) {
        this.meteor = meteor;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        meteor.animatedValues[index] = (float) valueAnimator.getAnimatedValue();
        meteor.postInvalidate();
    }
}
