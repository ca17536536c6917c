// Stand-in for the moai framework's SlideStillAnimation (the maker's, not served): written from the project's callers.
package moai.fragment.base;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The animation of the fragment that stays put while the next one slides over it: no change to
 * the view, only the slide's duration, so the fragment stays visible until the slide ends.
 */
public class SlideStillAnimation extends Animation {

    public static final long DURATION = 300;

    public SlideStillAnimation() {
        setDuration(DURATION);
        setFillAfter(true);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // the view stays where it is
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }
}
