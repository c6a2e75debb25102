/*
 * Places an image view and a text view in one linear layout, with their order and orientation
 * fixed by a layout mode at construction. Text and image setters pass ids, sizes and content to
 * the matching child. Top-right icon and press-fade settings go to resourceManager, which paints
 * after the children in dispatchDraw. Enabled, pressed and selected states are pushed to both
 * children so they change together.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;

/**
 * 集成 QBImageView2 + ThemeTextView 控件
 */
public class QBImageTextView extends SkinLinearLayout implements SkinManager
{
	/**
	 * Read by the constructor and again by setIconMargin: 1 is image then text across, 2 is text
	 * then image across, 3 is image above text, 4 is text above image.
	 */
	protected int layoutMode = 1;
	/**
	 * Last value given to setIconMargin, in pixels as passed.
	 */
	private int margin = 0;

	public QBImageTextView(Context context)
	{
		this(context, 1);
	}
	
	public QBImageTextView(Context context, int layoutMode)
	{
		super(context);
		setGravity(Gravity.CENTER);
	    ViewAlphaHelper.attach(this);
		imageView = new QBImageView2(context);
		textView = new ThemeTextView(context);
		this.layoutMode = layoutMode;
		// Each child gets its own WRAP_CONTENT params object, so a margin later set on the image
		// does not move the text.
		LinearLayout.LayoutParams linearp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(linearp);
        linearp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(linearp);
        switch(this.layoutMode)
        {
        case 1:// left to right
            setOrientation(LinearLayout.HORIZONTAL);
            addView(imageView);
      	    addView(textView);
      	    return;
     
        case 2:// right to left
        	setOrientation(LinearLayout.HORIZONTAL);
      	    addView(textView);
            addView(imageView);
      	    return;
       	    
        case 3:// top to bottom
      	    setOrientation(LinearLayout.VERTICAL);
            addView(imageView);
      	    addView(textView);
            return;

        case 4:// bottom to top
      	    setOrientation(LinearLayout.VERTICAL);
      	    addView(textView);
            addView(imageView);
      	    return;
      	// For a mode outside 1 to 4 both children are still built but neither is added, and no
      	// orientation is set.
      	default:
      		break;
        }
	}
	
	public ThemeTextView textView;
	public QBImageView2 imageView;


	
	public void setTextId(String textId)
	{
		setTextNormalIds(textId, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);
	}

	public void setTextIds(String plainId, String pressedId)
	{
		setTextNormalIds(plainId, pressedId, ViewBackgroundHelper.NONE, 255);
	}

	public void setTextNormalIds(String plainId, String pressedId, String disabledId, int boundColor)
	{
		textView.setResourceKeysWithAlpha(plainId, pressedId, disabledId, boundColor);
	}

	public void setImageId(String imageId)
	{
		setImageNormalIds(imageId, ViewBackgroundHelper.NONE);
	}

	public void setImageNormalIds(String normal, String pressId)
	{
		setImageNormalPressDisableIds(normal, pressId, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);
	}

	public void setImageNormalPressIds(String normalId, String pressedId, String maskId, String overlayId)
	{
		setImageNormalPressDisableIds(normalId, pressedId, maskId, overlayId, ViewBackgroundHelper.NONE, 255);
	}

	public void setImageNormalPressDisableIds(String normalId, String pressedId, String maskId, String overlayId, String disabledId, int alpha)
	{
		imageView.setImageNormalPressDisableIds(normalId, pressedId, maskId, overlayId, disabledId, alpha);
	}

	public void setTopRightIcon(boolean need, String iconId)
	{
		// Passes INVALID_MARGIN as width and height, and align 0 through the next overload.
		setTopRightIcon(need, iconId, QBImageView2.INVALID_MARGIN, QBImageView2.INVALID_MARGIN);
	}

	public void setTopRightIcon(boolean new_need_flag, String new_icon_id, int width, int height)
	{
		setTopRightIcon(new_need_flag, new_icon_id, width, height, 0);
	}

	public void setTopRightIcon(boolean new_need_flag, String new_icon_id, int width, int height, int align)
	{
		resourceManager.setOverlay(new_need_flag, new_icon_id, width, height, align);
	}

	public void setBitmap(Bitmap bitmap)
	{
		imageView.setImageBitmap(bitmap);
	}

	public void setImageDrawable(Drawable drawable)
	{
		imageView.setImageDrawable(drawable);
	}
	
	/**
	 * Size is in raw pixels: setTextSize(24f) gives 24 px text whatever the user's font scale.
	 */
	public void setTextSize(float size)
	{
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
	
	public void setImageSize(int w,int h){
		imageView.setImageSize(w, h);
	}
	
	public void setText(CharSequence text)
	{
		textView.setText(text);
	}
	
	public void setTopRightIconEnabled(boolean enable)
	{
		// Passes a null icon id, so only the on/off flag changes what is sent to the overlay.
		setTopRightIcon(enable, null);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		imageView.setEnabled(enabled);
		textView.setEnabled(enabled);
	}
	
	public void setPressGradient(boolean fade)
	{
		resourceManager.setExitFade(fade);
	}
	

	/**
	 * The margin goes on the image side that faces the text. For example, in mode 3 the image sits
	 * above the text, so setIconMargin(8) sets an 8 px bottomMargin. Any other mode changes no
	 * margin. updateViewLayout hands the edited params back so the next layout pass uses them.
	 */
	public void setIconMargin(int m)
	{
		margin = m;
		LayoutParams lp = (LayoutParams)imageView.getLayoutParams();
		switch(layoutMode)
		{
			case 1:
				lp.rightMargin = margin;
				break;
			case 2:
				lp.leftMargin = margin;
				break;
			case 3:
				lp.bottomMargin = margin;
				break;
			case 4:
				lp.topMargin = margin;
				break;
		}
		this.updateViewLayout(imageView, lp);
	}
	public void clearTopRightIcon()
	{
		// Turns the overlay off with zero width, height and alignment.
		resourceManager.setOverlay(false, null, 0, 0, 0);
	}

	@Override
	public void setPressed(boolean setPress) {
		super.setPressed(setPress);
		// Pressing anywhere on the layout marks both children pressed, so their pressed resources
		// show together.
		imageView.setPressed(setPress);
		textView.setPressed(setPress);
	}

    @Override
	public void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		// Runs after the children draw, so what resourceManager paints, such as the top-right
		// icon, lies over the image and text.
		resourceManager.draw(canvas);
	}

	@Override
	public void setSelected(boolean setSelect) {
		super.setSelected(setSelect);
		// Selection is mirrored onto both children, as with press.
		imageView.setSelected(setSelect);
		textView.setSelected(setSelect);
	}
}
