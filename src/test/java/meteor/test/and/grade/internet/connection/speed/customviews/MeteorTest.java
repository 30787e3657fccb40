/*
 * Checks that the animation listener writes an animator's value into one slot of a two-slot view
 * and asks the view to redraw on each update.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;

import app.animation.MeteorAnimationListener;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MeteorTest {
  private int redraws;

  @Test
  public void animatorFillsItsSlotAndAsksForRedraws() {
    // An anonymous subclass counts postInvalidate calls before passing them on.
    Meteor meteor = new Meteor(RuntimeEnvironment.getApplication(), 2) {
      @Override
      public void postInvalidate() {
        redraws++;
        super.postInvalidate();
      }
    };
    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    animator.setDuration(100);
    // A null interpolator makes ValueAnimator linear, so 25 of 100 ms gives 0.25.
    animator.setInterpolator(null);
    animator.addUpdateListener(new MeteorAnimationListener(meteor, 1));
    // Setting the play time without starting sends exactly one update.
    animator.setCurrentPlayTime(25);
    assertEquals(0.25f, meteor.animatedValues[1], 1e-6f);
    assertEquals(1, redraws);

    animator.start();
    // Advancing 200 ms runs past the 100 ms end, so slot 1 ends at 1, while slot 0, never
    // targeted, stays 0.
    ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    assertEquals(1f, meteor.animatedValues[1], 0f);
    assertEquals(0f, meteor.animatedValues[0], 0f);
    assertTrue(redraws > 1);
  }
}
