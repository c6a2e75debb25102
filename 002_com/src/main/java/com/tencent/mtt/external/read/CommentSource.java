/*
 * Callback that delivers a batch of comment summaries for one request.
 */
package com.tencent.mtt.external.read;

import MTT.CommentSum;

import java.util.ArrayList;

public interface CommentSource {
	public void onCommentsReady(int request, int flag, int count, ArrayList<CommentSum> comments);
}
