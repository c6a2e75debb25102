/*
 * Queues RecyclerView item removals, moves, additions and scale changes as they are requested,
 * then plays them in runPendingAnimations. Removals fade out at once. Moves slide each view from a
 * negative translation back to zero after the remove duration. Additions fade in after removals
 * and moves, and scale changes start immediately. Each queue has a matching list of started
 * animations that holders leave when their animation ends or endAnimation(s) cuts it short, and
 * dispatchAnimationsFinished fires only once every started and delayed list is empty.
 */
package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {

    /**
     * Filled by animateRemove, animateAdd, animateMove and animatePersistence and drained by
     * runPendingAnimations; nothing animates until that call.
     */
    private ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList();
    private ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList();
    private ArrayList<MoveInfo> pendingMoves = new ArrayList();
    private ArrayList<RecyclerView.ViewHolder> pendingChanges = new ArrayList();

    /**
     * Moves and additions already taken from the pending lists but waiting on a delayed runnable;
     * they count as running, so the animator is not reported idle before they start.
     */
    private ArrayList<RecyclerView.ViewHolder> pendingAdditionsRunning = new ArrayList<>();
    private ArrayList<MoveInfo> pendingMovesRunning = new ArrayList<>();

    /**
     * Holders whose animation has started; each is removed in its listener's onAnimationEnd or
     * when endAnimation(s) stops it.
     */
    private ArrayList<RecyclerView.ViewHolder> changeAnimations = new ArrayList();
    private ArrayList<RecyclerView.ViewHolder> moveAnimations = new ArrayList();
    private ArrayList<RecyclerView.ViewHolder> removeAnimations = new ArrayList();
    private ArrayList<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();

    public DefaultItemAnimator(RecyclerView view) {
        super(view);
    }

    /**
     * Set by the latest animatePersistence call and read by animateAddImpl for every pending
     * change, so one call's direction applies to the whole batch.
     */
    private boolean reversed;

    @Override
    public void runPendingAnimations() {
        // The four flags are sampled before any list is cleared, so they still describe this batch
        // when the delays below are chosen.
        boolean removalsPending = !this.pendingRemovals.isEmpty();
        boolean movesPending = !this.pendingMoves.isEmpty();
        boolean additionsPending = !this.pendingAdditions.isEmpty();
        boolean changesPending = !this.pendingChanges.isEmpty();
        if (removalsPending || movesPending || additionsPending || changesPending) {

            Iterator runnable = this.pendingRemovals.iterator();
            while (runnable.hasNext()) {
                RecyclerView.ViewHolder additionsPending1 = (RecyclerView.ViewHolder) runnable.next();
                // Removals start at once; the other phases are timed from them.
                this.animateRemoveImpl(additionsPending1);
            }
            this.pendingRemovals.clear();
            if (movesPending) {
                // Copying into pendingMovesRunning frees pendingMoves for new requests while the
                // delayed runnable still holds this batch.
                this.pendingMovesRunning.addAll(this.pendingMoves);
                this.pendingMoves.clear();
                Runnable movesRunnable = new Runnable() {

                    public void run() {
                        // Few moves or no stagger delay: animate them all at once
                        if (pendingMovesRunning.size() < 3 ||
                                recyclerView.mScrollDuration == 0) {
                            Iterator moveIterator = pendingMovesRunning.iterator();
                            while (moveIterator.hasNext()) {
                                MoveInfo moveInfo = (MoveInfo) moveIterator.next();
                                animateMoveImpl(moveInfo.holder, moveInfo.fromX, moveInfo.fromY, moveInfo.toX, moveInfo.toY, true);
                            }
                            // Cleared only after every move has started, so hasRunningAnimations
                            // stays true until then.
                            pendingMovesRunning.clear();
                        } else
                            animateMovesBatch(pendingMovesRunning);
                    }
                };
                // With removals in flight, moves wait the remove duration so items slide in only
                // after the old ones have faded; the first moving view only serves as the handle
                // the runnable is posted on.
                if (removalsPending) {

                    RecyclerView.ViewHolder additionsAdding = this.pendingMovesRunning.get(0).holder;
                    ViewAlphaHelper.runAfter(additionsAdding.itemView, movesRunnable, this.getRemoveDuration());
                } else {
                    movesRunnable.run();
                }
            }

            if (additionsPending) {
                this.pendingAdditionsRunning.addAll(this.pendingAdditions);
                this.pendingAdditions.clear();
                Runnable changing1 = new Runnable() {
                    public void run() {
                        Iterator changesRun = pendingAdditionsRunning.iterator();
                        while (changesRun.hasNext()) {
                            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) changesRun.next();
                            // Additions are played by animateChangeImpl, which fades the view from
                            // the zero alpha set in animateAdd up to 1.
                            animateChangeImpl(holder);
                        }
                        pendingAdditionsRunning.clear();
                    }
                };
                // Additions wait for both earlier phases: with, say, a 100 ms remove duration and
                // a 250 ms move duration the fade-in begins after 350 ms, and with only moves
                // pending after 250 ms.
                if (!removalsPending && !movesPending) {
                    changing1.run();
                } else {
                    View changesRun1 = this.pendingAdditionsRunning.get(0).itemView;
                    long removeDuration = removalsPending ? this.getRemoveDuration() : 0L;
                    long moveDuration = movesPending ? this.getMoveDuration() : 0L;
                    long totalDelay = removeDuration + moveDuration;
                    ViewAlphaHelper.runAfter(changesRun1, changing1, totalDelay);
                }
            }

            // Scale changes queued by animatePersistence are not delayed and run through
            // animateAddImpl; their finish callback is dispatchAddFinished, here and in
            // endAnimation(s).
            if (changesPending) {
                Iterator changesIterator = this.pendingChanges.iterator();
                while (changesIterator.hasNext()) {
                    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) changesIterator.next();
                    animateAddImpl(holder);
                }
            }
            this.pendingChanges.clear();

        }
    }

    /**
     * Deferred start of one move from a staggered batch.
     */
    class MoveRunnable implements Runnable {

        public MoveInfo moveInfo;
        public boolean persistent;

        public MoveRunnable(MoveInfo moveInfo, boolean x) {
            this.moveInfo = moveInfo;
            persistent = x;
        }

        public void run() {
            int fromX = moveInfo.fromX;
            int fromY = moveInfo.fromY;
            int toX = moveInfo.toX;
            int toY = moveInfo.toY;
            RecyclerView.ViewHolder holder = moveInfo.holder;

            // Leaving the running list as it starts keeps hasRunningAnimations true until the last
            // staggered move has begun.
            DefaultItemAnimator.this.pendingMovesRunning.remove(moveInfo);
            DefaultItemAnimator.this.animateMoveImpl(holder, fromX, fromY, toX, toY, persistent);
        }
    }

    // Starts the moves one after another, spaced by the scroll duration, in position order
    private void animateMovesBatch(ArrayList<MoveInfo> list) {
        if (recyclerView == null) {
            return;
        }
        int duration = recyclerView.mScrollDuration;
        int count = list.size();

        // Sorting by adapter position makes the stagger follow list order whatever order the moves
        // were requested in.
        Collections.sort(list);
        View view = count == 0 ? null : list.get(0).holder.itemView;
        for (int i = 0; i < count; i++) {
            MoveInfo info = list.get(i);
            boolean goingDown = info.fromY < info.toY;

            // Upward moves start top first and downward moves bottom first: with 4 moves and a 30
            // ms duration, index 0 waits 0 ms going up but 90 ms going down, and index 3 the
            // reverse.
            int delay = (goingDown ? count - 1 - i : i) * duration;
            MoveRunnable runnable = new MoveRunnable(info, i == count - 1);
            // All runnables are posted on the first sorted view, so every delay counts from the
            // same moment.
            ViewAlphaHelper.runAfter(view, runnable, delay);
        }
    }

    /**
     * Animates a view from the negative translation set in animateMove back to its laid-out place
     * over getMoveDuration, with easing from createMoveInterpolator so subclasses can change it.
     */
    protected void animateMoveImpl(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY, boolean persistent) {
        View view = holder.itemView;
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // Cancelling first drops any animation still running on this view, so the new one starts
        // from its current translation.
        ViewPropertyAnimatorWrapper.animate(view).cancel();
        if (deltaX != 0) {
            ViewPropertyAnimatorWrapper.animate(view).translationX(0f);
        }

        if (deltaY != 0) {
            ViewPropertyAnimatorWrapper.animate(view).translationY(0f);
        }

        // The end listener reports the move done and then checks whether the whole animator has
        // gone idle.
        ViewPropertyAnimatorWrapper.animate(view).translationY(0f).setInterpolator(this.createMoveInterpolator()).setDuration(this.getMoveDuration()).setListener(new EmptyAnimatorListener() {
            public void onAnimationStart(PropertyAnimator animator) {
            }

            public void onAnimationEnd(PropertyAnimator animator) {
                DefaultItemAnimator.this.dispatchMoveFinished(holder);
                DefaultItemAnimator.this.moveAnimations.remove(holder);
                DefaultItemAnimator.this.dispatchFinishedIfIdle();
            }
        }).start();
        // Added after start so hasRunningAnimations covers the holder until its end callback
        // removes it.
        this.moveAnimations.add(holder);
    }

    /**
     * Fades the view to alpha 0 over getRemoveDuration and reports the removal when the fade ends.
     */
    private void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        ViewPropertyAnimatorWrapper.animate(view).cancel();
        ViewPropertyAnimatorWrapper.animate(view).setDuration(this.getRemoveDuration()).alpha(0.0F).setListener(new EmptyAnimatorListener() {
            public void onAnimationStart(PropertyAnimator animator) {
                super.onAnimationStart(animator);
            }

            public void onAnimationEnd(PropertyAnimator animator) {
                DefaultItemAnimator.this.dispatchRemoveFinished(holder);
                DefaultItemAnimator.this.removeAnimations.remove(holder);
                DefaultItemAnimator.this.dispatchFinishedIfIdle();
            }
        }).start();
        this.removeAnimations.add(holder);
    }

    /**
     * Only queues the holder; returning true tells the caller an animation will follow from
     * runPendingAnimations.
     */
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        this.pendingRemovals.add(holder);
        return true;
    }

    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        boolean result;
        // A zero distance needs no animation, so the move is reported finished at once and false
        // is returned.
        if (deltaX == 0 && deltaY == 0) {
            this.dispatchMoveFinished(holder);
            result = false;
        } else {
            // Offsetting by the negative delta draws the view at its old place; a move from y 100
            // to y 300 sets translationY to -200, and animateMoveImpl slides it back to 0.
            if (deltaX != 0) {
                ViewAlphaHelper.setTranslationX(view, (float) (-deltaX));
            }

            if (deltaY != 0) {
                ViewAlphaHelper.setTranslationY(view, (float) (-deltaY));
            }
            this.pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
            // Flag attached holders moved during a drag, unless it is the dragged position
            if (holder.itemView != null && holder.itemView.getParent() != null &&
                    this.recyclerView.isDragOrAnimating() && holder.position != this.recyclerView.getPendingDragPosition()) {
                holder.fragFlagged = true;
            }
            result = true;
        }
        return result;
    }

    /**
     * Queues a scale animation; reversed selects whether the view scales out to the recycler
     * view's drag and drop scales or back from them to 1.
     */
    public boolean animatePersistence(RecyclerView.ViewHolder holder, boolean reversed) {
        this.pendingChanges.add(holder);
        this.reversed = reversed;
        return true;
    }

    /**
     * Linear by default; DecelerateItemAnimator overrides it.
     */
    protected Interpolator createMoveInterpolator() {
        return new LinearInterpolator();
    }

    public boolean animateAdd(RecyclerView.ViewHolder holder) {

        // Hidden now so the item is not seen before its delayed fade-in starts.
        ViewAlphaHelper.setAlpha(holder.itemView, 0.0F);
        this.pendingAdditions.add(holder);
        return true;
    }

    private void animateAddImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // Reversed animates from the current scale to the drag scale on X and the drop scale on Y;
        // otherwise the view is snapped to those scales first and animated back to 1.
        if (this.reversed) {
            ViewPropertyAnimatorWrapper.animate(view).scaleX(recyclerView.getDragScale()).scaleY(recyclerView.getDropScale());
        } else {
            ViewAlphaHelper.setScaleX(view, recyclerView.getDragScale());
            ViewAlphaHelper.setScaleY(view, recyclerView.getDropScale());
            ViewPropertyAnimatorWrapper.animate(view).scaleX(1.0f).scaleY(1.0f);
        }

        ViewPropertyAnimatorWrapper.animate(view).setInterpolator(this.createAddInterpolator()).setDuration(this.getAddDuration()).setListener(new EmptyAnimatorListener() {
            public void onAnimationStart(PropertyAnimator animator) {
                super.onAnimationStart(animator);
            }

            public void onAnimationEnd(PropertyAnimator animator) {
                DefaultItemAnimator.this.dispatchAddFinished(holder);
                DefaultItemAnimator.this.addAnimations.remove(holder);
                DefaultItemAnimator.this.dispatchFinishedIfIdle();
            }
        }).start();
        this.addAnimations.add(holder);
    }

    /**
     * Called after each animation end and at the end of endAnimation, so
     * dispatchAnimationsFinished fires once the last list empties.
     */
    private void dispatchFinishedIfIdle() {
        if (!this.hasRunningAnimations()) {
            this.dispatchAnimationsFinished();
        }
    }

    protected Interpolator createAddInterpolator() {
        return new LinearInterpolator();
    }

    /**
     * Cancels any running animation and fades the view to alpha 1 over getChangeDuration; on
     * cancel alpha is set to 1 so a cancelled fade still leaves the view fully visible.
     */
    private void animateChangeImpl(final RecyclerView.ViewHolder holder) {

        final View view = holder.itemView;
        ViewPropertyAnimatorWrapper.animate(view).cancel();

        ViewPropertyAnimatorWrapper.animate(view).alpha(1F).setDuration(this.getChangeDuration()).setListener(new EmptyAnimatorListener() {
            public void onAnimationStart(PropertyAnimator animator) {
                super.onAnimationStart(animator);
            }

            public void onAnimationCancel(PropertyAnimator animator) {
                ViewAlphaHelper.setAlpha(view, 1F);
            }

            public void onAnimationEnd(PropertyAnimator animator) {
                DefaultItemAnimator.this.dispatchChangeFinished(holder);
                DefaultItemAnimator.this.changeAnimations.remove(holder);
                DefaultItemAnimator.this.dispatchFinishedIfIdle();
            }
        }).start();
        this.changeAnimations.add(holder);
    }

    /**
     * Stops all work for one holder: every list holding it resets the view to rest values (no
     * translation, alpha 1, scale 1), sends the matching finish callback and drops the holder,
     * then idleness is checked.
     */
    public void endAnimation(RecyclerView.ViewHolder item) {
        View view = item.itemView;
        ViewPropertyAnimatorWrapper.animate(view).cancel();
        // pendingMoves holds MoveInfo entries, so match them by holder
        for (int index = this.pendingMoves.size() - 1; index >= 0; --index) {
            // Walking backward keeps the indexes of unvisited entries valid while matches are
            // removed by index.
            MoveInfo moveInfo = this.pendingMoves.get(index);
            if (moveInfo.holder == item) {
                ViewAlphaHelper.setTranslationY(view, 0.0F);
                ViewAlphaHelper.setTranslationX(view, 0.0F);
                this.dispatchMoveFinished(item);
                this.pendingMoves.remove(index);
            }
        }

        if (this.pendingRemovals.contains(item)) {
            this.dispatchRemoveFinished(item);
            this.pendingRemovals.remove(item);
        }
        // Pending changes pair with dispatchAddFinished and pending additions with
        // dispatchChangeFinished, the same pairing runPendingAnimations has through animateAddImpl
        // and animateChangeImpl.
        if (this.pendingChanges.contains(item)) {
            this.dispatchAddFinished(item);
            this.pendingChanges.remove(item);

        }
        if (this.pendingAdditions.contains(item)) {
            ViewAlphaHelper.setAlpha(view, 1.0F);
            this.dispatchChangeFinished(item);
            this.pendingAdditions.remove(item);

        }
        if (this.moveAnimations.contains(item)) {
            ViewAlphaHelper.setTranslationY(view, 0.0F);
            ViewAlphaHelper.setTranslationX(view, 0.0F);
            this.dispatchMoveFinished(item);
            this.moveAnimations.remove(item);
        }
        if (this.addAnimations.contains(item)) {
            ViewAlphaHelper.setScaleX(view, 1.0F);
            ViewAlphaHelper.setScaleY(view, 1.0F);
            this.dispatchAddFinished(item);
            this.addAnimations.remove(item);
        }
        if (this.removeAnimations.contains(item)) {
            ViewAlphaHelper.setAlpha(view, 1.0F);
            this.dispatchRemoveFinished(item);
            this.removeAnimations.remove(item);
        }
        if (this.changeAnimations.contains(item)) {
            ViewAlphaHelper.setAlpha(view, 1.0F);
            this.dispatchChangeFinished(item);
            this.changeAnimations.remove(item);
        }
        this.dispatchFinishedIfIdle();
    }

    /**
     * Pending lists are not checked, so queued but unstarted work does not count until
     * runPendingAnimations moves it.
     */
    public boolean hasRunningAnimations() {
        return !this.moveAnimations.isEmpty() || !this.removeAnimations.isEmpty() || !this.changeAnimations.isEmpty() || !this.pendingMovesRunning.isEmpty() || !this.pendingAdditionsRunning.isEmpty() || !addAnimations.isEmpty();
    }

    /**
     * Only moves are checked, whether pending, waiting on a delay or started; removals, additions
     * and changes never make this true.
     */
    public boolean isAnimating(RecyclerView.ViewHolder item) {
        boolean ret = false;
        Iterator iterator = this.pendingMoves.iterator();
        while (iterator.hasNext()) {
            MoveInfo moveInfo = (MoveInfo) iterator.next();
            if (moveInfo.holder == item) {
                ret = true;
            }
        }

        iterator = this.pendingMovesRunning.iterator();
        while (iterator.hasNext()) {
            MoveInfo moveInfo = (MoveInfo) iterator.next();
            if (moveInfo.holder == item) {
                ret = true;
            }
        }
        return ret | this.moveAnimations.contains(item);
    }

    /**
     * Pending queues are always emptied with their views reset and callbacks sent; started
     * animations and delayed entries are cancelled and reset the same way only if something was
     * running, followed by one dispatchAnimationsFinished.
     */
    public void endAnimations() {
        int count;
        // Each backward loop removes from the end, so no entry is skipped.
        for (count = this.pendingMoves.size() - 1; count >= 0; --count) {
            MoveInfo moveInfo = this.pendingMoves.get(count);
            View item = moveInfo.holder.itemView;
            ViewPropertyAnimatorWrapper.animate(item).cancel();
            ViewAlphaHelper.setTranslationY(item, 0.0F);
            ViewAlphaHelper.setTranslationX(item, 0.0F);
            this.dispatchMoveFinished(moveInfo.holder);
            this.pendingMoves.remove(moveInfo);
        }

        for (count = this.pendingRemovals.size() - 1; count >= 0; --count) {
            RecyclerView.ViewHolder holder = this.pendingRemovals.get(count);
            this.dispatchRemoveFinished(holder);
            this.pendingRemovals.remove(holder);
        }

        for (count = this.pendingAdditions.size() - 1; count >= 0; --count) {
            RecyclerView.ViewHolder holder = this.pendingAdditions.get(count);
            ViewAlphaHelper.setAlpha(holder.itemView, 1.0F);
            this.dispatchChangeFinished(holder);
            this.pendingAdditions.remove(holder);
        }

        for (count = this.pendingChanges.size() - 1; count >= 0; --count) {
            RecyclerView.ViewHolder holder = this.pendingChanges.get(count);
            View item = holder.itemView;
            ViewAlphaHelper.setScaleX(item, 1.0F);
            ViewAlphaHelper.setScaleY(item, 1.0F);
            this.dispatchAddFinished(holder);
            this.pendingChanges.remove(holder);
        }

        if (this.hasRunningAnimations()) {
            for (count = this.moveAnimations.size() - 1; count >= 0; --count) {
                RecyclerView.ViewHolder holder = this.moveAnimations.get(count);
                View item = holder.itemView;
                ViewPropertyAnimatorWrapper.animate(item).cancel();
                ViewAlphaHelper.setTranslationY(item, 0.0F);
                ViewAlphaHelper.setTranslationX(item, 0.0F);
                this.dispatchMoveFinished(holder);
                this.moveAnimations.remove(holder);
            }

            for (count = this.removeAnimations.size() - 1; count >= 0; --count) {
                RecyclerView.ViewHolder holder = this.removeAnimations.get(count);
                View item = holder.itemView;
                ViewPropertyAnimatorWrapper.animate(item).cancel();
                ViewAlphaHelper.setAlpha(item, 1.0F);
                this.dispatchRemoveFinished(holder);
                this.removeAnimations.remove(holder);
            }

            for (count = this.changeAnimations.size() - 1; count >= 0; --count) {
                RecyclerView.ViewHolder holder = this.changeAnimations.get(count);
                View item = holder.itemView;
                ViewPropertyAnimatorWrapper.animate(item).cancel();
                ViewAlphaHelper.setAlpha(item, 1.0F);
                this.dispatchChangeFinished(holder);
                this.changeAnimations.remove(holder);
            }

            for (count = this.addAnimations.size() - 1; count >= 0; --count) {
                RecyclerView.ViewHolder holder = this.addAnimations.get(count);
                View item = holder.itemView;
                ViewPropertyAnimatorWrapper.animate(item).cancel();
                ViewAlphaHelper.setScaleX(item, 1.0F);
                ViewAlphaHelper.setScaleY(item, 1.0F);
                this.dispatchAddFinished(holder);
                this.addAnimations.remove(holder);
            }

            this.addAnimations.clear();
            // Entries still waiting on a delay were never animated, so only their translation or
            // alpha needs resetting before their finish callback.
            for (count = this.pendingMovesRunning.size() - 1; count >= 0; --count) {
                MoveInfo moveInfo = this.pendingMovesRunning.get(count);
                View item = moveInfo.holder.itemView;
                ViewAlphaHelper.setTranslationY(item, 0.0F);
                ViewAlphaHelper.setTranslationX(item, 0.0F);
                this.dispatchMoveFinished(moveInfo.holder);
            }
            this.pendingMovesRunning.clear();
            for (count = this.pendingAdditionsRunning.size() - 1; count >= 0; --count) {
                RecyclerView.ViewHolder holder = this.pendingAdditionsRunning.get(count);
                ViewAlphaHelper.setAlpha(holder.itemView, 1.0F);
                this.dispatchChangeFinished(holder);
            }
            this.pendingAdditionsRunning.clear();
            this.dispatchAnimationsFinished();
        }
    }

    /**
     * No-op listener; the anonymous subclasses override only the callbacks they need.
     */
    private static class EmptyAnimatorListener implements PropertyAnimator.AnimatorListener {

        public EmptyAnimatorListener() {
        }

        public void onAnimationStart(PropertyAnimator animator) {
        }

        public void onAnimationEnd(PropertyAnimator animator) {
        }

        public void onAnimationRepeat(PropertyAnimator animator) {
        }

        public void onAnimationCancel(PropertyAnimator animator) {
        }
    }

    /**
     * Start and end coordinates of one queued move, ordered by holder position so
     * animateMovesBatch can sort a batch.
     */
    private static class MoveInfo implements Comparable {

        public RecyclerView.ViewHolder holder;
        public int fromX;
        public int fromY;
        public int toX;
        public int toY;

        private MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }

        public int compareByPosition(MoveInfo another) {
            // Ascending order: positions 2 and 5 give -1, so position 2 sorts first.
            return holder.position > another.holder.position ? 1 : holder.position == another.holder.position ? 0 : -1;
        }

        public int compareTo(Object o) {
            return compareByPosition((MoveInfo) o);
        }
    }
}
