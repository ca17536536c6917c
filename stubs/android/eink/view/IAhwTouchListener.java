// Stand-in for the e-ink device firmware's IAhwTouchListener (a device framework interface, not served):
// written from the project's callers.
package android.eink.view;

/**
 * Receives the pen touches of a HWSurfaceView's fast-ink surface. The callers only pass it through to
 * HWSurfaceView.FbSurface.setAhwTouchListener, so no callback is named here.
 */
public interface IAhwTouchListener {
}
