package com.tencent.mtt.browser.addressbar.input;

import android.content.Intent;

/**
 * Plain holder of an installed app offered as a suggestion: its label, its launch intent and its
 * package name, with no logic.
 */
public class SearchRequest
{
    String label;
    Intent intent;
    String packageName;
}
