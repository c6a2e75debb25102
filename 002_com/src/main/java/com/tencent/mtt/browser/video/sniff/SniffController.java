/*
 * Collects video links for one web view into its own list and mirrors them into SniffCache. The
 * qvod and bdhd switches are read from settings once, at construction. Links arrive in two ways:
 * handleUrl takes a known URL directly, while sniff starts an asynchronous SniffTask whose
 * callback passes each found URL to addItem. addItem stores the item, adds it to the shared cache
 * if the page is active, and on the first item updates the page's playback state according to
 * sniffMode. reset sets the mode and empties the list, so the next page's first link again
 * triggers that update.
 */
package com.tencent.mtt.browser.video.sniff;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.X5ProxyService;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SniffController
{
	public ArrayList<SniffCache.SniffItem> items;
	public boolean bdhdEnabled;
	public boolean qvodEnabled;
	IX5WebView webView;
	private int sniffMode;

	public SniffController(IX5WebView wv)
	{
		this.items = new ArrayList<SniffCache.SniffItem>();
		this.bdhdEnabled = true;
		this.qvodEnabled = true;
		this.webView = null;

		this.webView = wv;
		this.bdhdEnabled = BrowserEngine.getInstance().getSettings().getBdhdSniffSwitch() != 0;
		this.qvodEnabled = BrowserEngine.getInstance().getSettings().getQvodSniffSwitch() != 0;
	}

	public void reset(String url, int sniffMode) {
		this.sniffMode = sniffMode;
		this.items.clear();
	}

	public void handleUrl(String url, String mime) {
		boolean needsniff = false;
		String mime_type = mime;
		// A scheme prefix overrides whatever MIME type was passed in.
		if (url.startsWith("qvod://")) {
			mime_type = "application/qvod-plugin";
		} else if (url.startsWith("bdhd://")) {
			mime_type = "application/player-activex";
		}
		if (!"application/qvod-plugin".equalsIgnoreCase(mime_type) ? (
				(!url.startsWith("bdhd://")) || this.bdhdEnabled) : this.qvodEnabled) {
			needsniff = true;
		}
		if ((needsniff) && (!isAlreadyListed(url))) {
			addItem(url, webView.getTitle(), mime_type);
		}
	}

	public void addItem(String url, String title, String mime) {
		// The name parsed from the URL wins; the page title is used only when none can be parsed.
		String qvodTitle = StringUtils.getQvodVideoName(url);
		if (qvodTitle == null)
			qvodTitle = title;
		SniffCache.SniffItem item = new SniffCache.SniffItem();
		item.url = url;
		item.title = qvodTitle;
		item.mimeType = mime;
		this.items.add(item);
		BrowserEngine engine = BrowserEngine.getInstance();
		SniffCache.addIfActive(this.webView, engine, url, item.title,item.mimeType);

		// Modes 0, 4, 6, 7, 8 and 9 select the play-icon style of playback update.
		boolean playIcon = (this.sniffMode == 0)
				|| (this.sniffMode == 6)
				|| (this.sniffMode == 4)
				|| (this.sniffMode == 9)
				|| (this.sniffMode == 7)
				|| (this.sniffMode == 8);
		// Only the first item in the local list updates the page: the play-icon modes pass enable
		// false with animation, and the others pass enable true without it. Later items change
		// nothing.
		if (this.items.size() < 2)
			if (playIcon)
				SniffCache.applyToActiveTab(this.webView, engine, false, true);
			else
				SniffCache.applyToActiveTab(this.webView, engine, true, false);
	}

	public boolean isAlreadyListed(String url) {
		boolean found = false;
		if (this.items.size() <= 0)
			return false;
		// matches the "|id|" part of a sniffed url
		Pattern idpatt = Pattern.compile("[|]\\w+[|]");
		String id_str = null;
		Matcher m = idpatt.matcher(url);
		if (m.find()) {
			id_str = m.group();
		}
		if (id_str == null)
			return false;
		for (int i = 0; i < this.items.size(); i++) {
			String str = this.items.get(i).url;
			if (str == null)
				continue;
			m = idpatt.matcher(str);
			if (m.find()) {
				String id_str2 = m.group();
				if (id_str.equals(id_str2)) {
					return true;
				}
			}
		}

		return found;
	}

	/**
	 * The mode is recorded even when there is no web view.
	 */
	public void sniff(String url, int type) {
		this.sniffMode = type;
		if (this.webView == null)
			return;
		// Sniffing is skipped on mobile sites, when both switches are off, or when the proxy
		// service reports that a Wi-Fi login is needed.
		boolean isSniff = ((this.webView.isMobileSite()) || ((!this.qvodEnabled) && (!this.bdhdEnabled)) || (X5ProxyService.getInstance().getNeedWIFILogin())) ? false : true;
		// With the bdhd switch on, a URL containing "bdhd" is sniffed despite the checks above.
		if ((this.bdhdEnabled) && (url.contains("bdhd")))
			isSniff = true;
		if (isSniff) {
			SniffTask task = new SniffTask(new ISnifferObserver(){
				@Override
				public void onSniffCompleted(List<String> list, int userType, int handlerId, String url, String title)
                {
					// A null or empty result adds nothing.
					if ((list != null) && (list.size() > 0))
					{
                        // The type is kept across loop iterations, so an entry without either
                        // prefix takes the previous entry's type, or null if no prefix has been
                        // seen yet.
                        String mime_type = null;
						for (int i = 0; i < list.size(); i++) {
							String theurl = (String)list.get(i);
							if (theurl.startsWith("qvod://"))
								mime_type = "application/qvod-plugin";
							else if (theurl.startsWith("bdhd://")) {
								mime_type = "application/player-activex";
							}
							SniffController.this.addItem((String)list.get(i), SniffController.this.webView.getTitle(), mime_type);
						}
					}
				}
			});
			task.sendQvodBdhdSniff(url, 0);
		}
	}
}
