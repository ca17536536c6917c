// Stand-in for the moai framework's LifeDetection (the maker's, not served): written from the project's callers.
package moai.fragment.base;

/**
 * What a screen (fragment, home-tab controller) tells the code that delivers results to it:
 * whether it is still attached to its activity, and whether its enter/exit animation is running
 * (results are held back until it ends).
 */
public interface LifeDetection {
    boolean isAttachedToActivity();

    boolean isAnimationRunning();
}
