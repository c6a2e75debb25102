/*
 * Builds the image shown by a QBImageView2 from resources chosen by name or id: a normal image, an
 * optional pressed/selected image, and an optional disabled image, combined in a
 * StateListDrawable. The setters store names, ids and alpha, then resolveBottom clears the cached
 * drawables, loads the normal image, and loads the pressed and disabled images only when the view
 * is already in that state or the SDK is below 16. From SDK 16, updatePressed and updateDisabled
 * load the missing image on demand, guarded by the pressedLoaded/disabledLoaded flags, then
 * rebuild the list. setBitmap, setDrawable and setStateDrawable skip resource loading and show one
 * image for every state. The inherited colorFilter is treated as cleared when it equals
 * Integer.MAX_VALUE, and it is merged with tintName while the view is pressed.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;

import com.tencent.mtt.uifw2.base.res.ResourceFacade;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;
import com.tencent.mtt.uifw2.base.ui.draw.DrawableFactory;

/**
 *
 * 统一管理类，管理State的背景和遮罩的作用
 */
public class ImageStateManager extends ViewBackgroundHelper {
    /**
     * 尺寸未设定时的标记值
     */
    private int unsetSize = Integer.MIN_VALUE;

    /**
     * Entry for EMPTY_STATE, so it shows whenever the pressed and disabled entries do not match;
     * rebuilt by resolveNormal on every resolveBottom.
     */
    Drawable normalDrawable;
    /**
     * Filled on demand by resolveDisabled; stays null when neither pressedName nor overlayName is
     * set.
     */
    Drawable pressedDrawable2;
    /**
     * Filled on demand by resolvePressed; stays null when disabledName is NONE and alpha2 is 255.
     */
    private Drawable disabledDrawable2;
    /**
     * The list currently handed to the view. It is replaced with a new instance rather than
     * changed in place, and setColorFilter2 and setAlpha3 act on whichever instance is current.
     */
    private StateListDrawable stateDrawable2;

    private String normalName = NONE;
    private int normalResId = 0;//正常图片 id
    private String maskName = NONE;//遮罩颜色名字
    private String pressedName = NONE;//压下图片
    private int overlayResId = 0;//压下图片id
    private String overlayName = NONE;//压下 加个遮罩
    private String disabledName = NONE;
    /**
     * With the default of 255, no disabled image is made from the normal one. Any other value
     * makes resolvePressed build one and is applied as the drawable alpha while the view is
     * disabled.
     */
    private int alpha2 = 255;

    /**
     * Set by setBitmap, setDrawable or setStateDrawable. applyStateDrawable leaves the view's
     * current image in place when no resource drawable resolved but one of these is non-null.
     */
    public Bitmap bitmap = null;
    public Drawable drawable = null;
    /**
     * Both sizes must be set for images to be loaded scaled to width x height; if either is still
     * unsetSize, images load at their natural size.
     */
    public int width = unsetSize;
    public int height = unsetSize;

    /**
     * These flags ensure each lazy image loads at most once per resolveBottom, rather than on
     * every press or enable change.
     */
    private boolean pressedLoaded = false;
    private boolean disabledLoaded = false;

    /**
     * A colour resource name applied as the filter in the pressed state; NONE means the pressed
     * state keeps the plain filter.
     */
    private String tintName = NONE;

    /** Re-applies the pressed state after each touch, for systems that set it late. */
    public boolean checkPressState = false;


    public ImageStateManager(View view) {
        super(view);
    }

    /**
     * @custom 设置背景的方法(正常)
     */
    private void resolveNormal() {
        // 恒为 null，位图总是从资源加载
        Bitmap bitmap = null;
        // With a mask name, the normal bitmap is passed to DrawableFactory.createStateDrawable
        // together with the colour found under maskName. Without one, the plain drawable is used.
        // In every branch a non-zero normalResId wins over normalName.
        if (!maskName.equals(NONE)) {
            if (width != unsetSize && height != unsetSize) {
                if (normalResId != 0)
                    this.normalDrawable = DrawableFactory.createStateDrawable(bitmap != null ? bitmap
                                    : ResourceFacade.createBitmap(normalResId, width, height),
                            ResourceFacade.getDimenByName(maskName));
                else
                    this.normalDrawable = DrawableFactory.createStateDrawable(bitmap != null ? bitmap
                                    : ResourceFacade.loadScaledBitmap(normalName, width, height),
                            ResourceFacade.getDimenByName(maskName));
            } else {
                if (normalResId != 0)
                    this.normalDrawable = DrawableFactory.createStateDrawable(bitmap != null ? bitmap
                                    : ResourceFacade.getBitmap(normalResId),
                            ResourceFacade.getDimenByName(maskName));
                else
                    this.normalDrawable = DrawableFactory.createStateDrawable(bitmap != null ? bitmap
                                    : ResourceFacade.loadBitmap(normalName),
                            ResourceFacade.getDimenByName(maskName));
            }
        } else {
            if (width != unsetSize && height != unsetSize) {
                if (normalResId != 0)
                    this.normalDrawable = ResourceFacade.createDrawable(normalResId, width, height);
                else
                    this.normalDrawable = ResourceFacade.getScaledDrawable(normalName, width, height);
            } else {
                if (normalResId != 0)
                    this.normalDrawable = ResourceFacade.getDrawable(normalResId);
                else
                    this.normalDrawable = ResourceFacade.loadDrawable(normalName);
            }
        }
    }

    /**
     * @custom 设置背景的方法(不可用的状态)
     */
    private void resolvePressed() {
        // The flag is set before loading, so a load that returns null is not retried until
        // resolveBottom resets it.
        if (!disabledLoaded) {
            disabledLoaded = true;
            // 恒为 null，位图总是从资源加载
            Bitmap bitmap = null;
            // Order of choice: an explicit disabledName image first; otherwise, when alpha2 is not
            // 255, a copy of the normal image built as in resolveNormal and dimmed later by
            // TintStateDrawable; otherwise nothing, and a disabled view falls through to the
            // EMPTY_STATE entry.
            if (!disabledName.equals(NONE)) {
                if (width != unsetSize && height != unsetSize) {
                    this.disabledDrawable2 = ResourceFacade.getScaledDrawable(disabledName, width, height);
                } else {
                    this.disabledDrawable2 = ResourceFacade.loadDrawable(disabledName);
                }
            } else if (alpha2 != 255) {
                if (!maskName.equals(NONE)) {
                    if (width != unsetSize && height != unsetSize) {
                        if (normalResId != 0)
                            this.disabledDrawable2 = DrawableFactory.createStateDrawable(bitmap != null ? bitmap
                                            : ResourceFacade.createBitmap(normalResId, width, height),
                                    ResourceFacade.getDimenByName(maskName));
                        else
                            this.disabledDrawable2 = DrawableFactory.createStateDrawable(bitmap != null ? bitmap
                                            : ResourceFacade.loadScaledBitmap(normalName, width, height),
                                    ResourceFacade.getDimenByName(maskName));
                    } else {
                        if (normalResId != 0)
                            this.disabledDrawable2 = DrawableFactory.createStateDrawable(bitmap != null ? bitmap
                                            : ResourceFacade.getBitmap(normalResId),
                                    ResourceFacade.getDimenByName(maskName));
                        else
                            this.disabledDrawable2 = DrawableFactory.createStateDrawable(bitmap != null ? bitmap
                                            : ResourceFacade.loadBitmap(normalName),
                                    ResourceFacade.getDimenByName(maskName));
                    }
                } else {
                    if (width != unsetSize && height != unsetSize) {
                        if (normalResId != 0)
                            this.disabledDrawable2 = ResourceFacade.createDrawable(normalResId, width, height);
                        else
                            this.disabledDrawable2 = ResourceFacade.getScaledDrawable(normalName, width, height);
                    } else {
                        if (normalResId != 0)
                            this.disabledDrawable2 = ResourceFacade.getDrawable(normalResId);
                        else
                            this.disabledDrawable2 = ResourceFacade.loadDrawable(normalName);
                    }
                }
            }
        }
    }

    /**
     * @custom 设置背景的方法(按下的状态)
     */
    private void resolveDisabled() {
        // Order of choice: an explicit pressedName image first; otherwise the normal bitmap with
        // the overlayName colour laid over it; otherwise nothing. Only overlayName is read here,
        // never overlayResId.
        if (!this.pressedLoaded) {
            this.pressedLoaded = true;
            // 恒为 null，位图总是从资源加载
            Bitmap bitmap = null;
            if (!this.pressedName.equals(NONE)) {
                if (width != unsetSize && height != unsetSize) {
                    this.pressedDrawable2 = ResourceFacade.getScaledDrawable(pressedName, width, height);
                } else {
                    this.pressedDrawable2 = ResourceFacade.loadDrawable(pressedName);
                }
            } else if (!this.overlayName.equals(NONE)) {
                if (width != unsetSize && height != unsetSize) {
                    if (normalResId != 0)
                        this.pressedDrawable2 = DrawableFactory.createStateDrawable(bitmap != null ? bitmap
                                        : ResourceFacade.createBitmap(normalResId, width, height),
                                ResourceFacade.getDimenByName(this.overlayName));
                    else
                        this.pressedDrawable2 = DrawableFactory.createStateDrawable(bitmap != null ? bitmap
                                        : ResourceFacade.loadScaledBitmap(normalName, width, height),
                                ResourceFacade.getDimenByName(this.overlayName));
                } else {
                    if (normalResId != 0)
                        this.pressedDrawable2 = DrawableFactory.createStateDrawable(bitmap != null ? bitmap
                                        : ResourceFacade.getBitmap(normalResId),
                                ResourceFacade.getDimenByName(this.overlayName));
                    else
                        this.pressedDrawable2 = DrawableFactory.createStateDrawable(bitmap != null ? bitmap
                                        : ResourceFacade.loadBitmap(normalName),
                                ResourceFacade.getDimenByName(this.overlayName));
                }
            }
        }
    }

    /**
     * @custom 用于定义图片状态的统一入口
     */
    private void applyStateDrawable() {
        // StateListDrawable uses the first entry that matches, so pressed and selected come before
        // disabled. The EMPTY_STATE entry is added last so it only catches what the others
        // miss. A pressed and disabled view shows the pressed image.
        if (normalDrawable != null || pressedDrawable2 != null || disabledDrawable2 != null) {
            // The list is rebuilt from scratch each time, so the order of addState below fixes
            // which entry wins.
            stateDrawable2 = new TintStateDrawable();
            if (pressedDrawable2 != null) {
                stateDrawable2.addState(STATE_PRESSED_ENABLED, pressedDrawable2);
                stateDrawable2.addState(STATE_SELECTED_ENABLED, pressedDrawable2);
            }

            if (disabledDrawable2 != null) {
                stateDrawable2.addState(STATE_DISABLED, disabledDrawable2);
            }

            if (normalDrawable != null) {
                stateDrawable2.addState(EMPTY_STATE, normalDrawable);
            }

            // A new instance has no filter yet, so the current colorFilter is applied again here.
            if (colorFilter == Integer.MAX_VALUE) {
                stateDrawable2.clearColorFilter();
            } else {
                stateDrawable2.setColorFilter(colorFilter, Mode.SRC_ATOP);
            }
            ((QBImageView2) view).superSetImageDrawable(stateDrawable2);
        } else {
            // When no resource image resolved, an image set through setBitmap or setDrawable stays
            // on screen. The view is cleared only when there is neither.
            if (bitmap != null || drawable != null) {
            } else {
                stateDrawable2 = null;
                ((QBImageView2) view).superSetImageDrawable(null);
            }
        }
    }

    public void resolveBottom() {
        // Resetting the flags and dropping the cached drawables makes changed names, ids or sizes
        // take effect.
        pressedLoaded = false;
        disabledLoaded = false;
        stateDrawable2 = new TintStateDrawable();
        normalDrawable = pressedDrawable2 = disabledDrawable2 = null;
        resolveNormal();
        // resolveDisabled loads the pressed image. Below SDK 16, updatePressed does nothing, so
        // the pressed image has to be loaded here up front.
        if (view.isPressed() || view.isSelected() || DeviceInfo.getSdkVersion() < 16) {
            resolveDisabled();
        }
        // resolvePressed loads the disabled image, loaded up front below SDK 16 for the same
        // reason.
        if (!view.isEnabled() || DeviceInfo.getSdkVersion() < 16) {
            resolvePressed();
        }
        applyStateDrawable();
    }

    @Override
    public void setColorFilter2(int colorFilter) {
        // The super call stores the value in colorFilter. Applying it straight to the current list
        // updates the view without reloading any image.
        super.setColorFilter2(colorFilter);
        if (stateDrawable2 != null) {
            if (this.colorFilter == Integer.MAX_VALUE) {
                stateDrawable2.clearColorFilter();
            } else {
                stateDrawable2.setColorFilter(this.colorFilter, Mode.SRC_ATOP);
            }
        }
    }

    /**
     * The pressed id is only stored, and only applyBackground reads it. The pressed look comes
     * from the maskName colour laid over the normal image.
     */
    public void setOverlay(int normal, int pressed, String maskName) {
        this.normalResId = normal;
        this.overlayResId = pressed;
        this.overlayName = maskName;
        resolveBottom();
    }

    public void setBitmap(Bitmap bitmap) {
        // A null or recycled bitmap is ignored, and the view keeps its previous image.
        if (bitmap != null && !bitmap.isRecycled()) {
            if (width != unsetSize && height != unsetSize) {
                // The image is rescaled only when a fixed size is set and differs. For example,
                // with width = height = 48, a 96x96 bitmap gets a 48x48 scaled copy. On
                // OutOfMemoryError the unscaled original is kept.
                if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    try {
                        this.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    } catch (OutOfMemoryError _ex) {
                        this.bitmap = bitmap;
                    }
                } else {
                    this.bitmap = bitmap;
                }
            } else {
                this.bitmap = bitmap;
            }
            // An alpha of 255 means the disabled state does not dim this image.
            setStateDrawable(new BitmapDrawable(view.getContext().getResources(), this.bitmap), 255);
        }
    }

    public void setDrawable(Drawable drawable) {
        // Only a BitmapDrawable is rescaled, and only when both sizes are set and its intrinsic
        // size differs. Any other drawable, including null, is stored as given.
        if (drawable != null
                && (drawable instanceof BitmapDrawable)
                && width != unsetSize && height != unsetSize
                && (drawable.getIntrinsicWidth() != width
                || drawable.getIntrinsicHeight() != height)) {

            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

            if (bmp != null && !bmp.isRecycled()) {
                try {
                    bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
                    drawable = new BitmapDrawable(view.getContext().getResources(), bmp);
                } catch (OutOfMemoryError _ex) {
                }
            }
        }
        this.drawable = drawable;
        setStateDrawable(this.drawable, 255);
    }

    /**
     * Shows one drawable for all states. alphaValue becomes its alpha while disabled unless it is
     * 255. A null drawable leaves the list empty, so the view shows nothing.
     */
    public void setStateDrawable(Drawable drawable, final int alphaValue) {
        this.drawable = drawable;
        // This is an anonymous subclass rather than TintStateDrawable because its disabled alpha
        // comes from the alphaValue parameter, not from alpha2.
        stateDrawable2 = new StateListDrawable() {
            int alpha = 255;

            @Override
            protected boolean onStateChange(int[] states) {
                // Restoring the alpha last set through setAlpha first means leaving the disabled
                // state undoes the dimming. The disabled branch keeps whatever filter was applied
                // last.
                super.setAlpha(alpha);
                if (states != null && states.length > 0 && StateSet.stateSetMatches(STATE_DISABLED, states)) {
                    if (alphaValue != 255)
                        super.setAlpha(alphaValue);
                } else if (states != null && states.length > 0 && StateSet.stateSetMatches(STATE_PRESSED_ENABLED, states)) {
                    if (!tintName.equals(NONE)) {
                        if (colorFilter == Integer.MAX_VALUE) {
                            setColorFilter(ResourceFacade.getDimenByName(tintName), Mode.SRC_ATOP);
                        } else {
                            // Merges the two colours as one layer over another. Alpha is
                            // 1-(1-a1)(1-a2), and each channel is the tint channel plus the filter
                            // channel times (1 - tint alpha). For example, both alphas at 128 give
                            // alpha 191, and tint red 100 over filter red 200 gives 100+99 = 199.
                            setColorFilter(Color.argb((int) ((1f - (1f - Color.alpha(colorFilter) / 255f) * (1f - Color.alpha(ResourceFacade.getDimenByName(tintName)) / 255f)) * 255f),
                                            Color.red(ResourceFacade.getDimenByName(tintName))
                                                    + (int) (Color.red(colorFilter) * (1f - Color.alpha(ResourceFacade.getDimenByName(tintName)) / 255f)),
                                            Color.green(ResourceFacade.getDimenByName(tintName))
                                                    + (int) (Color.green(colorFilter) * (1f - Color.alpha(ResourceFacade.getDimenByName(tintName)) / 255f)),
                                            Color.blue(ResourceFacade.getDimenByName(tintName))
                                                    + (int) (Color.blue(colorFilter) * (1f - Color.alpha(ResourceFacade.getDimenByName(tintName)) / 255f))),

                                    Mode.SRC_ATOP);
                        }
                    }
                } else {
                    // Any other state goes back to the plain colorFilter, which removes a pressed
                    // tint.
                    if (colorFilter == Integer.MAX_VALUE) {
                        clearColorFilter();
                    } else {
                        setColorFilter(colorFilter, Mode.SRC_ATOP);
                    }
                }

                return super.onStateChange(states);
            }

            @Override
            public void setAlpha(int alpha) {
                // The value is remembered so onStateChange can restore it after a disabled state
                // has changed the alpha.
                super.setAlpha(alpha);
                this.alpha = alpha;
            }
        };
        if (drawable != null) {
            stateDrawable2.addState(EMPTY_STATE, drawable);
        }
        if (this.colorFilter == Integer.MAX_VALUE) {
            stateDrawable2.clearColorFilter();
        } else {
            stateDrawable2.setColorFilter(this.colorFilter, Mode.SRC_ATOP);
        }
        ((QBImageView2) view).superSetImageDrawable(stateDrawable2);

    }

    /**
     * Only stored. It takes effect at the next state change of the current drawable, without a
     * rebuild.
     */
    public void setTintName(String tintName) {
        this.tintName = tintName;
    }

    /**
     * The second argument becomes the mask colour name and the third becomes the pressed image
     * name. The list is then rebuilt through resolveBottom.
     */
    public void setImages(String normalName, String pressedName, String maskName, String overlayName,
                          String disabledName, int alpha) {
        this.normalName = normalName;
        this.maskName = pressedName;
        this.pressedName = maskName;
        this.overlayName = overlayName;
        this.disabledName = disabledName;
        this.alpha2 = alpha;
        resolveBottom();
    }

    @Override
    public void updateDisabled(boolean enabled) {
        // Below SDK 16 both images were already loaded in resolveBottom, so the whole update is
        // skipped.
        if (DeviceInfo.getSdkVersion() >= 16) {
            super.updateDisabled(enabled);
            // resolvePressed is the method that loads the disabled image.
            resolvePressed();
            applyStateDrawable();
        }
    }

    /**
     * The list subclasses record this value, so a later state change restores it.
     */
    public void setAlpha3(int alpha) {
        if (stateDrawable2 != null) {
            stateDrawable2.setAlpha(alpha);
        }
    }

    @Override
    public void updatePressed(boolean pressed) {
        if (DeviceInfo.getSdkVersion() >= 16) {
            super.updatePressed(pressed);
            // resolveDisabled is the method that loads the pressed image.
            resolveDisabled();
            applyStateDrawable();
        }
    }

    /**
     * The state list used for resource images. It behaves like the list in setStateDrawable,
     * except that its disabled alpha is alpha2.
     */
    public class TintStateDrawable extends StateListDrawable {
        int alpha = 255;

        @Override
        protected boolean onStateChange(int[] states) {
            super.setAlpha(alpha);
            if (states != null && states.length > 0 && StateSet.stateSetMatches(STATE_DISABLED, states)) {
                if (alpha2 != 255) super.setAlpha(alpha2);
            } else if (states != null && states.length > 0 && StateSet.stateSetMatches(STATE_PRESSED_ENABLED, states)) {
                if (!tintName.equals(NONE)) {
                    if (colorFilter == Integer.MAX_VALUE) {
                        setColorFilter(ResourceFacade.getDimenByName(tintName), Mode.SRC_ATOP);
                    } else {
                        setColorFilter(Color.argb((int) ((1f - (1f - Color.alpha(colorFilter) / 255f) * (1f - Color.alpha(ResourceFacade.getDimenByName(tintName)) / 255f)) * 255f),
                                        Color.red(ResourceFacade.getDimenByName(tintName))
                                                + (int) (Color.red(colorFilter) * (1f - Color.alpha(ResourceFacade.getDimenByName(tintName)) / 255f)),
                                        Color.green(ResourceFacade.getDimenByName(tintName))
                                                + (int) (Color.green(colorFilter) * (1f - Color.alpha(ResourceFacade.getDimenByName(tintName)) / 255f)),
                                        Color.blue(ResourceFacade.getDimenByName(tintName))
                                                + (int) (Color.blue(colorFilter) * (1f - Color.alpha(ResourceFacade.getDimenByName(tintName)) / 255f))),

                                Mode.SRC_ATOP);
                    }
                }
            } else {
                if (colorFilter == Integer.MAX_VALUE) {
                    clearColorFilter();
                } else {
                    setColorFilter(colorFilter, Mode.SRC_ATOP);
                }
            }

            return super.onStateChange(states);
        }


        @Override
        public void setAlpha(int alpha) {
            super.setAlpha(alpha);
            this.alpha = alpha;
        }
    }

    /**
     * Returns true when either id is non-zero, any name is not the NONE instance (compared by
     * reference), or alpha2 is not 255. Every check is ORed into foo, so their order does not
     * change the result.
     */
    public boolean applyBackground() {
        boolean foo = normalResId != 0 | overlayResId != 0, bar = normalName != NONE;
        bar |= maskName != NONE;
        bar |= pressedName != NONE;
        bar |= overlayName != NONE;
        foo |= bar;
        bar |= disabledName != NONE;
        foo |= bar;
        bar |= alpha2 != 255;
        foo |= bar;
        return foo;
    }
}
