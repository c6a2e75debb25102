/*
 * Shows a screen-wide strip of five buttons with thin dividers between them, anchored to the
 * bottom of a dialog window that does not take focus. The constructor sets the window flags and
 * builds the strip once. After that, every change goes through findButton, which finds buttons and
 * dividers by id among the strip's children. setState swaps captions or hides the first three
 * buttons, while updateButtons and setSearchEnabled enable or dim single buttons. onClick sends
 * the fourth and fifth buttons to a clipboard history popup or a full-screen text dialog, which
 * share the dialogShowing flag so normally only one is open at a time.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.LongTextDialog;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.clipboard.ClipboardCallback;
import com.tencent.mtt.browser.clipboard.ClipboardDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * The dialog registers itself as its own dismiss listener and as the click listener of every
 * button it creates.
 */
public class InputExtBarDialog extends BaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener
{
    /**
     * Ids of the toolbar buttons
     */
    private static final int[] buttonIds = { 
        0x10001, 0x10002, 0x10003, 0x10004, 0x10005
    };
    
    /**
     * Button captions, either text or drawable
     */
    private static final Object[] buttonContents = 
    {         
        "www.", 
        ".com", 
        ".cn", 
        ResourceHelper.getStringById(R.string.a95),
        ResourceHelper.getStringById(R.string.g5)
    };
    
    /**
     * Alternative captions for the first buttons in state 2
     */
    private static final String[] buttonTexts =
    {
        ResourceHelper.getStringById(R.string.a9_),
        ResourceHelper.getStringById(R.string.a99),
        " "
    };
        
    /**
     * Types for buttons
     */
    private static final int[] buttonTypes = {
        22, 22, 22, 22, 24
    };
    
    /**
     * Ids of the separators between buttons
     */
    private static final int[] inputTypes = {
        0x20001, 0x20002, 0x20003, 0x20004, 0x20005
    };
    
    /**
     * The tables are indexed by slot 0 to 4, so buttonIds[i], buttonContents[i], buttonTypes[i]
     * and inputTypes[i] all describe the same slot. buttonTexts covers only slots 0 to 2.
     */
    private static final int buttonCount = buttonIds.length;
    
    /**
     * Assigned by buildToolbar inside the constructor, so it is already set for every public call;
     * findButton and the fade animations read it.
     */
    private SkinLinearLayout toolbar = null;
    /**
     * Used twice: as the toolbar's layout height and as the window height in the constructor.
     */
    private final int toolbarHeight;
    /**
     * May be null; then no click is intercepted and no popup dismissal is reported.
     */
    ClipboardCallback callback;
        
    /**
     * Last flag passed to setState, returned by getState; the initial 0 counts as the normal
     * layout, since setState treats every value other than 1 and 2 as normal.
     */
    private int state = 0;
    /**
     * True while a clipboard popup or text dialog opened from here is showing; set before opening
     * and cleared by that popup's dismiss listener.
     */
    boolean dialogShowing = false;
                
    /**
     * Builds the dialog window and its toolbar.
     */
    public InputExtBarDialog(Context context)
    {       
        super(context, R.style.o);
        callback = null;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.setTransparent(true);
        
        // Must be read before buildToolbar runs, because the toolbar's layout height comes from
        // this field.
        toolbarHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a46);
                
        Window window = getWindow();       
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom-right gravity combined with the screen-wide width set at the end of the
        // constructor makes the window span the bottom edge.
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Window flags are adjusted on the existing attributes and written back with setAttributes
        // below; see adjustWindowFlags for the effect of each flag.
        lp.flags = adjustWindowFlags(lp.flags);

        window.setAttributes(lp);
        window.setWindowAnimations(R.style.an);       
        this.setOnDismissListener(this);
        
        // Create toolbar with buttons
        this.buildToolbar();

        // Sized last, after the content view exists: screen width from the engine and the fixed
        // toolbar height.
        window.setLayout(BrowserEngine.getInstance().getScreenWidth(), toolbarHeight);
    }
        
    @Override    
    protected void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }
        
    @Override
    public void onDismiss(DialogInterface dialog)
    {        
    }
    
    public int getState()
    {
        return state;
    }
      
    /**
     * Create button for the toolbar. 
     *  
     * @param id identifier of the button
     * @param content button caption, it can be text or image
     * @param action button type, currently unused
     * @return button object
     */
    private QBImageTextView createButton(int id, Object content, int action)
    {                
        QBImageTextView button = new QBImageTextView(getContext());
        
        // A String gets a themed, shadowed text caption with the image hidden; a Drawable gets an
        // image and 0.4 alpha in night mode. Content of any other type leaves both parts at their
        // defaults.
        if(content instanceof String)
        {
            button.imageView.setVisibility(View.GONE);
            button.textView.setVisibility(View.VISIBLE);
            button.setTextId("theme_common_color_a5");
            button.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hi));
            button.setText((String)content);
            button.textView.setEnabled(true);
            button.textView.setShadow(0.5f, 0.0f, 1.0f, 0x99000000);            
        }
        else if(content instanceof Drawable)
        {        
            button.textView.setVisibility(View.GONE);
            button.setImageDrawable((Drawable)content);

            if (BrowserEngine.getInstance().getLoader().isNightMode())
            {
                ViewAlphaHelper.setAlpha(button, 0.4f);
            }
        }
        
        // Weight 1 on every button makes the buttons share the strip's width equally, while the
        // dividers keep the fixed widths from createSeparator.
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));    
        
        button.setImageNormalPressIds("theme_input_method_ext_bar_bkg", ViewBackgroundHelper.NONE,
            "theme_input_method_ext_bar_pressed", ViewBackgroundHelper.NONE);
        
        // This id is what findButton, setState, updateButtons and onClick later match on.
        button.setId(id);
        button.setOnClickListener(this);

        return button;
    }
    
    /**
     * Linear search over the toolbar's direct children, which hold both buttons and dividers, so
     * it finds either by id. It returns null when nothing matches, e.g. for 0x20005, because no
     * divider is built after the last button.
     */
    public View findButton(int buttonId)
    {
        View v = null;
        
        for(int i = 0; i < toolbar.getChildCount(); i++)
        {
            v = toolbar.getChildAt(i);
            if(v.getId() == buttonId)
            {
                return v;
            }
        }
        
        return null;
    }
    
    public void setCallback(ClipboardCallback callback)
    {
        this.callback = callback;
    }
        
    /**
     * Unknown ids are ignored. A redraw is posted only while the strip itself is visible.
     */
    private void setButtonVisibility(int visibility, int id)
    {
        QBImageTextView btn = (QBImageTextView)findButton(id);
        
        if(btn != null)
        {
            btn.setVisibility(visibility);   
            if(toolbar.getVisibility() == View.VISIBLE)
            {
                toolbar.postInvalidate();
            }
        }
    }
    
    /**
     * Disabling keeps the button on screen but stops focus and clicks, disables the caption's text
     * view and drops alpha to 0.4; enabling reverses each of these. Unlike setSearchEnabled, the
     * view's own setEnabled is not called.
     */
    private void setButtonEnabled(boolean flag, int id)
    {
        QBImageTextView btn = (QBImageTextView)findButton(id);
        
        if(btn != null)
        {
            btn.setFocusable(flag);
            btn.setClickable(flag);
            btn.textView.setEnabled(flag);
            
            if(flag)
            {
                ViewAlphaHelper.setAlpha(btn, 1.0f);
            }
            else
            {
                ViewAlphaHelper.setAlpha(btn, 0.4f);
            }
            
            if(toolbar.getVisibility() == View.VISIBLE)
            {
                toolbar.postInvalidate();
            }
        }
    }
    
    /**
     * The first two buttons share one visibility: both show when either flag is true, and both
     * become INVISIBLE, keeping their space, when neither is. Enabled state is then set per
     * button. For example, clearEnabled true and pasteEnabled false leaves both visible, with
     * 0x10001 active and 0x10002 at 0.4 alpha and unclickable.
     */
    public void updateButtons(boolean clearEnabled, boolean pasteEnabled)
    {
        // Set visibility
        if (pasteEnabled || clearEnabled)
        {
            setButtonVisibility(View.VISIBLE, 0x10001);
            setButtonVisibility(View.VISIBLE, 0x10002);
        }
        else
        {
            setButtonVisibility(View.INVISIBLE, 0x10001);
            setButtonVisibility(View.INVISIBLE, 0x10002);
        }
        
        // Set enable statements
        setButtonEnabled(clearEnabled, 0x10001);
        setButtonEnabled(pasteEnabled, 0x10002);       
    }
    
    /**
     * Sizes the divider to the drawable's intrinsic width and height, centred vertically. If the
     * drawable cannot be loaded, it falls back to a bare view one pixel wide and full height.
     */
    private View createSeparator(int id)
    {
        Drawable d;
        
        View v = new View(getContext());
        v.setId(id);
        d = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_input_method_ext_bar_sep_line);
                
        LinearLayout.LayoutParams lp;
        if(d != null)
        {
            lp = new LinearLayout.LayoutParams(d.getIntrinsicWidth(), d.getIntrinsicHeight());
            lp.gravity = Gravity.CENTER_VERTICAL;         
            v.setBackgroundDrawable(d);
        }
        else
        {
            lp = new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT);
        }
                
        v.setLayoutParams(lp);
        
        return v;
    } 
    
    /**
     * Clearing NOT_TOUCHABLE lets the buttons receive touches, and ignore-cheek-presses is cleared
     * too. NOT_FOCUSABLE keeps key focus out of this window, and combined with ALT_FOCUSABLE_IM
     * Android still treats the window as one that may use the input method. WATCH_OUTSIDE_TOUCH
     * delivers ACTION_OUTSIDE for touches elsewhere.
     */
    private int adjustWindowFlags(int flags)
    {
        flags &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | 
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        
        return flags;
    }
    
    /**
     * Children are added as button, divider, button and so on, ending on a button, which gives
     * five buttons and four dividers. Divider i uses inputTypes[i] and sits right after button i.
     * The strip then becomes the dialog's content view.
     */
    private void buildToolbar()
    {      
        ViewGroup.LayoutParams lp;
        
        toolbar = new SkinLinearLayout(getContext());     
        toolbar.setNormalImages("theme_input_method_ext_bar_bkg", ViewBackgroundHelper.NONE);
        
        // Set toolbar heights
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                toolbarHeight);        
        
        toolbar.setLayoutParams(lp);
        
        int count = buttonIds.length;
        
        for(int i = 0; i < count; i++)
        {
            // Button
            QBImageTextView buttonHolder = createButton(buttonIds[i], buttonContents[i], buttonTypes[i]);
            toolbar.addView(buttonHolder);
            
            // Separator
            if(i < (count - 1))
            {
                View v = createSeparator(inputTypes[i]);                                  
                toolbar.addView(v);
            }
        }
    
        setContentView(toolbar);
    }
    
    /**
     * Animates the whole strip's alpha to 0 over 200 ms; fadeInToolbar animates it back to 1. Only
     * openPopup and its popup's dismiss drive these two.
     */
    private void fadeOutToolbar()
    {
        ViewPropertyAnimatorWrapper.animate(toolbar).alpha(0f).setDuration(200).start();
    }
    
    void fadeInToolbar()
    {
        ViewPropertyAnimatorWrapper.animate(toolbar).alpha(1f).setDuration(200).start();
    }
    
    /**
     * isCopyOut goes straight to the clipboard history's showDialog. When showDialog returns null,
     * the flag and the fade are undone at once, so the strip is not left transparent.
     */
    public void openPopup(boolean isCopyOut, boolean mustOpen)
    {
        // Only one popup at a time unless mustOpen forces another. The flag is cleared by the
        // popup's dismiss listener, or at once when no popup is returned.
        if(!dialogShowing || mustOpen)
        {
            dialogShowing = true;
            
            fadeOutToolbar();
            
            final ClipboardDialog dialog = BrowserEngine.getInstance().getClipboardHistory().showDialog(callback, isCopyOut);
            
            if (dialog == null)
            {
                dialogShowing = false;
                fadeInToolbar();
            }
            else
            {
            	// The callback field is read when the popup closes, so the callback set at that
            	// moment is the one notified.
            	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    				
    				public void onDismiss(DialogInterface dialogInterface) {
    					dialogShowing = false;
    					fadeInToolbar();
    					
    					if(callback != null)
    	        		    callback.onDismissed(dialog);   
    					
    				}
    			});
            }
        }    
    }
    	
    /**
     * Non-forcing shortcut in which isOpen becomes isCopyOut, so a call made while a popup or text
     * dialog is showing does nothing.
     */
    public void setOpen(boolean isOpen)
    {
        openPopup(isOpen, false);
    }
    
    /**
     * Switch status between normal and others status. 
     * 
     * <li>1: hide the first three buttons.
     * <li>2: show the alternative captions on the first three buttons.
     * <li>other values: restore the normal buttons.
     *           
     * @param flag
     */
    public void setState(int flag)
    {       
        // Does nothing while the toolbar is missing.
        if(toolbar != null)
        {            
            for(int i = 0; i < buttonCount; i++)
            {
                // A missing button ends the whole call, which also skips the state update at the
                // end.
                QBImageTextView buttonHolder = (QBImageTextView)findButton(buttonIds[i]);
                
                if(buttonHolder == null)
                {
                	return;
                }     
                
                // Every button's text colour key is reset first, whatever the flag.
                buttonHolder.setTextId("theme_common_color_a5");
                
                // Get separator
                View v = findButton(inputTypes[i]);                
                
                if(flag == 1)
                {
                    // In state 1 only slots 0 to 2 change. The dividers after slots 0 and 1 are
                    // hidden, while the one after slot 2 stays visible.
                    if(i < 3)
                    {
                        buttonHolder.setVisibility(View.INVISIBLE);
                        buttonHolder.setClickable(false);
                        if(i < 2 && v != null)
                        {
                            v.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                else if(flag == 2)
                {
                    // In state 2, slots 0 to 2 show buttonTexts and are not clickable, and their
                    // three dividers are shown again.
                    if(i < 3)
                    {
                        buttonHolder.setText(buttonTexts[i]);
                        buttonHolder.setVisibility(View.VISIBLE);
                        buttonHolder.setClickable(false);
                        
                        if(v != null)
                        {
                            v.setVisibility(View.VISIBLE);                            
                        }
                    }
                }
                else
                {                    
                    // Restores each caption from buttonContents with the same rule createButton
                    // uses, then makes the button visible, clickable and focusable again together
                    // with its divider.
                    if(buttonContents[i] instanceof String)
                    {
                        buttonHolder.setText((String)buttonContents[i]); 
                        buttonHolder.textView.setEnabled(true);
                    }
                    else if(buttonContents[i] instanceof Drawable)
                    {
                        buttonHolder.setImageDrawable((Drawable)buttonContents[i]);

        				if (BrowserEngine.getInstance().getLoader().isNightMode())
        				{
        					ViewAlphaHelper.setAlpha(buttonHolder, 0.4f);
        				}
                    }
                    
                    buttonHolder.setVisibility(View.VISIBLE);
                    buttonHolder.setClickable(true);                    
                    buttonHolder.setFocusable(true);
                    if(v != null)
                    {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
            
            if(state != flag)
            {
                state = flag;
            }
        }
    }
        
    public int getToolbarHeight()
    {
    	return toolbarHeight;
    }
    
    /**
     * Asks for a fresh layout pass and a redraw of the whole strip.
     */
    public void refreshToolbar()
    {
        toolbar.requestLayout();
        toolbar.postInvalidate();
    }
    
    /**
     * Targets the fifth button, 0x10005, which onClick maps to openDialog. Unlike
     * setButtonEnabled, it also calls setEnabled on the view.
     */
    public void setSearchEnabled(boolean flag)
    {
    	QBImageTextView btn = (QBImageTextView)findButton(0x10005);
        
        if(btn != null)
        {
            btn.setEnabled(flag);
            btn.setFocusable(flag);
            btn.setClickable(flag);
            btn.textView.setEnabled(flag);
            
            if(flag)
            {
                ViewAlphaHelper.setAlpha(btn,1.0f);
            }
            else
            {
                ViewAlphaHelper.setAlpha(btn,0.4f);
            }
        }
    }

    /**
     * Non-visible buttons are ignored, and a callback that returns true from onInterceptClick
     * consumes the click. Only two ids act here: 65540, equal to 0x10004 (the fourth button), and
     * 65541, equal to 0x10005 (the fifth). Clicks on the first three buttons do nothing further.
     */
    @Override
    public void onClick(View v)
    {       
        if(v.getVisibility() != View.VISIBLE || (callback != null && callback.onInterceptClick(v)) )
        {
            return;
        }
        
        int id = v.getId();
        
        if(id == 65540)
        {
            // The call is never forced, so a click while a popup or text dialog is open is
            // dropped, yet N51 is still reported.
            openPopup(true, false);   
            StatManager3.getInstance().reportBehaviorOnce("N51");
        }
        else if(id == 65541)
        {
            openDialog();
        }
    }
    
    /**
     * Uses the same dialogShowing guard as openPopup, but without a fade. The callback is copied
     * into a local at open time, so a later setCallback does not change which callback this dialog
     * is bound to or notifies on dismiss.
     */
    private void openDialog()
    {
        if(!dialogShowing)
        {
            dialogShowing = true;
            final LongTextDialog dialog = new LongTextDialog(getContext());
            final ClipboardCallback callback = this.callback;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    // Allow the dialog to be opened again
                    dialogShowing = false;
                    // Clears the flag first and then forwards the dismiss to the dialog's own
                    // onDismiss handler.
                    dialog.onDismiss(dialogInterface);
                    
                    if (callback != null)
                    {
                        callback.onDismissed(dialog);
                    }             
                }
            });
            
            dialog.bind(callback);
            dialog.showFullScreen();
            
            BrowserEngine.getInstance().getViewManager().refresh();
        }
    }
}
