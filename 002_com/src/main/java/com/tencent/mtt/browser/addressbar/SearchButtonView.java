/*
 * Draws the address-bar action button as either an icon (stop or refresh skin) or a text label.
 * The choice comes from an AddressBarManager.AddressBarState mode and the portrait flag. As a
 * TextWatcher it reclassifies the text after each edit with classifyInput: 0 for empty text, 1 for
 * text taken as a URL, 2 otherwise. setHintType then swaps the label text, but only while the last
 * applied mode is 5. The state field links the two paths: applyState writes it and setHintType
 * reads it.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class SearchButtonView extends QBFrameLayout implements TextWatcher {

    /**
     * Last mode applyState applied; setHintType acts only when it is 5.
     */
    byte state = 0;
    /**
     * 1 (initial) picks the portrait skins; 0 means landscape and makes applyState remap modes.
     */
    byte portrait = 1;
    QBImageView2 iconView;
    ThemeTextView labelView;
    
    /**
     * initViews picks these by pad or phone; every applyState call then replaces them by
     * orientation.
     */
    String refreshSkin, stopSkin;
    /**
     * Last hint accepted by setHintType while in mode 5; -1 until then.
     */
    int hintType = -1;

    public SearchButtonView(Context context) {
        
        super(context);
        
        setFocusable(true);

        initViews();
    }

    /**
     * Returns 0 for empty text, 1 for URL-like text and 2 for search text. When isKnownUrl does
     * not match, "abc.c" gives 2 because its last label has one character, and "a.中国" gives 1
     * through isCommonChineseWord.
     */
    public static int classifyInput(String content) {
        if (StringUtils.isEmpty(content))
            return 0;
        int result = 2;
        // The ideographic full stop becomes '.', so text typed with a Chinese input method splits
        // into labels like ASCII dots.
        content = content.replace("\u3002", ".");
        String lowercaseString = content.toLowerCase();
        if (UrlUtils2.isKnownUrl(lowercaseString)) {
            result = 1;
        } else {
            int slashIdx = content.indexOf('/');
            if (slashIdx != -1 || !content.endsWith("\\.")) {
                String digits = content.replaceAll("\\.", "");
                if (StringUtils.isEmpty(digits) || !StringUtils.isNumeric(digits)) {
                    if (slashIdx == -1) {
                        int dotCount = 0;
                        // Counts trailing dots. One, as in "abc.", is allowed; two or more, as in
                        // "abc..", end with 2.
                        int pos = lowercaseString.length() - 1;
                        while (pos >= 0) {
                            char curChar = lowercaseString.charAt(pos);
                            if (curChar != '.')
                                break;
                            dotCount++;
                            if (dotCount > 1)
                                return result;
                            pos--;
                        }
                        // split drops trailing empty strings, so "abc." gives ["abc"] and skips
                        // the label test, while a lone "." gives an empty array and returns 2.
                        String[] token = lowercaseString.split("\\.");
                        if (token.length == 0)
                            return result;
                        if (token != null && token.length > 1) {
                            String hostTLD = token[token.length - 1];

                            // A non-Chinese last label of one character or all digits keeps 2. A
                            // Chinese last label decides at once: 1 only for the fixed words.
                            if (!StringUtils.haveChineseChar(hostTLD)) {
                                if (hostTLD.length() < 2) {
                                    return result;
                                }
                                if (StringUtils.isNumeric(hostTLD)) {
                                    return result;
                                }
                            } else {
                                if (isCommonChineseWord(hostTLD)) {
                                    result = 1;
                                }
                                return result;
                            }
                        }
                    }

                    // If the part UrlUtils.stripPath returns holds a space or '@', the text stays
                    // 2.
                    String nPath = UrlUtils.stripPath(content);
                    if (!StringUtils.isEmpty(nPath) && (nPath.indexOf(' ') != -1 || nPath.indexOf('@') != -1))
                        return result;
                    String protocol = UrlUtils2.extractScheme(content);
                    result = (lowercaseString.equals("http:") || lowercaseString.equals("http:/")
                            || content.startsWith("http://") || protocol != null) ? 1 : 2;
                    if (content.startsWith(":")) {
                        result = 2;
                    }
                } else {
                    // Exceptions from the IP check are ignored, leaving the result at 2.
                    try {
                        if (UrlUtils.isIpUrl(content)) {
                            result = 1;
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                return result;
            }
        }
        return result;
    }

    void applyState(AddressBarManager.AddressBarState curState) {

        byte curstate = curState.mode;
        // In landscape (portrait == 0), every mode except 2 becomes 3. It becomes 4 instead,
        // a disabled refresh icon, when the current page reports can(7) as false.
        if ((portrait == 0) && (curState != null) && curstate != 2) {
            BrowserPage currentPage = BrowserEngine.getInstance().getCurrentPage();
            if (currentPage != null && !currentPage.can(7)) {
                curstate = 4;
            } else {
                curstate = 3;
            }
        }

        // Chooses the skin pair by orientation on every call, replacing the pad pair set in
        // initViews.
        if (portrait == 0) {
            refreshSkin = "theme_adrbar_btn_refresh_normal";
            stopSkin = "theme_adrbar_btn_stop_normal";
        } else {
            refreshSkin = "theme_adrbar_btn_refresh_normal_portrait";
            stopSkin = "theme_adrbar_btn_stop_normal_portrait";
        }

        // Mode 0 hides the button and 2 shows the stop icon. 3 shows an enabled refresh icon; 4
        // shows one that is disabled and has no pressed skin. 5 shows the label, filling in a
        // default only when it is empty. 1 shows the label with fixed text in portrait.
        switch (curstate) {
        case 0:
            setVisibility(View.GONE);
            break;

        case 2:
            setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.GONE);
            iconView.setImageNormalPressDisableIds(stopSkin, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_toolbar_item_pressed", stopSkin,127);
            iconView.setEnabled(true);
            break;

        case 3:
            setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.GONE);
            iconView.setImageNormalPressDisableIds(refreshSkin, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_toolbar_item_pressed", refreshSkin,127);
            iconView.setEnabled(true);
            break;

        case 4:
            setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.GONE);
            iconView.setImageNormalPressDisableIds(refreshSkin, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, refreshSkin,127);
            iconView.setEnabled(false);
            break;

        case 5:
            setVisibility(View.VISIBLE);
            labelView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(labelView.getText().toString())) {
                labelView.setText(ResourceHelper.getStringById(R.string.be));
            }
            break;

        case 1:
            if (portrait != 0) {
                setVisibility(View.VISIBLE);
                labelView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                labelView.setText(ResourceHelper.getStringById(R.string.y));
            } else {
                return;
            }
            break;

        default:
            break;
        }
        // Modes outside the switch are still recorded here without changing the view.
        state = curstate;
    }

    private void initViews() {
        iconView = new QBImageView2(getContext());
        labelView = new ThemeTextView(getContext());
        labelView.setTextColorKeys("theme_adrbar_btn_search_text_normal", "theme_adrbar_btn_search_text_pressed");
        labelView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
        labelView.setGravity(Gravity.CENTER);
        LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Icon and label share one centered full-size slot; each visible branch of applyState sets
        // the other one to GONE.
        addView(iconView, params);
        addView(labelView, params);

        // Hidden until applyState picks a visible mode.
        setVisibility(View.GONE);

        if (DeviceUtils2.isPad()) {
            refreshSkin = "theme_adrbar_btn_refresh_normal_pad";
            stopSkin = "theme_adrbar_btn_stop_normal_pad";
        } else {
            refreshSkin = "theme_adrbar_btn_refresh_normal";
            stopSkin = "theme_adrbar_btn_stop_normal";
        }
    }
    
    /**
     * True only for four fixed words; null or empty input gives false.
     */
    private static boolean isCommonChineseWord(String word) {
        if (!StringUtils.isEmpty(word))  {
            return "中国".equals(word) || "网络".equals(word) || "公司".equals(word) || "世界".equals(word);
        }
        return false;
    }
    
    /**
     * Ignored unless the last applied mode is 5. Each of 0, 1 and 2 picks its own label string;
     * hint 0 uses the same default that mode 5 fills in. Any other value keeps the text but is
     * still stored.
     */
    void setHintType(int hintType) {

        if (state != 5) {
            return;
        }
        
        labelView.setVisibility(View.VISIBLE);
        this.hintType = hintType;
        if (hintType == 0) {
            labelView.setText(ResourceHelper.getStringById(R.string.be));
        } else if (hintType == 2) {
            labelView.setText(ResourceHelper.getStringById(R.string.y));
        } else if (hintType == 1) {
            labelView.setText(ResourceHelper.getStringById(R.string.x));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called after each edit once this view is registered as a watcher; empty text classifies
        // as 0.
        setHintType(SearchButtonView.classifyInput(s.toString()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


}
