/*
 * An EditText that can rule faint horizontal lines across the text area, spaced one text line
 * apart. Its small wrappers set the input mode, a length cap, colours and watchers, and can show
 * the soft keyboard.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The share text box: an edit field that can rule a line under each line of text.
 */
public class EditTextWithLine extends EditText
{
  private final Paint linePaint = new Paint();
  /**
   * Lines are ruled by default; setDrawLines turns them off or on and redraws the view.
   */
  private boolean drawLines = true;

  public EditTextWithLine(Context context)
  {
    this(context, null);
  }

  public EditTextWithLine(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(1f);
    // The lines are a faint translucent black, one pixel wide.
    linePaint.setColor(0x33000000);
  }

  public void setDrawLines(boolean drawLines)
  {
    this.drawLines = drawLines;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    if (drawLines)
    {
      int lineHeight = getLineHeight();
      // Lines fill the whole box even when the text is short. With a height of 300, padding of 10
      // top and bottom, and a line height of 40, (300-20)/40 gives 7 lines even for 3 lines of
      // text. Math.max(1, ...) guards against a zero line height.
      int count = Math.max(getLineCount(), (getHeight() - getPaddingTop() - getPaddingBottom()) / Math.max(1, lineHeight));
      int left = getPaddingLeft();
      int right = getWidth() - getPaddingRight();
      for (int i = 1; i <= count; i++)
      {
        // Each line sits one pixel above the bottom of its text line. With a top padding of 10 and
        // a line height of 40, the lines fall at y = 49, 89, and so on.
        float y = getPaddingTop() + i * lineHeight - 1;
        canvas.drawLine(left, y, right, y, linePaint);
      }
    }
    // The lines are drawn before the super call, so the text paints over them.
    super.onDraw(canvas);
  }

  /** 1 is one line of plain text; other modes allow several lines. */
  public void setInputMode(int mode)
  {
    setInputType(mode == 1 ? InputType.TYPE_CLASS_TEXT
        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
  }

  public void setMaxLength(int length)
  {
    // This replaces every input filter on the field with a single length cap.
    setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
  }

  public void setHintColorId(int color)
  {
    setHintTextColor(color);
  }

  public void setTextColorId(int color)
  {
    setTextColor(color);
  }

  public void setActionListener(TextView.OnEditorActionListener listener)
  {
    setOnEditorActionListener(listener);
  }

  public void addTextWatcher(TextWatcher watcher)
  {
    addTextChangedListener(watcher);
  }

  public void removeTextWatcher(TextWatcher watcher)
  {
    removeTextChangedListener(watcher);
  }

  public void removeWatcher(TextWatcher watcher)
  {
    removeTextChangedListener(watcher);
  }

  public void clearText()
  {
    setText("");
  }

  public int getTextLength()
  {
    // Returns 0 instead of failing when the field has no text.
    return getText() == null ? 0 : getText().length();
  }

  public void showKeyboard()
  {
    // The field takes focus first, because the soft keyboard is shown for the focused view.
    requestFocus();
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null)
      imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
  }
}
