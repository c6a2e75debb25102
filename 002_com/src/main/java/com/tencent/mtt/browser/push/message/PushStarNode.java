package com.tencent.mtt.browser.push.message;

/**
 * A "star" node of a push message's content: a rating whose title holds the number of stars,
 * possibly after leading ideographic spaces that indent it.
 */
public class PushStarNode extends PContent
{
}
