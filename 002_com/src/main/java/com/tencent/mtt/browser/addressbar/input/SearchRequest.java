package com.tencent.mtt.browser.addressbar.input;

import android.content.Intent;

/**
 * Plain holder of a query, its intent and an extra string, with no logic.
 */
public class SearchRequest
{
    String query;
    Intent intent;
    String extra;
}
