/*
 * Turns the staged progress of opening a book into one percent from 0 to 100 and animates the
 * shown value towards it. Each Loading stage has a weight; compute gives earlier stages their full
 * weight, the current stage its weight times its progress, and later stages zero, then passes the
 * sum to ProgressSmoother. The smoother's listener only ever raises currentPercent and then calls
 * adapter.update with the same data, so observers redraw with the new percent.
 */
package com.tencent.calvaza.reader.container.extra;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;

import com.tencent.calvaza.chapter.domain.Loading;
import com.tencent.calvaza.chapter.domain.LoadingProgress;

public class BookProgressUIData {

    private final int[] percent;
    // share of the total progress for each loading stage, indexed by Loading ordinal
    private final int[] PROPORTION;

    private ProgressSmoother smoother;

    private BaseUIDataAdapter<BookProgressUIData, BookProgressUIData> adapter;
    private int currentPercent;

    public BookProgressUIData(BaseUIDataAdapter<BookProgressUIData, BookProgressUIData> adapter) {
        smoother = new ProgressSmoother();
        this.adapter = adapter;
        final int size = Loading.values().length;
        percent = new int[size];
        PROPORTION = new int[size];
        // The four weights add up to 100; any other Loading value keeps weight 0.
        PROPORTION[Loading.LOAD_CHAPTERINFO.ordinal()] = 0;
        PROPORTION[Loading.BOOKPROGRESS.ordinal()] = 0;
        PROPORTION[Loading.DOWNLOAD_CHAPTER.ordinal()] = 80;
        PROPORTION[Loading.RETYPESETTING.ordinal()] = 20;
        smoother.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int percent = (int) animation.getAnimatedValue();
                // Smaller values are ignored, so the shown percent never goes back, even when a
                // later compute gives a lower sum.
                if (currentPercent < percent) {
                    currentPercent = percent;
                    adapter.update(adapter.getData());
                }
            }
        });
    }

    public void compute(LoadingProgress state) {
        int index = state.getType().ordinal();
        int count = percent.length;
        for (int i = count - 1; i > index; i--) {
            // Stages with a higher ordinal than the current one are reset to 0.
            percent[i] = 0;
        }
        for (int i = 0; i < index; i++) {
            percent[i] = PROPORTION[i];
        }
        // The cast truncates: a weight of 80 with progress 0.33 gives 26. With progress 0.5 at a
        // stage weighted 80 whose earlier stages weigh 0, the sum is 40.
        percent[index] = (int) (PROPORTION[index] * state.progress());
        int sum = 0;
        for (int i = 0; i < percent.length; i++) {
            sum += percent[i];
        }
        smoother.addPercent(sum);
    }

    /**
     * The same for a progress reported by the book watcher (book.watcher.LoadingProgress, which
     * BookProgress passes on): its stage is taken by name, its progress as it is.
     */
    public void compute(com.tencent.calvaza.book.watcher.LoadingProgress state) {
        // Loading.valueOf throws IllegalArgumentException if the watcher's stage name has no match
        // in Loading.
        LoadingProgress same = new LoadingProgress(Loading.valueOf(state.getType().name()),
                state.getBookId(), state.getChapterUid());
        same.update(state.progress());
        compute(same);
    }

    public int getPercent() {
        return currentPercent;
    }

    private static class ProgressSmoother {
        private final ValueAnimator animator;
        private long[] times;
        private ValueAnimator.AnimatorUpdateListener listener;

        public ProgressSmoother() {
            // Holds the last time each percent from 0 to 100 was reached, indexed by percent, so p
            // must lie in that range; entries are never reset.
            times = new long[101];
            animator = ValueAnimator.ofInt(0, 0);
            animator.setInterpolator(new DecelerateInterpolator());
            // The start time in slot 0 is the fallback base for measuring speed and counts as a
            // recorded time.
            times[0] = SystemClock.uptimeMillis();
        }

        public void addUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
            this.listener = listener;
            animator.addUpdateListener(listener);
        }

        public void addPercent(int p) {
            long now = SystemClock.uptimeMillis();
            times[p] = now;
            animator.cancel();
            // At 95 or above the animation is skipped, and a new animator set to 100 is passed
            // straight to the listener.
            if (p >= 95 && null != listener) {
                ValueAnimator valueAnimator = new ValueAnimator();
                valueAnimator.setIntValues(100);
                listener.onAnimationUpdate(valueAnimator);
                return;
            }
            int current = (int) animator.getAnimatedValue();
            animator.setIntValues((int) animator.getAnimatedValue(), p);
            now = times[p];
            int count = 0;
            // Walks down from p to the third slot with a recorded time, counting p itself, and
            // measures the time since it. Example: times 1000, 1500 and 2000 at 10, 20 and 40
            // give, for p = 40, now = 1000 and count = 3.
            for (int i = p; i >= 0; --i) {
                if (times[i] > 0L) {
                    if (++count >= 3) {
                        now -= times[i];
                        break;
                    }
                }
            }
            if (now == times[p]) {
                // With fewer than three recorded points, the time is measured from the start in
                // slot 0.
                now -= times[0];
            }
            // Each percent point gets at most 16 ms, and the recent time per point is the other
            // limit. With current at 20 in the example, min(20 * 16, 1000 / 3) is 320 ms.
            long duration = Math.min((p - current) * 16, now / Math.max(1, count));
            // If p is not above the current animated value, the duration is not positive and the
            // cancelled animator stays stopped.
            if (duration > 0) {
                animator.setDuration(p == 100 ? 20 : duration);
                animator.start();
            }
        }
    }
}
