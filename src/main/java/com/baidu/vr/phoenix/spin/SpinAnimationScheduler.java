/*
 * Runs the timed animations of a SpinView: a round that steps the view column by column, an entry
 * scale-up, and arbitrary Animators. Column steps and scale frames are SpinTask objects posted to
 * the view. Each task re-posts itself until done and then reports through a TaskCallback built by
 * the method that started it. All tasks and animators share the animating flag and the one
 * AnimationCallback: each start sets the flag true, and each finish or cancel sets it false
 * whatever else is still running. Cancelling only sets a flag on a task, which notices it on its
 * next run and reports the cancel then.
 */
package com.baidu.vr.phoenix.spin;

import android.animation.Animator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.baidu.vr.phoenix.utils.BdvrLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * spin animations scheduler
 */
class SpinAnimationScheduler {

    /**
     * Tells the single registered listener when a round or an animator started here finishes or is
     * cancelled; the entry scale task reports only its finish.
     */
    protected interface AnimationCallback {
        void onAnimationFinish();
        void onAnimationCancel();
    }

    private SpinView spinView;

    /**
     * Delay between column steps in a default round; the entry scale's length is also this per
     * column.
     */
    private int columnDuration = 30; // ms

    /**
     * Tasks posted and not yet finished; finished ones remove themselves, and cancelAll clears the
     * list.
     */
    private List<SpinTask> runningTasks;

    private Interpolator interpolator;

    /**
     * Scale the entry animation starts from and grows to.
     */
    private float startScale = 0.5f;
    private float endScale = 1;

    private List<Animator> runningAnimators;

    /**
     * Set true when a round, an entry or an animator starts, and false when any of them finishes
     * or is cancelled.
     */
    private boolean animating = false;

    private AnimationCallback animationListener;


    public SpinAnimationScheduler(SpinView spinView) {
        runningTasks = new ArrayList<>();
        runningAnimators = new ArrayList<>();
        interpolator = new AccelerateInterpolator();
        this.spinView = spinView;
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * With spinWithScale the scale task and a full round are posted together, so the view grows
     * while it turns.
     */
    public void startEnter(SpinView.EnterAnimationType enterAnimationType) {
        animating = true;
        if (enterAnimationType == SpinView.EnterAnimationType.spinWithScale) {
            startScaleEnter();
        }
        spinRound(false, null);
    }

    public void setAnimationListener(AnimationCallback animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Spins one full turn using the default per-column delay.
     */
    public void spinRound(boolean reverse, SpinView.OnSpinRoundListener roundListener) {
        spinRounds(reverse, columnDuration, roundListener);
    }

    /**
     * Starts a task that begins and ends on the current column, which the task reads as a full
     * turn over every column. roundListener hears onRoundStart before the task is posted, and
     * onRoundFinish after the shared listener's finish; it is not told of a cancel.
     */
    public void spinRounds(boolean reverse, int perColumnDelay, final SpinView.OnSpinRoundListener roundListener) {
        animating = true;
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onFinished(SpinTask task) {
                runningTasks.remove(task);
                animating = false;
                if (animationListener != null) {
                    animationListener.onAnimationFinish();
                }
                if (roundListener != null) {
                    roundListener.onRoundFinish();
                }
            }

            @Override
            public void onCancelled(SpinTask task) {
                animating = false;
                if (animationListener != null) {
                    animationListener.onAnimationCancel();
                }
                BdvrLogger.debug("SpinAnimationScheduler", "[AnimationCallback onCancel");
            }
        };

        SpinRoundTask task = new SpinRoundTask(spinView.getCurrentCol(),
                spinView.getCurrentCol(), perColumnDelay, false, reverse);

        task.setCallback(callback);
        runningTasks.add(task);
        if (roundListener != null) {
            roundListener.onRoundStart();
        }
        spinView.post(task);
    }

    /**
     * Saves the view's minimum scale and lowers it to startScale before showing the view at
     * startScale. Both callbacks restore the saved minimum, so the lowered limit lasts only as
     * long as the task.
     */
    private void startScaleEnter() {
        final float minimumScale = spinView.getMinimumScale();
        spinView.setMinimumScale(startScale);
        spinView.setScale(startScale, false);

        TaskCallback callback = new TaskCallback() {
            @Override
            public void onFinished(SpinTask task) {
                runningTasks.remove(task);
                animating = false;
                spinView.setMinimumScale(minimumScale);
                if (animationListener != null) {
                    animationListener.onAnimationFinish();
                }
            }

            @Override
            public void onCancelled(SpinTask task) {
                animating = false;
                spinView.setMinimumScale(minimumScale);
                BdvrLogger.debug("SpinAnimationScheduler", "[AnimationCallback onCancel");
            }
        };

        // Lasting column count × columnDuration matches a default round, e.g. 36 × 30 = 1080 ms.
        ScaleTask task = new ScaleTask(startScale, endScale, spinView.getModel().getColCount() * columnDuration);
        task.setCallback(callback);
        runningTasks.add(task);
        spinView.post(task);
    }

    /**
     * Adds the animator to runningAnimators before starting it, since its end and cancel handlers
     * use that list to tell whether they have already reported.
     */
    public void startAnimation(final Animator animator) {
        runningAnimators.add(animator);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancel is followed by an end; onAnimationCancel has reported it already.
                if (!runningAnimators.contains(animator)) {
                    return;
                }
                animating = false;
                if (animationListener != null) {
                    animationListener.onAnimationFinish();
                }
                runningAnimators.remove(animator);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                if (animationListener != null) {
                    animationListener.onAnimationCancel();
                }
                runningAnimators.remove(animator);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Only cancels animators started through startAnimation that have not yet ended or been
     * cancelled; any other animator is left untouched.
     */
    public void cancelAnimator(Animator animator) {
        if (runningAnimators.contains(animator)) {
            animator.cancel();
        }
    }

    public void cancelAll() {
        // Tasks only get their cancelled flag here; each reports onCancelled on its next posted
        // run, and the list is cleared without waiting for that.
        for (SpinTask task : runningTasks) {
            task.cancel();
        }
        runningTasks.clear();
        // A copy, as each cancel removes its animator from the list.
        for (Animator animator : new ArrayList<>(runningAnimators)) {
            animator.cancel();
        }
        runningAnimators.clear();
    }

    protected interface TaskCallback {
        void onFinished(SpinTask task);
        void onCancelled(SpinTask task);
    }

    /**
     * Steps the view one column per run and re-posts itself after delay; columnIndex counts the
     * steps taken.
     */
    private class SpinRoundTask extends SpinTask {

        private int columnCount = 1;
        private long delay = 20; // ms
        private int columnIndex = 0;
        private volatile boolean cancelled;
        private final boolean loop;
        private boolean reverse = false;

        public SpinRoundTask(int startCol, int endCol, long delay, boolean loop, boolean reverse) {
            this.delay = delay;
            this.loop = loop;
            this.reverse = reverse;
            // Equal columns mean a full turn over every column. A later end counts forward, e.g. 3
            // to 7 gives 4. An earlier end wraps, e.g. with 36 columns, 10 to 5 gives 36 − 5 − 1 =
            // 30.
            if (startCol == endCol) {
                columnCount = spinView.getModel().getColCount();
            } else if (startCol < endCol) {
                columnCount = endCol - startCol;
            } else if (startCol > endCol) {
                columnCount = (spinView.getModel().getColCount() - (startCol - endCol) - 1);
            }
        }

        private SpinRoundTask nextColumn() {
            columnIndex += 1;
            return this;
        }

        private SpinRoundTask resetColumn() {
            columnIndex = 1;
            return this;
        }

        @Override
        public void run() {
            if (cancelled) {
                if (callback != null) {
                    callback.onCancelled(this);
                }
                return;
            }
            // Trace for columnCount 3: the runs at index 0, 1 and 2 each step and re-post, and the
            // run at index 3 finishes, so three steps take three delays.
            if (columnIndex < columnCount) {
                if (reverse) {
                    spinView.previousCol(true);
                } else {
                    spinView.nextCol(true);
                }
                ViewPoster.post(spinView, nextColumn(), delay);
            } else if (loop) {
                if (reverse) {
                    spinView.previousCol(true);
                } else {
                    spinView.nextCol(true);
                }
                ViewPoster.post(spinView, resetColumn(), delay);
            } else if (callback != null) {
                callback.onFinished(this);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * Re-posts itself on the view with no delay and sets the scale from wall-clock time elapsed
     * since construction, so the curve keeps time even when runs come late.
     */
    private class ScaleTask extends SpinTask {
        private final float startScale;
        private final float endScale;
        private final long startTime;
        private final int duration;
        private float progressLimit = 1;
        private volatile boolean cancelled;


        public ScaleTask(float startScale, float endScale, int duration) {
            this.startScale = startScale;
            this.endScale = endScale;
            this.startTime = System.currentTimeMillis();
            this.duration = duration;
        }

        /**
         * Returns the interpolated progress from 0 to progressLimit; e.g. 540 of 1080
         * ms gives 0.5, which the accelerate curve maps to 0.25.
         */
        private float currentProgress() {
            float progress = (float) (System.currentTimeMillis() - startTime);
            progress = Math.min(progressLimit,
                    progress * progressLimit / duration);
            return interpolator.getInterpolation(progress);
        }

        @Override
        public void run() {
            if (cancelled) {
                if (callback != null) {
                    callback.onCancelled(this);
                }
                return;

            }
            // E.g. factor 0.25 gives 0.5 + 0.25 × 0.5 = 0.625. Once elapsed time reaches duration,
            // progress caps at progressLimit, which the curve maps to 1, and that ends the task.
            float factor = currentProgress();
            float scale = startScale + factor * (endScale - startScale);
            spinView.setScale(scale, false);
            if (factor < progressLimit) {
                ViewPoster.post(spinView, this);
            } else if (callback != null) {
                callback.onFinished(this);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

}
