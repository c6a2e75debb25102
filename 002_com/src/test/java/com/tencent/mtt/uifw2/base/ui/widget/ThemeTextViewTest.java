/*
 * Robolectric test of ThemeTextView.setHighlight. Each regex match in the text gets one span whose
 * colour comes from the installed skin by key. The span uses the normal key while the view is not
 * pressed and the pressed key while it is.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

import com.tencent.mtt.uifw2.base.res.TestSkin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeTextViewTest {

    @Test
    public void highlightsEveryMatchInTheSkinsNormalOrPressedColour() {
        TestSkin skin = TestSkin.install();
        // Skin colours are registered under the keys that setHighlight is later given.
        skin.colors.put("hl", 0xffff0000);
        skin.colors.put("hl_pressed", 0xff00ff00);
        ThemeTextView view = new ThemeTextView(RuntimeEnvironment.getApplication());
        view.setText("call 123 or 456");
        // [0-9]+ matches 123 and 456, so two spans are expected, and spans[0] must cover 123.
        view.setHighlight("[0-9]+", "hl", "hl_pressed");

        Spanned text = (Spanned) view.getText();
        CharacterStyle[] spans = text.getSpans(0, text.length(), CharacterStyle.class);
        assertEquals(2, spans.length);
        assertEquals("123", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        TextPaint paint = new TextPaint();
        // updateDrawState writes the span's current colour into a fresh paint, which is how the
        // colour is read back here.
        spans[0].updateDrawState(paint);
        assertEquals(0xffff0000, paint.getColor());
        // The same span, with no new highlight call, switches to the pressed colour once the view
        // is pressed.
        view.setPressed(true);
        spans[0].updateDrawState(paint);
        assertEquals(0xff00ff00, paint.getColor());
    }
}
