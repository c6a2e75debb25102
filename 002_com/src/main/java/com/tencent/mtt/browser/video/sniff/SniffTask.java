/*
 * Runs video-sniff requests on the main thread and reports each result once to an observer. Each
 * send method posts message 1, 2 or 3 carrying the URL and flags. The handler stores them with
 * readMessage, calls ensureSniffer, then calls the matching sniffer method with this task as the
 * callback. If the web core is not loaded yet, the task registers as a load listener and records
 * pendingAction, and onLoaded posts the same request again. onSniffCompleted forwards the result,
 * clears the observer, and updates a static table of failing hosts that is saved in settings as a
 * "|"-separated string. Static helpers build the domain list from server rules or from built-in
 * defaults.
 */
package com.tencent.mtt.browser.video.sniff;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;
import com.tencent.smtt.export.internal.WebViewWizard;
import com.tencent.smtt.export.internal.interfaces.IVideoSniffer;
import com.tencent.smtt.export.internal.interfaces.SniffObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SniffTask
		implements EngineConfig.SkinDownloadListener, SniffObserver
{
	public ISnifferObserver observer;
	// hosts where sniffing failed; false marks an entry loaded from settings
	static HashMap<String, Boolean> sniffedHosts;
	/**
	 * Built-in rules of the form "domain|page|0", created once by getSniffDomains.
	 */
	static List<String> sniffDomainRules;
	/**
	 * The domain field of each rule, filled once from whichever rule list the first
	 * getSniffDomains call picks.
	 */
	static List<String> sniffDomains;
	IVideoSniffer sniffer;
	/**
	 * Set once the task is registered as a core-load listener, so it registers only once and
	 * unregisters on completion.
	 */
	boolean waitingForWizard = false;
	String url;
	int sniffFlags;
	/**
	 * The request to repeat in onLoaded: 0, 1 and 2 repeat messages 1, 2 and 3; -1 means none.
	 */
	int pendingAction = -1;
	Handler handler = null;

	public SniffTask(ISnifferObserver o)
	{
		this.observer = o;

		// Bound to the main looper, so the sniffer calls and the field writes in readMessage run
		// on the main thread.
		this.handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 1:
					SniffTask.this.readMessage(msg);
					// The core is not ready yet; remember which request to repeat once it loads.
					if (!SniffTask.this.ensureSniffer()) {
						SniffTask.this.pendingAction = 0; break;
					}
					if (SniffTask.this.sniffer != null) {
						SniffTask.this.sniffer.sniffHtml5Video(SniffTask.this.url, SniffTask.this.sniffFlags, SniffTask.this);
					}
					else {
						// No sniffer could be created, so failure is reported at once with a null
						// list and userType -1.
						synchronized (SniffTask.this) {
							if (SniffTask.this.observer != null) {
								SniffTask.this.observer.onSniffCompleted(null, -1, 0, SniffTask.this.url, null);
							}
						}
					}
					break;
				case 2:
					SniffTask.this.readMessage(msg);
					if (!SniffTask.this.ensureSniffer()) {
						SniffTask.this.pendingAction = 1; break;
					}
					if (SniffTask.this.sniffer != null) {
						SniffTask.this.sniffer.sniffQvodBdhdVideo(SniffTask.this.url, SniffTask.this.sniffFlags, SniffTask.this);
					}
					else if (SniffTask.this.observer != null) {
						SniffTask.this.observer.onSniffCompleted(null, -1, 0, SniffTask.this.url, null);
					}
					break;
				case 3:
					SniffTask.this.readMessage(msg);
					if (!SniffTask.this.ensureSniffer()) {
						SniffTask.this.pendingAction = 2; break;
					}
					if (SniffTask.this.sniffer != null) {
						SniffTask.this.sniffer.sniffVideo(SniffTask.this.url, SniffTask.this.sniffFlags, SniffTask.this);
					}
					else if (SniffTask.this.observer != null) {
						SniffTask.this.observer.onSniffCompleted(null, -1, 0, SniffTask.this.url, null);
					}
					break;
				}
			}
		};
	}

	/**
	 * A host not in the failure table is a sniff domain when it contains any configured domain as
	 * a substring, e.g. "m.a.com" contains "a.com". A host loaded from settings (false) returns
	 * false and starts a new HTML5 sniff. A host that failed in this run (true) returns false.
	 */
	public static boolean isSniffDomain(String url)
	{
		loadSniffedHosts();
		String host = UrlUtils.getHost(url);
		if (host != null) {
			Boolean r = (Boolean)sniffedHosts.get(host);
			if (r == null) {
				getSniffDomains();
				if (sniffDomains.size() <= 0)
					return false;
				synchronized (sniffDomains) {
					for (String d : sniffDomains) {
						if (host.contains(d)) {
							return true;
						}
					}
				}
			}
			else if (!r.booleanValue()){
				// The null observer means only onSniffCompleted's host-table update takes effect.
				new SniffTask(null).sendSniff(url, 0);
			}
		}
		return false;
	}

	public static synchronized List<String> getSniffDomains() {
		// Mode 2 selects the test rules. The default rule base is chosen only on the first call,
		// so later mode changes do not rebuild it.
		int mode = BrowserEngine.getInstance().getSettings().getSniffServerMode();
		boolean isTestModel = mode == 2;
		if (sniffDomainRules == null) {
			String js_base = "http://res.sniff.example/ipadvedio/";
			if (isTestModel)
				js_base = js_base + "snifftest/";
			else
				js_base = js_base + "js/";
			sniffDomainRules = new ArrayList();
			String[] def_js_rules = { "youku.com|" + js_base + "youku.htm|0",
					"tudou.com|" + js_base + "tudou.htm|0",
					"letv.com|" + js_base + "letv.htm|0",
					"sohu.com|" + js_base + "sohu.htm|0",
					"ku6.com|" + js_base + "ku6.htm|0",
					"v.qq.com|" + js_base + "vqq.htm|0",
					"iqiyi.com|" + js_base + "iqiyi.htm|0",
					"video.sina.com.cn|" + js_base + "sina.htm|0",
					"video.sina.cn|" + js_base + "sina.htm|0",
					"info.3g.qq.com|" + js_base + "3gqq.htm|0",
					"56.com|" + js_base + "56.htm|0",
					"pps.tv|" + js_base + "pps.htm|0",
					"fengyunzhibo|" + js_base + "fengyunzhibo.htm|0",
					"qvodbdhdmark|" + js_base + "qvodbdhd.htm|0",
					"flash2h5videomark|" + js_base + "flash2video.htm|0" };
			for (String info : def_js_rules) {
				sniffDomainRules.add(info);
			}
		}
		List<String> default_sniff_domains = UserAgentUtils.getWupManager().getSniffDomainRules();
		// Falls back to the built-in rules when the server list is null or empty, or always in
		// test mode.
		if ((default_sniff_domains == null) || (default_sniff_domains.size() <= 0) || ((default_sniff_domains.size() > 0) && (isTestModel))) {
			default_sniff_domains = sniffDomainRules;
		}
		if (sniffDomains == null) {
			sniffDomains = new ArrayList<String>();
			if (default_sniff_domains.size() > 0) {
				synchronized (default_sniff_domains) {
					for (String d : default_sniff_domains) {
						// Keeps the text before the first "|", so "a.com|p.htm|0" gives "a.com";
						// entries without a "|" are dropped.
						String[] r = d.split("\\|");
						if (r.length > 1)
							sniffDomains.add(r[0]);
					}
				}
			}
		}
		return default_sniff_domains;
	}

	static synchronized void loadSniffedHosts() {
		// The table is built once per process; every stored host starts as false.
		if (sniffedHosts == null) {
			sniffedHosts = new HashMap();
			String hosts = BrowserEngine.getInstance().getSettings().getSniffFailHosts();
			if (hosts != null) {
				String[] slist = hosts.split("\\|");
				synchronized (sniffedHosts) {
					for (int i = 0; i < slist.length; i++) {
						sniffedHosts.put(slist[i], Boolean.valueOf(false));
					}
				}
			}
		}
	}

	public void readMessage(Message msg) {
		// A non-String payload leaves url null. Each message overwrites the stored URL and flags,
		// so a newer request replaces an older pending one.
		String url = (msg.obj instanceof String) ? (String)msg.obj : null;
		int sniffFlags = msg.arg1;
		this.url = url;
		this.sniffFlags = sniffFlags;
	}

	public void sendSniff(String url, int sniffFlags) {
		Message msg = this.handler.obtainMessage(1);
		msg.obj = url;
		msg.arg1 = sniffFlags;
		msg.sendToTarget();
	}

	/**
	 * Returns false when there is no engine instance, or when the core is not loaded and this is
	 * the first wait. Otherwise it returns true and tries the wizard, even if the sniffer stays
	 * null; callers then report failure.
	 */
	boolean ensureSniffer() {
		boolean ready = true;
		if (this.sniffer == null){
			X5WebCoreEngine xWebEngine = X5WebCoreEngine.getInstance();
			if (xWebEngine == null){
				ready = false;
			}else if ((!xWebEngine.isCoreLoaded()) && (!this.waitingForWizard)){
				this.waitingForWizard = true;
				xWebEngine.addListener(this);
				ready = false;
			}
			else{
				WebViewWizard wizard = xWebEngine.getWizard();
				if (wizard != null)
					this.sniffer = wizard.createVideoSniffer(BrowserEngine.getInstance().getContext());
				if (this.sniffer != null)
					this.sniffer.setSniffDomainList(getSniffDomains());
				}
			}
			return ready;
	}

	public void sendQvodBdhdSniff(String url, int sniffFlags)
	{
		Message msg = this.handler.obtainMessage(2);
		msg.obj = url;
		msg.arg1 = sniffFlags;
		msg.sendToTarget();
	}

	public void sendVideoSniff(String url, int sniffFlags)
	{
		Message msg = this.handler.obtainMessage(3);
		msg.obj = url;
		msg.arg1 = sniffFlags;
		msg.sendToTarget();
	}

	void saveSniffedHosts()
	{
		if (sniffedHosts == null)
			return;
		Iterator<String> iter = sniffedHosts.keySet().iterator();
		String hosts = null;
		while (iter.hasNext()) {
			if (hosts == null)
				hosts = (String)iter.next();
			else
				hosts = hosts + "|" + (String)iter.next();
		}
		BrowserEngine.getInstance().getSettings().setSniffFailHosts(hosts);
	}

	@Override
	public void onLoaded()
	{
		// Repeats the pending request with the stored URL and flags; when pendingAction is -1,
		// nothing is sent.
		switch (this.pendingAction)
		{
		case 0:
			sendSniff(this.url, this.sniffFlags);

			break;
		case 1:
			sendQvodBdhdSniff(this.url, this.sniffFlags);

			break;
		case 2:
			sendVideoSniff(this.url, this.sniffFlags);
			break;
		}
	}

	@Override
	public void onSniffCompleted(List<String> list, int userType,int handlerId, String videoUrl, String title, int sniffState, String lastFailUrl)
	{
		// The observer is cleared under the lock, so it hears about at most one completion.
		synchronized (this) {
			if (this.observer != null) {
				this.observer.onSniffCompleted(list, userType, handlerId, videoUrl, title);
				this.observer = null;
			}
		}
		if (this.waitingForWizard) {
			EngineConfig.getInstance().removeListener(this);
			this.waitingForWizard = false;
		}
		// Uses the requested URL, not the found video URL, to pick the host.
		String host = UrlUtils.getHost(url);
		if (TextUtils.isEmpty(host))
			return;
		SniffTask.loadSniffedHosts();
		synchronized (sniffedHosts) {
			// Known host and state 0: removed and saved. Known host and negative state: marked
			// true, with no save because the key is already stored. Unknown host and negative
			// state: added as true and saved. Any other case changes nothing.
			if (sniffedHosts.containsKey(host)) {
				if (sniffState == 0) {
					sniffedHosts.remove(host);
					saveSniffedHosts();
				} else if (sniffState < 0) {
					sniffedHosts.put(host, Boolean.valueOf(true));
				}
			} else if (sniffState < 0) {
				sniffedHosts.put(host, Boolean.valueOf(true));
				saveSniffedHosts();
			}
		}
	}
}
