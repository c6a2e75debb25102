/*
 * Shows one card per browser window in a vertical scroll view and lets the user swipe or tap a
 * card away. reloadCards rebuilds the cards from MultiWindowManager, shifts some of them sideways
 * with applyCardOffset, and slides them back to zero after the first layout. A drag in
 * dispatchTouchEvent or a close tap reaches slideOutCard, which animates the card off screen and
 * then calls removeActiveCard to drop the view and its window. activeCard is the shared state
 * between the close listener, the touch handling and the removal path. The card view's switching
 * flag is set in slideOutCard and cleared by the reload fade or by the layout transition listener.
 */
package com.tencent.mtt.browser.multiwindow.item;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.multiwindow.MultiWindowInfo;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.multiwindow.ThumbnailCache;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.util.List;

public class CardStackView extends ScrollView
{
    Context context;
    SkinLinearLayout cardContainer;
    /**
     * Shared with cardContainer for its whole life: full width and wrap-content height.
     * updateLayoutGravity rewrites its gravity in place and reapplies it.
     */
    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(-1, -2);
    private float downX;
    /**
     * Release threshold: a card whose thumbnail has been dragged at least this far sideways is
     * dismissed whatever the velocity.
     */
    final int halfScreenWidth = BrowserEngine.getInstance().getScreenWidth() / 2;
    public MultiWindowItemView activeCard;
    VelocityTracker velocityTracker;
    /**
     * Horizontal speed, in pixels per second, above which a release inside the card counts as a
     * fling; dispatchTouchEvent compares against the same value.
     */
    final int flingThreshold = 450;
    /**
     * Drag distance at which the card's alpha reaches zero. On a 1080 px screen it is 640, so a
     * 320 px drag leaves alpha (640 - 320) / 640 = 0.5.
     */
    private float dismissDistance = BrowserEngine.getInstance().getScreenWidth() / 2 + 100;
    /**
     * Running translation that grows with each offset card, so later cards sit further right.
     * reloadCards must reset it to 20 before rebuilding because applyCardOffset only ever adds to
     * it.
     */
    private int currentOffset = 20;
    /**
     * Recomputed in applyCardOffset as half the screen width divided by the visible count, and
     * reused by restackCards for its durations.
     */
    private int offsetStep = 30;
    /**
     * Vertical scroll distance per window used by scrollToCurrent; it takes abg in landscape and
     * abf in portrait.
     */
    public int cardSpacing = 0;

    public boolean isLandscape = false;

    int animDuration = 250;
    long lastLayoutTime = 0;
    private LayoutTransition layoutTransition;

    public CardStackView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    void initViews()
    {
        this.cardContainer = new SkinLinearLayout(this.context);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        
        // The shared margin abh goes on top in landscape and at the bottom in portrait.
        // updateLayoutForMode applies the same rule later.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        
        if (BrowserEngine.getInstance().isLandscape()) {
          params.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.abh);
          this.cardSpacing = ResourceHelper.getDimensionPixelOffset(R.dimen.abg);
        }
        else {
          params.bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.abh);
          this.cardSpacing = ResourceHelper.getDimensionPixelOffset(R.dimen.abf);
        }
        
        this.cardContainer.setOrientation(LinearLayout.VERTICAL);
        this.cardContainer.setLayoutParams(this.containerParams);
        setLayoutParams(params);
        addView(this.cardContainer);

        // Keeps only the CHANGE_DISAPPEARING animator (type 1) and clears APPEARING, DISAPPEARING
        // and CHANGE_APPEARING. Removing a card therefore only slides the remaining cards into the
        // gap, and the end of that slide clears the switching flag.
        this.layoutTransition = new LayoutTransition();
        this.layoutTransition.setAnimator(2, null);
        this.layoutTransition.setAnimator(3, null);
        this.layoutTransition.setAnimator(0, null);
        this.layoutTransition.getAnimator(1).addListener(this.hideAnimListener);
    }

    /**
     * Requires activeCard. Setting switching first makes dispatchTouchEvent ignore further drags
     * until a later step clears it.
     */
    void slideOutCard(float targetX)
    {
      if (this.activeCard == null) {
        return;
      }
      MultiWindowManager.getInstance().getCardView().setSwitching(true);
      this.activeCard.closeButton.setVisibility(View.INVISIBLE);
      if (this.activeCard.divider != null) this.activeCard.divider.setVisibility(View.INVISIBLE);
      // The layout transition is attached only when other cards remain to be shifted into the gap;
      // a lone card is removed without it.
      if (this.cardContainer.getChildCount() == 1) {
        this.cardContainer.setLayoutTransition(null);
      }

      else if (this.cardContainer.getLayoutTransition() == null) this.cardContainer.setLayoutTransition(this.layoutTransition);

      // Removal waits for the 150 ms slide to end, so the card stays in the layout until it is off
      // screen.
      ViewPropertyAnimatorWrapper.animate(this.activeCard).translationX(targetX).setDuration(150L).withEndAction(new Runnable()
      {
        public void run() {
          CardStackView.this.removeActiveCard();
        }
      }).start();
    }

    /**
     * Example: with a 1920 px screen, abh 100 and a 60 px status bar, 1760 px is available. With
     * abf 300, five windows need 1500 and are centred, while six need 1800 and start at the top.
     */
    void updateLayoutGravity(int windowCount)
    {
      FrameLayout.LayoutParams params = this.containerParams;
      // Cards are centred (Gravity.CENTER) when windowCount rows of abf height fit into the screen
      // height minus abh and the status bar. Otherwise they start at the top (Gravity.TOP).
      boolean bool = BrowserEngine.getInstance().getScreenHeight() - ResourceHelper.getDimensionPixelSize(R.dimen.abh) - BrowserEngine.getInstance().getStatusBarHeightInternal() >= ResourceHelper.getDimensionPixelSize(R.dimen.abf) * windowCount;
      params.gravity = (bool ? 17 : 48);
      updateViewLayout(this.cardContainer, this.containerParams);
    }

    /**
     * Obtains the tracker lazily on the first sample. dispatchTouchEvent recycles it and nulls it
     * on release, so each drag starts with fresh samples.
     */
    public void addVelocitySample(MotionEvent event) {
      if (this.velocityTracker == null) this.velocityTracker = VelocityTracker.obtain();

      if (this.velocityTracker != null) this.velocityTracker.addMovement(event);
    }

    /**
     * Acts only when the card being closed belongs to the current tab. It borders the card before
     * it, or the second card when the closed card is first. With three cards, closing index 0
     * borders index 1 and closing index 2 also borders index 1. It must run before the view is
     * removed, because it finds the card by scanning the container.
     */
    void focusPreviousCard(MultiWindowItemView card)
    {
      if (card.data.tabId != BrowserEngine.getInstance().getTabManager().getCurrentTabId()) return;

      int i = this.cardContainer.getChildCount();
      // With zero or one card there is no neighbour to mark.
      if (i <= 1) return;
      int j = -1;
      for (int k = 0; k < i; k++) {
        if (((MultiWindowItemView)this.cardContainer.getChildAt(k)).data.tabId != card.data.tabId)
          continue;
        if (k == 0) {
          j = 1;
        } else {
          j = k - 1;
        }

        break;
      }

      if (j != -1) {
        MultiWindowItemView neighbour = (MultiWindowItemView)this.cardContainer.getChildAt(j);
        neighbour.showBorder();
      }
    }

    // Shifts the cards around the current window sideways so they can slide in later.
    public void applyCardOffset(MultiWindowItemView card, int position)
    {
      // i is the window count, j the size of the window list and k the visible count. For example,
      // a 1080 px screen with k = 3 gives steps of 180. In the first case only positions below k
      // move, to 200, 380 and 560 after a reset to 20. In the last case the moved positions run
      // from i - 1 to i + k - 2, so i = 5 moves positions 4, 5 and 6.
      int i = MultiWindowManager.getInstance().getWindowCount();
      int j = MultiWindowManager.getInstance().getWindows().size();
      int k = MultiWindowManager.getInstance().getVisibleCount();
      this.offsetStep = (BrowserEngine.getInstance().getScreenWidth() / 2 / k);

      if ((i == 0) || (j < k)) {
        if (position < k)
          ViewAlphaHelper.setTranslationX(card, this.currentOffset += this.offsetStep);

        return;
      }

      if (j - i < k) {
        if (position < j - k) return;

        this.currentOffset += this.offsetStep;
        ViewAlphaHelper.setTranslationX(card, this.currentOffset);
        return;
      }

      if (position < i - 1) return;
      if (position >= i - 1 + k) return;

      this.currentOffset += this.offsetStep;
      ViewAlphaHelper.setTranslationX(card, this.currentOffset);
    }

    /**
     * Puts the abh margin on the side that matches the orientation and zeroes the other side. It
     * passes the expanded state to every card and then recomputes the gravity for the current
     * window count.
     */
    public void updateLayoutForMode(boolean expanded)
    {
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
      boolean bool = BrowserEngine.getInstance().isLandscape();
      if (bool) params.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.abh);
      else
        params.bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.abh);
      if (bool)
      {
        params.bottomMargin = 0;
        setLayoutParams(params);
      } else {
        params.topMargin = 0;
        setLayoutParams(params);
      }

      for (int i = 0; i < this.cardContainer.getChildCount(); i++) {
        ((MultiWindowItemView)this.cardContainer.getChildAt(i)).setExpanded(expanded);
      }
      updateLayoutGravity(MultiWindowManager.getInstance().getWindows().size());
    }

    /**
     * Tests the point against the card's global visible rectangle; a null card gives false.
     */
    boolean isPointInCard(MultiWindowItemView card, int x, int y)
    {
      boolean bool = false;
      if (card != null)
      {
        Rect rect = new Rect();
        card.getGlobalVisibleRect(rect);
        bool = rect.contains(x, y);
      }
      return bool;
    }

    /**
     * Clears the old cards and resets the offset accumulator. It then fades the card view in from
     * 0 to 1; that fade's end clears the switching flag and, in edit mode, shows the novel overlay
     * for the current tab. Only after that does it rebuild the cards, set the gravity and register
     * a one-shot layout listener.
     */
    public void reloadCards()
    {
      long l1 = System.currentTimeMillis();
      this.isLandscape = BrowserEngine.getInstance().isLandscape();
      this.lastLayoutTime = System.currentTimeMillis();
      if (this.cardContainer.getChildCount() > 0) this.cardContainer.removeAllViews();
        
      this.currentOffset = 20;
      ViewAlphaHelper.setAlpha(MultiWindowManager.getInstance().getCardView(), 0.0F);
      ViewPropertyAnimatorWrapper.animate(MultiWindowManager.getInstance().getCardView()).alpha(1.0F).withEndAction(new Runnable()
      {
        public void run() {
          MultiWindowManager.getInstance().getCardView().setSwitching(false);
          if (MultiWindowManager.getInstance().isEditing()) {
            int i = BrowserEngine.getInstance().getTabManager().getCurrentTabId();
            NovelReaderManager.getInstance().showOverlay(i, false);
          }
        }
      }).start();

      List<MultiWindowInfo> windows = MultiWindowManager.getInstance().getWindows();
      if (windows != null) {
        for (int i = 0; i < windows.size(); i++) {
          MultiWindowInfo info = (MultiWindowInfo)windows.get(i);
          // Keeps each window's index equal to its child position; the thumbnail listener below
          // looks up the card with getChildAt(index).
          info.index = i;
          MultiWindowItemView card = new MultiWindowItemView(this.context);
          card.setData(info);
          card.setPanel(this);
          card.setListener(this.cardListener);
          // Offsets are applied before the card is added, so cards first appear shifted and are
          // animated back once laid out.
          applyCardOffset(card, i);
          this.cardContainer.addView(card);
        }

      }

      updateLayoutGravity(MultiWindowManager.getInstance().getWindows().size());
      // The listener removes itself on its first call, so the scroll and the slide-back run once
      // per reload. Running after layout lets scrollTo use measured sizes.
      this.cardContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
      {
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          CardStackView.this.scrollToCurrent();
          CardStackView.this.cardContainer.removeOnLayoutChangeListener(this);
          int i = CardStackView.this.cardContainer.getChildCount();
          int j;
          MultiWindowItemView card;
          if (i >= 1) {
            // Thumbnail updates are hooked up only after the first card finishes its slide. The
            // listener ignores indices beyond the current child count, for example after a card
            // was removed.
            card = (MultiWindowItemView)CardStackView.this.cardContainer.getChildAt(0);
            ViewPropertyAnimatorWrapper.animate(card).translationX(0.0F).setDuration(CardStackView.this.animDuration).setInterpolator(new DecelerateInterpolator()).withEndAction(new Runnable()
            {
              public void run()
              {
                ThumbnailCache.getInstance(true).setThumbnailListener(new ThumbnailCache.ThumbnailListener()
                {
                  public void onThumbnailReady(int index, MultiWindowInfo info)
                  {
                    if (CardStackView.this.cardContainer.getChildCount() > index)
                      ((MultiWindowItemView)CardStackView.this.cardContainer.getChildAt(index)).setData(info);
                  } } );
              }
              }).start();
          }
          // The other cards animate only if applyCardOffset actually moved them.
          for (j = 1; j < i; j++) {
            card = (MultiWindowItemView)CardStackView.this.cardContainer.getChildAt(j);
            if (card.getTranslationX() != 0.0F)
              ViewPropertyAnimatorWrapper.animate(card).translationX(0.0F).setDuration(CardStackView.this.animDuration).setInterpolator(new DecelerateInterpolator()).start();
          }
        }
      });
    }

    /**
     * Close-button path: it records the card as active and slides it left past its title's right
     * edge plus 20 px, so the card leaves the visible area.
     */
    MultiWindowItemView.OnCloseListener cardListener = new MultiWindowItemView.OnCloseListener()
    {
      public void onClose(MultiWindowItemView card) {
        CardStackView.this.activeCard = card;
        CardStackView.this.slideOutCard(-CardStackView.this.activeCard.titleView.getRight() - 20);
      }
    };

    /**
     * Calls dismiss on the last card in the container; nothing happens when the container is
     * empty.
     */
    void dismissLastCard(int tabId) {
      int i = this.cardContainer.getChildCount();
      if (i > 0) {
        MultiWindowItemView lastCard = (MultiWindowItemView)this.cardContainer.getChildAt(i - 1);
        lastCard.dismiss();
      }
    }

    /**
     * Scrolls so the current window's card is reached: with a window count of 4 and cardSpacing
     * 200, scrollY becomes 600.
     */
    void scrollToCurrent() {
      int i = MultiWindowManager.getInstance().getWindowCount() - 1;
      scrollTo(0, i * this.cardSpacing);
    }

    /**
     * The gravity is recomputed for one window fewer before removal, so the remaining cards are
     * already placed for the new count. The neighbour is focused while the card is still a child.
     * The toolbar count is updated only while windows remain, and activeCard is cleared last so a
     * later touch does not act on a removed card.
     */
    void removeActiveCard() {
      if (MultiWindowManager.getInstance().getWindows().size() > 1) {
        updateLayoutGravity(MultiWindowManager.getInstance().getWindows().size() - 1);
      }
      if ((this.activeCard == null) || (this.activeCard.data == null)) return;
      focusPreviousCard(this.activeCard);
      this.cardContainer.removeView(this.activeCard);
      if (MultiWindowManager.getInstance().getWindows().size() > 1) {
        dismissLastCard(this.activeCard.data.tabId);
      }
      MultiWindowManager.getInstance().removeWindow(this.activeCard.data);
      if (MultiWindowManager.getInstance().getWindows().size() > 0) {
        MultiWindowManager.getInstance().getCardView().toolbar.updateWindowCount(MultiWindowManager.getInstance().getWindows().size(), true);
      }
      this.cardContainer.endViewTransition(this.activeCard);
      this.activeCard = null;
    }

    /**
     * ACTION_DOWN records downX only when no card is active. While the active card is dragging and
     * no switch is running, ACTION_MOVE moves the card by x - downX and fades it with distance
     * from the card's own downX. The close button fades 0.6 behind the card, so it is fully gone
     * once the card's alpha drops to 0.6.
     */
    public boolean dispatchTouchEvent(MotionEvent event)
    {
      float f = 0.0F;
      if ((this.activeCard == null) && (event.getAction() == 0)) {
        this.downX = event.getX();
      }

      if ((this.activeCard != null) && (!MultiWindowManager.getInstance().getCardView().isSwitching())) if (this.activeCard.dragging) {
        if (event.getAction() == 2) {
          addVelocitySample(event);
          int i = (int)(event.getX() - this.downX);
          float f1 = Math.abs(event.getX() - this.activeCard.downX);
          if (f1 < this.dismissDistance)
          {
            float f2 = this.dismissDistance - f1;
            // f stays 0 once the distance reaches dismissDistance, so the card is fully
            // transparent from there on.
            f = f2 / this.dismissDistance;
          }

          this.activeCard.setOffsetX(i);
          ViewAlphaHelper.setAlpha(this.activeCard, f);
          ViewAlphaHelper.setAlpha(this.activeCard.closeButton, f - 0.6F);
        } else if ((event.getAction() == 1) || (event.getAction() == 3)) {
          int j = 0;

          if (this.velocityTracker != null) {
            // Velocity is in pixels per second (units of 1000 ms). The tracker is recycled here,
            // so the next drag obtains a new one.
            this.velocityTracker.computeCurrentVelocity(1000);
            j = (int)this.velocityTracker.getXVelocity();
            this.velocityTracker.recycle();
            this.velocityTracker = null;
          }
          // Dismisses when the card was dragged at least half the screen, or flung faster than 450
          // px/s with the pointer inside the card. The sign of the thumbnail's translation picks
          // the exit side, and only a right-side exit reports the statistic.
          if ((Math.abs(this.activeCard.thumbnail.getTranslationX()) >= this.halfScreenWidth) || ((Math.abs(j) > 450) && (isPointInCard(this.activeCard, (int)event.getX(), (int)event.getY())))) {
            if (this.activeCard.thumbnail.getTranslationX() <= 0) {
              slideOutCard(-BrowserEngine.getInstance().getScreenWidth());
            } else {
              slideOutCard(BrowserEngine.getInstance().getScreenWidth());
              StatManager3.getInstance().reportBehaviorOnce("H125");
            }
          } else {
            this.activeCard.animateRestore();
          }
          // The release is consumed either way, so the ScrollView never sees the end of the card
          // drag.
          return true;
        }
      }return (this.activeCard != null) && (this.activeCard.dragging) ? true : super.dispatchTouchEvent(event);
    }

    // Slides all cards out; the animation durations grow with the distance from the current card.
    void restackCards() {
        // On the first child it takes the manager's current index, or the window count when that
        // index is -1, and resets the manager's index to -1. It then starts from 500 + max(count -
        // index, index) * offsetStep. Example: 5 cards, index 2, step 180 gives k = 3, a start of
        // 1040, and durations 860, 680, 500, 680, 860. Every card moves to half the screen width.
        int currentIndex = 0;
        int k;
        int j = 0;
        while (true) {
          final int count = this.cardContainer.getChildCount();
          if (j >= count) return;
          ViewPropertyAnimatorWrapper animator = ViewPropertyAnimatorWrapper.animate((MultiWindowItemView)this.cardContainer.getChildAt(j)).translationX((float) (BrowserEngine.getInstance().getScreenWidth() / 2));
          if (j == 0) {
            this.currentOffset = 500;

            if (MultiWindowManager.getInstance().getCurrentIndex() != -1) currentIndex = MultiWindowManager.getInstance().getCurrentIndex();
            else
              currentIndex = MultiWindowManager.getInstance().getWindowCount();

            MultiWindowManager.getInstance().setCurrentIndex(-1);

            k = this.cardContainer.getChildCount() - currentIndex;
            if (k <= currentIndex) k = currentIndex;

            this.currentOffset += k * this.offsetStep;
          }

          if (j <= currentIndex) {
            this.currentOffset -= this.offsetStep;

            animator.setDuration(this.currentOffset);
          } else {
            this.currentOffset += this.offsetStep;

            animator.setDuration(this.currentOffset);
          }
          animator.start();
          j++;
        }
    }

    /**
     * The 300 ms fade and the card slides start together. Only when the fade ends are the cards
     * cleared, activeCard reset and the panel hidden through hide2.
     */
    public void dismissAll()
    {
      ViewPropertyAnimatorWrapper.animate(MultiWindowManager.getInstance().getCardView()).setDuration(300L).alpha(0.0F).withEndAction(new Runnable()
      {
        public void run() {
          CardStackView.this.cardContainer.removeAllViews();
          CardStackView.this.activeCard = null;
          MultiWindowManager.getInstance().getCardView().clearAnimation();
          MultiWindowManager.getInstance().hide2();
        }
      }).start();
      restackCards();
    }

    /**
     * Reapplies the theme to each card in place; the cards stay in the container.
     */
    public void releaseCards() {
      for (int i = 0; i < this.cardContainer.getChildCount(); i++)
        ((MultiWindowItemView)this.cardContainer.getChildAt(i)).refreshTheme();
    }
    
    /**
     * ScrollView interception is attempted, but an IllegalArgumentException from it is treated as
     * not intercepting instead of being thrown.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = false;
        try {
        	ret = super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException e) {
        	ret = false;
        }
        return ret;
    }
    
    /**
     * Same guard for the ScrollView's own touch handling: the exception is swallowed and the event
     * is reported as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	boolean ret = false;
        try {
        	ret = super.onTouchEvent(ev);
        }
        catch (IllegalArgumentException e) {
        	ret = false;
        }
        return ret;
    }

  /**
   * Listens to the CHANGE_DISAPPEARING animator. When the remaining cards have closed the gap it
   * clears the switching flag, so drags are accepted again.
   */
  Animator.AnimatorListener hideAnimListener = new Animator.AnimatorListener()
  {
    public void onAnimationStart(Animator animation)
    {
    }

    public void onAnimationCancel(Animator animation)
    {
    }

    public void onAnimationEnd(Animator animation) {      
        MultiWindowManager.getInstance().getCardView().setSwitching(false);
    }
    public void onAnimationRepeat(Animator animation)
    {
    }
  };

}
