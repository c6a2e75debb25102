/*
 * A page-turning ViewFlipper: the top child slides along one axis while the child beneath trails
 * it by a fraction of the distance and is clipped to the strip the top child has uncovered. A
 * gesture passes from onInterceptTouchEvent through checkDragStart, which decides whether it
 * becomes a drag; onTouchEvent then moves both views, and on release settle starts a FlingScroller
 * animation that completes or reverts the flip. computeScroll advances that animation frame by
 * frame and reports progress to the StateCallback listeners; when the scroller stops it calls
 * finishFlip, which fixes visibility and translations and reports the final flipState. animateFlip
 * and flipNext start the same animation without touch, and dispatchDraw paints a fading mask over
 * the uncovered strip.
 */
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.tencent.mtt.browser.FeatureFlags;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.draw.FlingScroller;
import com.tencent.mtt.uifw2.base.ui.widget.NightMask;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollDispatch;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableViewGroup;
import com.tencent.mtt.uifw2.base.ui.widget.StateCallback;

import java.util.ArrayList;
import java.util.List;

public class PageFlipView extends ViewFlipper implements RotateScreenManager2.OrientationListener, ScrollDispatch.Scrollable {
   /**
    * Static, so every instance shares it: the default of 30 is replaced by the scaled system touch
    * slop whenever an instance is constructed.
    */
   private static int touchSlop = 30;
   /**
    * The topmost child (last index), the one that slides during a flip; previousView is the child
    * just below it.
    */
   View currentView;
   private Paint paint;
   private Rect maskRect;
   private Drawable maskDrawable;
   private VelocityTracker velocityTracker;
   private Drawable landMask;
   private Drawable topLandMask;
   private PageFlipView.ClipHelper clipHelper;
   View previousView;
   public PageFlipView.FlipOutListener flipListener;
   private FlingScroller scroller;
   private int edgeWidth = 0;
   private int downX = 0;
   private int downY = 0;
   /**
    * Flip progress from 0 to 100, taken from the offset over the view width or height; in reversed
    * or state-2 animations it is measured from the far edge instead.
    */
   private float percent = 0.0F;
   /**
    * Pixel displacement of the top view along the flip axis; during a drag only the active axis
    * keeps a nonzero value.
    */
   private int offsetX = 0;
   private int offsetY = 0;
   /**
    * Scroller position captured by beginDrag when the user grabs a running animation, added to the
    * finger travel so the page does not jump back to zero.
    */
   private int startOffset = 0;
   private boolean horizontal = true;
   private int viewHeight = BrowserEngine.getInstance().getScreenHeight();
   private int viewWidth = BrowserEngine.getInstance().getScreenWidth();
   private float shiftRatio = 0.35F;
   /**
    * Distance the lower view starts off-screen; it moves at shiftRatio of the top view's speed.
    * With width 1000 the shift is 350, so previousView sits at -350 when offsetX is 0 and at 0
    * when offsetX reaches 1000.
    */
   private int shift = (int)(this.viewWidth * this.shiftRatio);
   /**
    * Releases within this fraction of the smaller screen side are judged by isFlingEnough; longer
    * ones by isFlingRelease.
    */
   private float settleRatio = 0.5F;
   /**
    * A fling only counts when the drag has covered more than this fraction of the smaller screen
    * side.
    */
   private float flingRatio = 0.2F;
   private int minVelocity = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.s);
   private boolean dragging = false;
   private boolean firstMove = true;
   private boolean intercepting = false;
   private boolean canGoNext = false;
   private boolean reservedState = false;
   boolean enableDrag = true;
   /** The user's gesture setting: pages follow a horizontal swipe only while it is on. */
   public boolean flipConfig = true;
   boolean twoPageMode = true;
   private boolean skipNextIntercept = true;
   private boolean reservedMode = false;
   private boolean cardMode = true;
   private boolean silent = false;
   /**
    * Read from the browser settings in the constructor; when set, checkDragStart starts drags only
    * from a strip edgeWidth wide at the left or right edge.
    */
   public boolean edgeTrigger = false;
   public boolean reservedFlag = false;
   private boolean canFlipOut = false;
   private boolean firstEdge = true;
   private boolean reversed = false;
   public boolean enabled = true;
   /**
    * Receive onStart, onProgress, onStep and onFinish for every flip; the ClipHelper is registered
    * first, in initView.
    */
   List<StateCallback> listeners = new ArrayList<>();
   // -1: idle, 0: back to the previous view, 1: restore the current view, 2: forward to the next view
   int flipState = -1;
   private boolean moved = false;
   private boolean animating = false;
   private boolean touchEnabled = true;
   public boolean locked = false;
   private boolean instantFinish = false;
   private boolean showMask = false;
   public boolean drawLandMask = false;
   boolean dirty = true;
   public boolean flipping = false;
   /**
    * Message 1 puts the lower view back at translation 0 and hides it; message 3 reports flipState
    * to the listeners, switches the ViewFlipper page for states 0 and 2, and returns to idle;
    * message 4 closes the top activity through FunctionWindowManager.
    */
   Handler handler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         switch(message.what) {
         case 1:
            if(PageFlipView.this.previousView != null && PageFlipView.this.currentView != null) {
               ViewAlphaHelper.setTranslationX(PageFlipView.this.previousView, 0.0F);
               PageFlipView.this.previousView.setVisibility(8);
            }
            break;
         case 3:
            for(StateCallback listener : PageFlipView.this.listeners) {
               listener.onStep(PageFlipView.this.flipState);
            }

            switch(PageFlipView.this.flipState) {
            case 0:
               PageFlipView.this.showPreviousPage();
               break;
            case 1:
               // State 1 means the flip was abandoned, so the view beneath only needs to be reset
               // and hidden.
               PageFlipView.this.handler.sendEmptyMessage(1);
               break;
            case 2:
               PageFlipView.this.showNextPage();
               break;
            default:
               break;
            }

            // Idle is restored only after the listeners and the page switch have seen the final
            // state.
            PageFlipView.this.flipState = -1;
            break;
         case 4:
            FunctionWindowManager.getInstance().finishTopActivity();
            break;
         default:
            break;
         }
      }
   };
   /**
    * Set by onOverScroll once a scrollable child has reached its end; while set, checkDragStart
    * stops offering the gesture to children. Cleared on down, up and cancel.
    */
   private boolean cancelled = false;
   /**
    * True while computeScroll is advancing the scroller; settle, beginDrag and the programmatic
    * flips clear it before starting or stopping an animation.
    */
   boolean computing = false;
   int targetOffset = 0;
   private boolean ready = true;
   /**
    * True from the end of an animation until the posted Runnable runs; dispatchTouchEvent swallows
    * events during this window.
    */
   boolean finishPending = false;
   /**
    * With firstPage set, checkDragStart ignores the first two qualifying moves of each gesture:
    * the first sets secondPage, the second raises pageCount to 1.
    */
   boolean firstPage = false;
   boolean secondPage = false;
   int pageCount = 0;
   /**
    * While true, checkDragStart refuses to start a drag. onInterceptTouchEvent clears it on each
    * ACTION_DOWN, and dispatchTouchEvent sets it again once secondPage is set and a non-down event
    * has been handled.
    */
   boolean interceptAllowed = true;
   boolean animatingMove = false;
   private boolean maskDrawn = false;
   private Context context;
   private int duration;

   public PageFlipView(Context context) {
      super(context);
      this.initView(context);
      this.context = context;
      // Each flip animation lasts 500 ms, unless the debug flags are on, in which case
      // Integer.MAX_VALUE makes it effectively endless.
      this.duration = FeatureFlags.featureDebug && FlingScroller.debugMode && this.touchEnabled
            ? Integer.MAX_VALUE : 500;
      this.edgeWidth = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.ae_);
      // Overwrites the shared static default with the device's scaled touch slop.
      touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
      this.edgeTrigger = BrowserEngine.getInstance().getSettings().isEdgeFlipEnabled();
   }

   private void initView(Context context) {
      this.scroller = new FlingScroller(context);
      this.paint = new Paint();
      this.clipHelper = new PageFlipView.ClipHelper();
      // Registering the clip helper as a listener lets it follow each onProgress and detach itself
      // on onStep.
      this.addListener(this.clipHelper);
      this.loadMaskDrawables();

      // If the drawable fails to load, maskDrawable stays null and dispatchDraw skips the mask.
      try {
         this.maskDrawable = context.getResources().getDrawable(com.tencent.mtt.R.drawable.viewflipper_mask);
      } catch (Exception e) {
      }

      this.paint.setStyle(Paint.Style.FILL);
      this.maskRect = new Rect();
   }

   /**
    * Decides from the signed travel since ACTION_DOWN whether a drag begins, sets dragging, and
    * returns whether the parent should intercept. Only a rightward move (or a downward one on the
    * vertical axis) of at least touchSlop passes, so dx = -50 never starts a drag. Among the
    * branches that pass the slop and gesture checks, edge mode, intercept mode, the skip flag, the
    * child count and a scrollable child each get a chance to veto.
    */
   private boolean checkDragStart(int dx, int dy) {
      boolean result = false;
      if(!this.enableDrag || !this.flipConfig) {
         this.dragging = false;
      } else if(this.enabled) {
         // A horizontal drag needs dx of at least three times |dy|: with dx 40 and dy 10 it passes
         // (40 >= 30), but with dx 20 and dy 10 it does not (20 < 30). An active animation or
         // move, or a set interceptAllowed, also blocks the drag.
         if(this.horizontal && dx < Math.abs(dy) * 3 || this.moved || this.animating || this.interceptAllowed) {
            this.dragging = false;
         } else {
            if(this.horizontal) {
               if(dx < touchSlop) {
                  this.dragging = false;
                  return result;
               }
            } else if(dy < touchSlop) {
               this.dragging = false;
               return result;
            }

            // firstPage holds the drag back for the first two qualifying moves; these two branches
            // return false without touching dragging.
            if(this.firstPage && !this.secondPage) {
               this.pageCount = 0;
               this.secondPage = true;
            } else if(this.firstPage && this.secondPage && this.pageCount < 1) {
               ++this.pageCount;
            } else if(this.edgeTrigger) {
               if(this.downX < this.edgeWidth) {
                  if(this.intercepting) {
                     result = this.tryFlipWithFlag();
                  } else if(!this.cardMode && this.isSingleChild()) {
                     this.dragging = false;
                  } else {
                     this.dragging = true;
                     result = true;
                  }
               } else if(this.downX > this.viewWidth - this.edgeWidth) {
                  // canFlipOut is asked only once per flip; finishFlip and resetState set
                  // firstEdge again.
                  if(this.flipListener != null && this.firstEdge) {
                     this.firstEdge = false;
                     this.canFlipOut = this.flipListener.canFlipOut();
                  }

                  if(this.intercepting) {
                     result = this.tryFlipWithFlag();
                  } else if(this.canFlipOut) {
                     this.reversed = true;
                     this.dragging = true;
                     result = true;
                  } else {
                     this.dragging = false;
                  }
               } else {
                  this.dragging = false;
               }
            } else if(!this.cardMode && this.isSingleChild()) {
               this.dragging = false;
            } else if(this.intercepting) {
               result = this.tryFlipWithFlag();
            } else if(this.skipNextIntercept) {
               this.skipNextIntercept = false;
               this.dragging = false;
            } else if(this.getChildCount() == 2 && !this.twoPageMode) {
               this.dragging = false;
            } else {
               // let a scrollable child consume the gesture first
               if(this.horizontal) {
                  // When cancelled is set, a child has already hit its scroll boundary, so this
                  // check is skipped and the flip takes over.
                  if(!this.cancelled && ScrollDispatch.dispatchScroll(this, false, false, dx, this.downX + dx, this.downY + dy)) {
                     this.dragging = false;
                     return result;
                  }
               } else if(!this.cancelled && ScrollDispatch.dispatchScroll(this, false, true, dy, this.downX + dx, this.downY + dy)) {
                  this.dragging = false;
                  return result;
               }

               this.dragging = true;
               result = true;
            }
         }
      }

      return result;
   }

   /**
    * Velocity is in pixels per second. A forward flip needs travel above flingRatio of the smaller
    * side and a velocity above minVelocity; a reversed flip needs the velocity below -minVelocity.
    * With a smaller side of 1080, the travel must exceed 216 px.
    */
   private boolean isFlingEnough(int distance) {
      VelocityTracker tracker = this.velocityTracker;
      tracker.computeCurrentVelocity(1000);
      int velocity = (int)(this.horizontal ? tracker.getXVelocity() : tracker.getYVelocity());
      int minSize = Math.min(this.viewWidth, this.viewHeight);
      if(this.reversed) {
         if(distance > minSize * this.flingRatio && velocity < -this.minVelocity) {
            return true;
         }
      } else if(distance > minSize * this.flingRatio && velocity > this.minVelocity) {
         return true;
      }

      return false;
   }

   /**
    * Chooses the end of a released drag. Travel of zero or less restores the pages at once and
    * reports step 1. Short travel completes the flip only on a fast enough fling, and otherwise
    * reverts. Long travel reverts only on a fling back, and otherwise completes. Scroller
    * coordinates are negative offsets that computeScroll turns into absolute values. For example,
    * with width 1000 and distance 300, a revert runs from -300 to 0 and a completion from -300 to
    * -1000.
    */
   private void settle(int distance) {
      int size;
      if(this.horizontal) {
         size = this.viewWidth;
      } else {
         size = this.viewHeight;
      }

      this.computing = false;
      // flipping tells computeScroll to run finishFlip once the scroller stops.
      this.flipping = true;
      if(distance <= 0) {
         // The move handler leaves flipState at 1, so the reset uses that state's layout.
         this.resetViewVisibility();
         for(StateCallback listener : this.listeners) {
            listener.onStep(1);
         }
      } else if(distance <= (int)(this.settleRatio * Math.min(this.viewWidth, this.viewHeight))) {
         this.targetOffset = distance;
         if(this.isFlingEnough(distance)) {
            this.animatingMove = true;
            for(StateCallback listener : this.listeners) {
               listener.onStart(0);
            }

            // State 0 means the top view leaves and the view beneath stays; a reversed flip
            // instead completes as state 2, with the scroller running to 0.
            this.flipState = 0;
            if(this.reversed) {
               this.flipState = 2;
               if(this.horizontal) {
                  // Reversed flips start at -(size - distance) and run to 0; because percent is
                  // measured from the far edge, progress climbs to 100.
                  this.scroller.startScroll(-(size - distance), 0, size - distance, 0, this.duration);
               } else {
                  this.scroller.startScroll(0, -(size - distance), 0, size - distance, this.duration);
               }
            } else if(this.horizontal) {
               this.scroller.startScroll(-distance, 0, -(size - distance), 0, this.duration);
            } else {
               this.scroller.startScroll(0, -distance, 0, -(size - distance), this.duration);
            }

            this.invalidate();
         } else {
            for(StateCallback listener : this.listeners) {
               listener.onStart(1);
            }

            this.flipState = 1;
            if(this.reversed) {
               if(this.horizontal) {
                  this.scroller.startScroll(-(size - distance), 0, -distance, 0, this.duration);
               } else {
                  this.scroller.startScroll(0, -(size - distance), 0, -distance, this.duration);
               }
            } else if(this.horizontal) {
               this.scroller.startScroll(-distance, 0, distance, 0, this.duration);
            } else {
               this.scroller.startScroll(0, -distance, 0, distance, this.duration);
            }

            this.invalidate();
         }
      } else {
         this.targetOffset = distance;
         // Past the settle ratio, only a fling against the flip direction reverts it.
         if(this.isFlingRelease()) {
            this.animatingMove = true;
            for(StateCallback listener : this.listeners) {
               listener.onStart(1);
            }

            this.flipState = 1;
            if(this.reversed) {
               if(this.horizontal) {
                  this.scroller.startScroll(-(size - distance), 0, -distance, 0, this.duration);
               } else {
                  this.scroller.startScroll(0, -(size - distance), 0, -distance, this.duration);
               }
            } else if(this.horizontal) {
               this.scroller.startScroll(-distance, 0, distance, 0, this.duration);
            } else {
               this.scroller.startScroll(0, -distance, 0, distance, this.duration);
            }

            this.invalidate();
         } else {
            for(StateCallback listener : this.listeners) {
               listener.onStart(0);
            }

            this.flipState = 0;
            if(this.reversed) {
               this.flipState = 2;
               if(this.horizontal) {
                  this.scroller.startScroll(-(size - distance), 0, size - distance, 0, this.duration);
               } else {
                  this.scroller.startScroll(0, -(size - distance), 0, size - distance, this.duration);
               }
            } else if(this.horizontal) {
               this.scroller.startScroll(-distance, 0, -(size - distance), 0, this.duration);
            } else {
               this.scroller.startScroll(0, -distance, 0, -(size - distance), this.duration);
            }

            this.invalidate();
         }
      }

      // The tracker is recycled after each release; onTouchEvent obtains a new one on the next
      // event.
      if(this.velocityTracker != null) {
         this.velocityTracker.recycle();
         this.velocityTracker = null;
      }
   }

   /**
    * Lets the user catch a running animation: stops the scroller, records its position as
    * startOffset and pins the top view there, so the drag continues from that spot. Returns false
    * when there are fewer than two children.
    */
   private boolean beginDrag() {
      boolean result = false;
      if(this.prepareViews()) {
         this.dragging = true;
         this.scroller.forceFinished(true);
         this.computing = false;
         this.animatingMove = false;
         this.startOffset = Math.abs(this.horizontal ? this.scroller.getCurrX() : this.scroller.getCurrY());
         if(this.horizontal) {
            ViewAlphaHelper.setTranslationX(this.currentView, this.scroller.getCurrX());
         } else {
            ViewAlphaHelper.setTranslationY(this.currentView, this.scroller.getCurrY());
         }
         result = true;
      }

      return result;
   }

   /**
    * Takes the top two children and makes both visible; fails when there are fewer than two, since
    * ViewGroup.getChildAt returns null for an out-of-range index.
    */
   private boolean prepareViews() {
      boolean result = false;
      this.currentView = this.getChildAt(this.getChildCount() - 1);
      this.previousView = this.getChildAt(this.getChildCount() - 2);
      if(this.currentView != null && this.previousView != null) {
         this.currentView.setVisibility(0);
         this.previousView.setVisibility(0);
         result = true;
      }

      return result;
   }

   /**
    * In intercept mode a drag starts only when setCanGoNext has allowed it.
    */
   private boolean tryFlipWithFlag() {
      boolean result = true;
      if(this.canGoNext) {
         this.dragging = true;
      } else {
         this.dragging = false;
         result = false;
      }

      return result;
   }

   /**
    * Runs when an animation ends, or directly for a non-animated flip. After a backward flip
    * (state 0), the references move one level down the stack. Listeners then get onStep with the
    * final state, which detaches the clip helper. Next, the state and per-flip edge flags are
    * reset, and the orientation lock taken at drag or animation start is released unless silent.
    */
   private void finishFlip() {
      this.resetViewVisibility();
      switch(this.flipState) {
      case 0:
         this.currentView = this.getChildAt(this.getChildCount() - 2);
         this.previousView = this.getChildAt(this.getChildCount() - 3);
         break;
      default:
         break;
      }

      for(StateCallback listener : this.listeners) {
         listener.onStep(this.flipState);
      }

      this.flipState = -1;
      this.reversed = false;
      this.maskDrawn = false;
      this.firstEdge = true;
      this.canFlipOut = false;
      if(!this.silent) {
         BrowserEngine.getInstance().getSettingManager().unlockOrientation(null, 5, 2);
      }
   }

   /**
    * Applies the final layout for flipState. Not reversed: state 0 shows the lower view at
    * translation 0 and hides the top view; states 1 and 2 hide the lower view and show the top
    * view, both back at 0. Reversed: state 2 shows the top view, while 0 and 1 show the lower one.
    * State -1 leaves both untouched.
    */
   private void resetViewVisibility() {
      if(this.reversed) {
         if(this.previousView != null && this.currentView != null) {
            if(this.flipState == 2) {
               this.previousView.setVisibility(8);
               if(this.horizontal) {
                  ViewAlphaHelper.setTranslationX(this.previousView, 0.0F);
               } else {
                  ViewAlphaHelper.setTranslationY(this.previousView, 0.0F);
               }

               this.currentView.setVisibility(0);
               if(this.horizontal) {
                  ViewAlphaHelper.setTranslationX(this.currentView, 0.0F);
               } else {
                  ViewAlphaHelper.setTranslationY(this.currentView, 0.0F);
               }
            } else if(this.flipState == 0 || this.flipState == 1) {
               if(this.horizontal) {
                  ViewAlphaHelper.setTranslationX(this.previousView, 0.0F);
               } else {
                  ViewAlphaHelper.setTranslationY(this.previousView, 0.0F);
               }

               this.previousView.setVisibility(0);
               this.currentView.setVisibility(8);
            }
         }
      } else if(this.previousView != null && this.currentView != null) {
         if(this.flipState != 2 && this.flipState != 1) {
            if(this.flipState == 0) {
               if(this.horizontal) {
                  ViewAlphaHelper.setTranslationX(this.previousView, 0.0F);
               } else {
                  ViewAlphaHelper.setTranslationY(this.previousView, 0.0F);
               }

               this.previousView.setVisibility(0);
               this.currentView.setVisibility(8);
            }
         } else {
            this.previousView.setVisibility(8);
            if(this.horizontal) {
               ViewAlphaHelper.setTranslationX(this.previousView, 0.0F);
            } else {
               ViewAlphaHelper.setTranslationY(this.previousView, 0.0F);
            }

            this.currentView.setVisibility(0);
            if(this.horizontal) {
               ViewAlphaHelper.setTranslationX(this.currentView, 0.0F);
            } else {
               ViewAlphaHelper.setTranslationY(this.currentView, 0.0F);
            }
         }
      }
   }

   /**
    * Detects a release moving back against the flip: above 20 px/s for reversed flips, below -20
    * px/s otherwise; a positive result makes settle revert.
    */
   private boolean isFlingRelease() {
      VelocityTracker tracker = this.velocityTracker;
      tracker.computeCurrentVelocity(1000);
      int velocity = (int)(this.horizontal ? tracker.getXVelocity() : tracker.getYVelocity());
      if(this.reversed) {
         if(velocity > 20) {
            return true;
         }
      } else if(velocity < -20) {
         return true;
      }

      return false;
   }

   /**
    * If the view beneath is a ViewGroup whose first child is an ImageView, shrinks that image by
    * an inset that falls linearly from 20 px at 0% to 0 at 100%. At percent 50 the inset is 10, so
    * a 500 px wide image scales to (500-20)/500 = 0.96. A zero-sized image is skipped to avoid
    * dividing by zero.
    */
   private void scaleChildImage() {
      if(this.previousView != null && this.previousView instanceof ViewGroup) {
         View child = ((ViewGroup)this.previousView).getChildAt(0);
         if(child instanceof ImageView) {
            // maskDrawn suppresses the landscape masks in dispatchDraw until finishFlip or
            // resetState clears it.
            this.maskDrawn = true;
            float inset = 20.0F * (100.0F - this.percent) / 100.0F;
            int width = child.getWidth();
            int height = child.getHeight();
            if(width * height != 0) {
               float scaleX = Math.min((width - 2.0F * inset) / width, 1.0F);
               float scaleY = Math.min((height - inset * 2.0F) / height, 1.0F);
               ViewAlphaHelper.setScaleX(child, scaleX);
               ViewAlphaHelper.setScaleY(child, scaleY);
               this.invalidate();
            }
         }
      }
   }

   private boolean isSingleChild() {
      return this.getChildCount() == 1;
   }

   /**
    * The landscape masks are loaded only when the engine is in landscape; otherwise both stay null
    * and dispatchDraw skips them.
    */
   private void loadMaskDrawables() {
      this.landMask = null;
      this.topLandMask = null;
      if(BrowserEngine.getInstance().isLandscape()) {
         this.landMask = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_home_mask_normal_land);
         this.topLandMask = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_home_mask_normal_top_land);
      }
   }

   public void resetEdgeWidthLarge() {
      this.edgeWidth = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.aea);
   }

   /**
    * shift is derived from the width, so it must be recomputed whenever the width changes.
    */
   public void setFlipWidth(int width) {
      this.viewWidth = width;
      this.shift = (int)(this.viewWidth * this.shiftRatio);
      this.edgeWidth = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.ae_);
   }

   /**
    * Registered in onAttachedToWindow; reloads the masks and takes the new width and height after
    * a rotation.
    */
   @Override
   public void onOrientationChanged(Activity activity, int orientation) {
      this.loadMaskDrawables();
      this.setFlipWidth(BrowserEngine.getInstance().getWidth2());
      this.viewHeight = BrowserEngine.getInstance().getScreenHeight();
   }

   public void addListener(StateCallback listener) {
      this.listeners.add(listener);
   }

   /**
    * Ignored during a drag or animation, because the offsets and scroller in progress belong to
    * one axis.
    */
   public void setHorizontal(boolean horizontal) {
      if(!this.flipping && !this.dragging) {
         this.horizontal = horizontal;
      }
   }

   /**
    * A child at its left edge still pushing left, or at its right edge pushing right, with no
    * vertical delta, sets cancelled so checkDragStart stops offering the gesture to children.
    */
   public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
      if((scrollX == 0 && deltaX < 0 || scrollX == scrollRangeX && deltaX > 0) && deltaY == 0) {
         this.cancelled = true;
      }

      return true;
   }

   public void resetEdgeWidth() {
      this.edgeWidth = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.ae_);
   }

   /**
    * The mode argument is not used; only the orientation decides which masks load.
    */
   public void reloadMasks(int mode) {
      this.loadMaskDrawables();
   }

   public void setIntercepting(boolean intercepting) {
      this.intercepting = intercepting;
   }

   /**
    * Drops the topmost child without requesting a layout, unless it is the only child.
    */
   public void removeExtraViews() {
      if(this.getChildCount() != 1) {
         super.removeViewsInLayout(this.getChildCount() - 1, 1);
      }
   }

   public void setCanGoNext(boolean canGoNext) {
      this.canGoNext = canGoNext;
   }

   /**
    * This view never reports forward scroll, and it reports backward scroll whenever it does not
    * hold exactly one child.
    */
   @Override
   public boolean canScrollForward(int direction) {
      return false;
   }

   /**
    * On each frame of a running animation it turns the scroller position into offsets and percent
    * and moves the top view. It then shifts the view beneath, or in two-child card mode scales its
    * image, reports progress to the listeners, and invalidates itself and its parent. When the
    * scroller stops after a flip and no drag is active, it finishes the flip once.
    */
   @Override
   public void computeScroll() {
      System.currentTimeMillis();
      if(this.scroller.computeScrollOffset()) {
         if(this.horizontal) {
            int abs = Math.abs(this.scroller.getCurrX());
            this.offsetX = abs;
            // With width 1000 and currX -250, offsetX is 250 and percent 25; in state 2 or a
            // reversed flip, percent is 75.
            this.percent = Math.abs(abs * 100.0F / this.viewWidth);
            if(this.flipState == 2 || this.reversed) {
               this.percent = Math.abs(((float)this.viewWidth - abs) * 100.0F / this.viewWidth);
            }
         } else {
            int abs = Math.abs(this.scroller.getCurrY());
            this.offsetY = abs;
            this.percent = Math.abs(abs * 100.0F / this.viewHeight);
            if(this.flipState == 2 || this.reversed) {
               this.percent = Math.abs(((float)this.viewHeight - abs) * 100.0F / this.viewHeight);
            }
         }

         if(this.currentView != null) {
            if(this.horizontal) {
               ViewAlphaHelper.setTranslationX(this.currentView, this.offsetX);
            } else {
               ViewAlphaHelper.setTranslationY(this.currentView, this.offsetY);
            }
         }

         if(this.cardMode) {
            // With exactly two children in card mode, the references are re-read from indices 0
            // and 1 and the lower image is scaled instead of shifted.
            if(this.getChildCount() == 2) {
               this.previousView = this.getChildAt(0);
               this.currentView = this.getChildAt(1);
               this.scaleChildImage();
            } else if(this.previousView != null) {
               if(this.horizontal) {
                  ViewAlphaHelper.setTranslationX(this.previousView, -(int)(this.shift - this.offsetX * this.shiftRatio));
               } else {
                  ViewAlphaHelper.setTranslationY(this.previousView, -(int)((int)(this.viewHeight * this.shiftRatio) - this.offsetY * this.shiftRatio));
               }
            }
         } else if(this.previousView != null) {
            if(this.horizontal) {
               ViewAlphaHelper.setTranslationX(this.previousView, -(int)(this.shift - this.offsetX * this.shiftRatio));
            } else {
               ViewAlphaHelper.setTranslationY(this.previousView, -(int)((int)(this.viewHeight * this.shiftRatio) - this.offsetY * this.shiftRatio));
            }
         }

         for(StateCallback listener : this.listeners) {
            listener.onProgress(this.percent, this.flipState);
         }

         this.computing = true;
         this.invalidate();
         if(this.getParent() instanceof View) {
            ((View)this.getParent()).invalidate();
         }
      } else {
         this.computing = false;
         this.animatingMove = false;
         // finishPending keeps finishFlip from running again on the frames before the posted
         // Runnable clears the flags.
         if(!this.dragging && this.flipping && !this.finishPending) {
            this.offsetX = 0;
            this.offsetY = 0;
            this.finishFlip();
            if(this.instantFinish) {
               this.flipping = false;
               this.finishPending = false;
            } else {
               this.finishPending = true;
               // flipping and finishPending are cleared on a later turn of the main loop, so
               // dispatchTouchEvent keeps swallowing events until then.
               this.post(new Runnable() {
                  @Override
                  public void run() {
                     PageFlipView.this.flipping = false;
                     PageFlipView.this.finishPending = false;
                  }
               });
            }
         }
      }
   }

   public void showPreviousPage() {
      super.showPrevious();
   }

   public void setSilent(boolean silent) {
      this.silent = silent;
   }

   @Override
   public boolean canScrollBackward(int direction) {
      return !this.isSingleChild();
   }

   /**
    * After the children draw, a mask is painted over the strip from 0 to the offset, the part of
    * the lower view left uncovered, at an alpha of up to 128. In a forward back-flip it fades as
    * the page leaves: at percent 25 the alpha is 96. In state 2 or a reversed flip it grows with
    * percent. In idle state nothing is drawn.
    */
   @Override
   protected void dispatchDraw(Canvas canvas) {
      super.dispatchDraw(canvas);
      if(this.maskDrawable != null && (!DeviceUtils2.isLiteMode() || this.getChildCount() != 2)) {
         if(this.flipState != 0 && this.flipState != 1 || this.reversed) {
            if(this.flipState == 2 || this.reversed) {
               this.maskDrawable.setAlpha((int)(this.percent * 128.0F / 100.0F));
               if(this.horizontal) {
                  this.maskDrawable.setBounds(0, 0, this.offsetX, this.getHeight());
               } else {
                  this.maskDrawable.setBounds(0, 0, this.getWidth(), this.offsetY);
               }

               this.maskDrawable.draw(canvas);
            }
         } else {
            // With two children and twoPageMode off, the pages do not move, so no flip mask is
            // drawn.
            if(this.getChildCount() == 2 && !this.twoPageMode) {
               return;
            }

            this.maskDrawable.setAlpha((int)((100.0F - this.percent) * 128.0F / 100.0F));
            if(this.horizontal) {
               this.maskDrawable.setBounds(0, 0, this.offsetX, this.getHeight());
            } else {
               this.maskDrawable.setBounds(0, 0, this.getWidth(), this.offsetY);
            }

            this.maskDrawable.draw(canvas);
         }
      }

      // The landscape masks are translated by scrollX so they stay fixed on screen; they are left
      // out once scaleChildImage has run in this flip.
      if(this.landMask != null && !this.maskDrawn && this.showMask && this.drawLandMask) {
         int scrollX = this.getScrollX();
         canvas.save();
         canvas.translate(scrollX, 0.0F);
         this.landMask.setBounds(0, this.getHeight() - this.landMask.getIntrinsicHeight(), this.getWidth(), this.getHeight());
         this.landMask.draw(canvas);
         canvas.restore();
      }

      if(this.topLandMask != null && !this.maskDrawn && this.showMask) {
         int scrollX = this.getScrollX();
         canvas.save();
         canvas.translate(scrollX, 0.0F);
         this.topLandMask.setBounds(0, 0, this.getWidth(), this.topLandMask.getIntrinsicHeight());
         this.topLandMask.draw(canvas);
         canvas.restore();
      }
   }

   /**
    * While finishPending is set, events are consumed without reaching children. After secondPage
    * is set, any handled non-down event raises interceptAllowed, which blocks drags for the rest
    * of the gesture.
    */
   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      boolean handled = true;
      if(!this.finishPending) {
         handled = super.dispatchTouchEvent(event);
         if(handled && event.getAction() != 0 && this.secondPage) {
            this.interceptAllowed = true;
         }
      }

      return handled;
   }

   @Override
   public void draw(Canvas canvas) {
      super.draw(canvas);
   }

   public void showNextPage() {
      super.showNext();
   }

   public void setCardMode(boolean cardMode) {
      this.cardMode = cardMode;
   }

   /**
    * Re-reads the top two children and clears the per-flip flags as finishFlip does, but without
    * changing visibility or notifying listeners.
    */
   public void resetState() {
      this.currentView = this.getChildAt(this.getChildCount() - 1);
      if(super.getChildCount() > 1) {
         this.previousView = super.getChildAt(this.getChildCount() - 2);
      }

      this.flipState = -1;
      this.reversed = false;
      this.maskDrawn = false;
      this.firstEdge = true;
      this.canFlipOut = false;
      if(!this.silent) {
         BrowserEngine.getInstance().getSettingManager().unlockOrientation(null, 5, 2);
      }
   }

   /**
    * Animated back-flip: the top view slides from 0 to the full width as state 0, with the
    * orientation locked unless silent. The non-animated path jumps straight to finishFlip. With
    * exactly one child nothing happens.
    */
   public void animateFlip(boolean animated) {
      if(this.getChildCount() - 1 != 0) {
         if(animated) {
            this.flipping = true;
            for(StateCallback listener : this.listeners) {
               listener.onStart(0);
            }

            this.currentView = this.getChildAt(this.getChildCount() - 1);
            this.previousView = this.getChildAt(this.getChildCount() - 2);
            // The clip helper restricts the lower view to the area the top view has uncovered.
            this.clipHelper.setView(this.previousView);
            if(this.previousView != null && this.currentView != null) {
               this.previousView.setVisibility(0);
               this.currentView.setVisibility(0);
               this.flipState = 0;
               if(!this.silent) {
                  BrowserEngine.getInstance().getSettingManager().lockOrientation(null, 5, 2);
               }

               this.computing = false;
               this.animatingMove = false;
               this.targetOffset = 0;
               if(this.horizontal) {
                  // The scroller runs from 0 to -width; computeScroll turns this into an offset
                  // growing from 0 to the full width.
                  this.scroller.startScroll(0, 0, -this.viewWidth, 0, this.duration);
               } else {
                  this.scroller.startScroll(0, 0, 0, -this.viewHeight, this.duration);
               }

               this.invalidate();
            }
         } else {
            this.flipState = 0;
            if(this.getChildCount() >= 2) {
               this.previousView = this.getChildAt(this.getChildCount() - 2);
               this.currentView = super.getChildAt(this.getChildCount() - 1);
               if(this.previousView != null) {
                  this.previousView.setVisibility(0);
                  this.previousView.invalidate();
                  this.finishFlip();
               }
            }
         }
      }
   }

   public void setEnableDrag(boolean enableDrag) {
      this.enableDrag = enableDrag;
   }

   @Override
   public View getCurrentView() {
      return this.currentView;
   }

   /**
    * Forward flip: the top view slides in from a full offset back to 0 as state 2. Without
    * animation, finishFlip applies state 2 at once, showing the top view and hiding the one below.
    */
   public void flipNext(boolean animated) {
      if(animated) {
         this.flipping = true;
         for(StateCallback listener : this.listeners) {
            listener.onStart(2);
         }

         this.previousView = this.getChildAt(this.getChildCount() - 2);
         this.currentView = this.getChildAt(this.getChildCount() - 1);
         if(this.currentView != null && this.previousView != null) {
            this.clipHelper.setView(this.previousView);
            this.previousView.setVisibility(0);
            this.currentView.setVisibility(0);
            this.flipState = 2;
            if(!this.silent) {
               BrowserEngine.getInstance().getSettingManager().lockOrientation(null, 5, 2);
            }

            this.computing = false;
            this.animatingMove = false;
            // The animation starts fully displaced, so the recorded target is the whole width.
            this.targetOffset = this.viewWidth;
            if(this.horizontal) {
               this.scroller.startScroll(-this.viewWidth, 0, this.viewWidth, 0, this.duration);
            } else {
               this.scroller.startScroll(0, -this.viewHeight, 0, this.viewHeight, this.duration);
            }

            this.invalidate();
         }
      } else {
         this.flipState = 2;
         this.currentView = this.getChildAt(this.getChildCount() - 1);
         if(this.currentView != null) {
            this.currentView.setVisibility(0);
            if(super.getChildCount() > 1) {
               this.previousView = super.getChildAt(this.getChildCount() - 2);
            }

            this.finishFlip();
         }
      }
   }

   public void setShowMask(boolean showMask) {
      this.showMask = showMask;
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      BrowserEngine.getInstance().getSettingManager().addOrientationListener(this);
   }

   /**
    * The orientation listener is removed before detaching; an IllegalArgumentException from the
    * superclass is met by stopping the auto-flip, and other exceptions are dropped.
    */
   @Override
   protected void onDetachedFromWindow() {
      BrowserEngine.getInstance().getSettingManager().removeOrientationListener(this);

      try {
         super.onDetachedFromWindow();
      } catch (IllegalArgumentException e) {
         this.stopFlipping();
      } catch (Exception e) {
      }
   }

   /**
    * Action codes are the MotionEvent constants: 0 down, 1 up, 2 move, 3 cancel. Down resets the
    * per-gesture flags and records the touch point; it intercepts at once when an animation is
    * running and drag is enabled, so the user can catch the page. Move is decided by
    * checkDragStart. Up and cancel intercept only if a drag is active, and up also sets
    * skipNextIntercept.
    */
   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      boolean intercept = true;
      switch(event.getAction()) {
      case 0:
         this.secondPage = false;
         this.cancelled = false;
         this.interceptAllowed = false;
         this.downX = (int)event.getX();
         this.downY = (int)event.getY();
         if(this.flipping && this.enableDrag) {
            return intercept;
         }
         break;
      case 1:
         if(this.dragging) {
            this.skipNextIntercept = true;
            return intercept;
         }
         break;
      case 2:
         return this.checkDragStart((int)event.getX() - this.downX, (int)event.getY() - this.downY);
      case 3:
         this.cancelled = false;
         if(this.dragging) {
            return intercept;
         }
         break;
      default:
         break;
      }

      return false;
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   /**
    * Every event feeds the velocity tracker. On down, edge mode refuses the gesture during an
    * animation; otherwise a running animation under 90% that is not a forward flip is caught by
    * beginDrag. Move drags the pages; up and cancel compute the release distance and hand it to
    * settle.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean handled = true;
      if(this.velocityTracker == null) {
         this.velocityTracker = VelocityTracker.obtain();
      }

      this.velocityTracker.addMovement(event);
      switch(event.getAction()) {
      case 0:
         this.cancelled = false;
         if(this.edgeTrigger) {
            if(this.flipping) {
               handled = false;
            }
            break;
         }

         if(this.flipping && (int)this.percent < 90 && this.flipState != 2) {
            handled = this.beginDrag();
         }
         break;
      case 1:
      case 3: {
         this.cancelled = false;
         int distance;
         if(this.horizontal) {
            // Travel minus touchSlop plus any grabbed offset: down at x 100, up at 500,
            // startOffset 0 and slop 24 give 376. Reversed flips measure the distance from the far
            // edge instead; the result is capped at the view size.
            distance = (int)event.getX() - this.downX + this.startOffset - touchSlop;
            if(this.reversed) {
               if(this.startOffset == 0) {
                  distance = Math.abs((int)event.getX() - this.downX);
               } else {
                  distance = Math.abs(-((int)event.getX() - this.downX) + (this.viewWidth - this.startOffset));
               }
            }

            if(distance > this.viewWidth) {
               distance = this.viewWidth;
            }
         } else {
            distance = (int)event.getY() - this.downY + this.startOffset - touchSlop;
            if(this.reversed) {
               if(this.startOffset == 0) {
                  distance = Math.abs((int)event.getY() - this.downY);
               } else {
                  distance = Math.abs(-((int)event.getY() - this.downY) + (this.viewHeight - this.startOffset));
               }
            }

            if(distance > this.viewHeight) {
               distance = this.viewHeight;
            }
         }

         // startOffset belongs to a single gesture and must not carry over to the next one.
         this.startOffset = 0;
         this.firstMove = true;
         if(this.dragging) {
            if(!this.prepareViews()) {
               handled = false;
               break;
            }

            // With two children and twoPageMode off, the drag just ends, without a settle
            // animation.
            if(this.getChildCount() == 2 && !this.twoPageMode) {
               this.dragging = false;
               break;
            }

            this.dragging = false;
            this.settle(distance);
         }
         break;
      }
      case 2: {
         int dx = (int)event.getX() - this.downX;
         int dy = (int)event.getY() - this.downY;
         // A move that arrives here before any drag or animation must still pass checkDragStart; a
         // forward flip in progress bypasses the check.
         if((!this.dragging & !this.flipping) && this.flipState != 2 && !this.checkDragStart(dx, dy)) {
            handled = false;
            break;
         }

         // A drag is recognised only after touchSlop of travel, so subtracting it starts the page
         // near 0 instead of jumping forward.
         this.offsetX = this.startOffset + dx - touchSlop;
         this.offsetY = this.startOffset + dy - touchSlop;
         if(this.reversed) {
            if(this.startOffset == 0) {
               this.offsetX = Math.abs(dx);
               this.offsetY = Math.abs(dy);
            } else {
               this.offsetX = Math.abs(-dx + (this.viewWidth - this.startOffset));
               this.offsetY = Math.abs(-dy + (this.viewHeight - this.startOffset));
            }
         }

         if(this.offsetX < 0 || !this.horizontal) {
            this.offsetX = 0;
         }

         if(this.offsetY < 0 || this.horizontal) {
            this.offsetY = 0;
         }

         if(this.dragging) {
            if(!this.prepareViews()) {
               handled = false;
               break;
            }

            // The first move of a real drag locks the orientation (released in finishFlip) and
            // sends onFinish to the listeners.
            if(!this.isSingleChild() && this.firstMove) {
               this.firstMove = false;
               if(!this.silent) {
                  BrowserEngine.getInstance().getSettingManager().lockOrientation(null, 5, 2);
               }

               for(StateCallback listener : this.listeners) {
                  listener.onFinish();
               }
            }

            int absX = Math.abs(this.offsetX);
            int absY = Math.abs(this.offsetY);
            if(this.horizontal) {
               // Integer division yields whole percentages: absX 333 over width 1000 gives 33.
               this.percent = Math.abs(absX * 100 / this.viewWidth);
            } else {
               this.percent = Math.abs(absY * 100 / this.viewHeight);
            }

            // During a drag the state is 1, the revert state, until settle picks the outcome.
            this.flipState = 1;
            if(this.percent > 100.0F) {
               if(this.horizontal) {
                  this.offsetX = this.viewWidth;
               } else {
                  this.offsetY = this.viewHeight;
               }

               this.percent = 100.0F;
            } else if(this.percent < 0.0F) {
               this.percent = 0.0F;
            }

            // In card mode with two children, only the top view moves and the lower image is
            // scaled, and only when twoPageMode is on; with more children the lower view is
            // shifted and clipped as well.
            if(this.cardMode) {
               if(this.getChildCount() == 2) {
                  if(this.twoPageMode) {
                     if(this.horizontal) {
                        ViewAlphaHelper.setTranslationX(this.currentView, this.offsetX);
                     } else {
                        ViewAlphaHelper.setTranslationY(this.currentView, this.offsetY);
                     }

                     for(StateCallback listener : this.listeners) {
                        listener.onProgress(this.percent, this.flipState);
                     }

                     this.scaleChildImage();
                  }
                  break;
               }

               if(this.getChildCount() > 2) {
                  if(this.horizontal) {
                     ViewAlphaHelper.setTranslationX(this.currentView, this.offsetX);
                     ViewAlphaHelper.setTranslationX(this.previousView, -(int)(this.shift - this.offsetX * this.shiftRatio));
                  } else {
                     ViewAlphaHelper.setTranslationY(this.currentView, this.offsetY);
                     ViewAlphaHelper.setTranslationY(this.previousView, -(int)((int)(this.viewHeight * this.shiftRatio) - this.offsetY * this.shiftRatio));
                  }

                  this.clipHelper.setView(this.previousView);
                  this.invalidate();
                  for(StateCallback listener : this.listeners) {
                     listener.onProgress(this.percent, this.flipState);
                  }
               }
               break;
            }

            // Outside card mode a reversed drag mirrors the offset: with width 1000 and 300 px of
            // travel the top view sits at 700.
            if(this.reversed) {
               if(this.horizontal) {
                  this.offsetX = this.viewWidth - this.offsetX;
               } else {
                  this.offsetY = this.viewHeight - this.offsetY;
               }
            }

            if(!this.twoPageMode && this.getChildCount() == 2) {
               break;
            }

            if(this.horizontal) {
               ViewAlphaHelper.setTranslationX(this.currentView, this.offsetX);
               ViewAlphaHelper.setTranslationX(this.previousView, -(int)(this.shift - this.offsetX * this.shiftRatio));
            } else {
               ViewAlphaHelper.setTranslationY(this.currentView, this.offsetY);
               ViewAlphaHelper.setTranslationY(this.previousView, -(int)((int)(this.viewHeight * this.shiftRatio) - this.offsetY * this.shiftRatio));
            }

            this.clipHelper.setView(this.previousView);
            this.invalidate();
            for(StateCallback listener : this.listeners) {
               listener.onProgress(this.percent, this.flipState);
            }
         }
         break;
      }
      default:
         break;
      }

      return handled;
   }

   /**
    * The cached references would otherwise point at views no longer in the flipper.
    */
   @Override
   public void removeAllViews() {
      super.removeAllViews();
      this.previousView = null;
      this.currentView = null;
   }

   @Override
   public void requestLayout() {
      super.requestLayout();
   }

   /**
    * The ViewFlipper navigation calls are redirected to the animated flips; showNextPage and
    * showPreviousPage still reach the superclass switch.
    */
   @Override
   public void showNext() {
      this.flipNext(true);
   }

   @Override
   public void showPrevious() {
      this.animateFlip(true);
   }

   // Clips the view underneath to the part not yet covered by the sliding view
   public class ClipHelper implements NightMask, StateCallback {
      /**
       * The view being clipped, and the width (or height) in its own coordinates that is still
       * uncovered.
       */
      private View clipView;
      private int clipOffset;

      /**
       * Installs the listener as a draw hook on whichever of the known container types the view
       * is; passing null detaches it. Views of other types are never clipped.
       */
      private void attachListener(View view, NightMask listener) {
         if(view != null) {
            if(view instanceof QBFrameLayout) {
               ((QBFrameLayout)view).setOnDrawListener(listener);
            }

            if(view instanceof SkinLinearLayout) {
               ((SkinLinearLayout)view).setOnDrawListener(listener);
            }

            if(view instanceof QBRelativeLayout) {
               ((QBRelativeLayout)view).setOnDrawListener(listener);
            }

            if(view instanceof SkinnableViewGroup) {
               ((SkinnableViewGroup)view).setOnDrawListener(listener);
            }

            if(view instanceof SkinnableView) {
               ((SkinnableView)view).setOnDrawListener(listener);
            }
         }
      }

      private void reset() {
         this.clipOffset = 0;
         this.clipView = null;
      }

      @Override
      public void onFinish() {
      }

      @Override
      public void onProgress(float percent, int state) {
         if(this.clipView != null) {
            if(PageFlipView.this.horizontal) {
               // The top view's edge, expressed in the lower view's own coordinates. With width
               // 1000 and offsetX 400, the lower view is at -(350-140) = -210, so clipOffset is
               // 610.
               this.clipOffset = (int)(-ViewAlphaHelper.getTranslationX(this.clipView) + PageFlipView.this.offsetX);
            } else {
               this.clipOffset = (int)(-ViewAlphaHelper.getTranslationY(this.clipView) + PageFlipView.this.offsetY);
            }

            this.clipView.invalidate();
         }
      }

      @Override
      public void onStart(int state) {
      }

      @Override
      public void clipCanvas(Canvas canvas) {
         if(this.clipView != null) {
            if(PageFlipView.this.horizontal) {
               canvas.clipRect(0, 0, this.clipOffset, this.clipView.getHeight());
            } else {
               canvas.clipRect(0, 0, this.clipView.getWidth(), this.clipOffset);
            }
         }
      }

      public void setView(View view) {
         this.clipView = view;
         if(view != null) {
            this.attachListener(view, this);
         }
      }

      /**
       * A flip's final step detaches the hook and forgets the view, so it draws unclipped again.
       */
      @Override
      public void onStep(int state) {
         this.attachListener(this.clipView, null);
         this.reset();
      }

      @Override
      public void drawOverlay(Canvas canvas) {
      }
   }

   /**
    * Asked once per flip whether a reversed drag from the right edge may start.
    */
   public interface FlipOutListener {
      boolean canFlipOut();
   }
}
