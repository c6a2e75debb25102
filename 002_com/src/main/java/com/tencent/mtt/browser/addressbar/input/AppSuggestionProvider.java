/*
 * Offers installed launcher apps as address-bar suggestions. loadApps() must run first: its
 * background task asks the package manager for every launcher activity, turns each into a
 * SearchRequest holding label, package and an explicit launch intent, and hands the list to
 * setApps() when it completes. Until then searchApps() returns null. Afterwards searchApps()
 * scores every app against the typed word with scoreMatch() and turns the best two into
 * SearchSuggestion items of kind 11, each with its app icon attached.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class AppSuggestionProvider
{
	/**
	 * Null until the task started by loadApps() finishes; each reload replaces the whole list.
	 */
	private ArrayList<SearchRequest> apps;
	private Context context;

	public AppSuggestionProvider(Context context)
	{
		this.context = context;
	}

	/**
	 * Ranks how well the label matches: 100 for equal ignoring case, 80 for a case-sensitive
	 * prefix, 60 for a prefix ignoring case, 40 for a case-sensitive substring, 20 for a substring
	 * ignoring case, else 0. For word "map" and label "Maps" the case-sensitive prefix test fails,
	 * and the third test gives 60.
	 */
	private int scoreMatch(String word, SearchRequest target)
	{
		int ret = 0;
		int len = word.length();
		// A label shorter than the word scores 0, which also keeps substring(0, len) in range; a
		// null or empty label scores 0.
		if (!TextUtils.isEmpty(target.label) && len <= target.label.length())
		{
			if (target.label.equalsIgnoreCase(word))
			{
				ret = 100;
			}
			else if (target.label.startsWith(word))
			{
				ret = 80;
			}
			else if (word.equalsIgnoreCase(target.label.substring(0, len)))
			{
				ret = 60;
			}
			else if (target.label.contains(word))
			{
				ret = 40;
			}
			else if (target.label.toLowerCase().contains(word.toLowerCase()))
			{
				ret = 20;
			}
		}
		// Only a real match gets the +10 bonus, so an unmatched app stays at 0 and is never
		// suggested.
		if (ret > 0 && target.packageName != null && target.packageName.startsWith("com.tencent"))
		{
			ret += 10;
		}
		return ret;
	}

	private void setApps(ArrayList<SearchRequest> apps)
	{
		this.apps = apps;
	}

	public ArrayList<SearchSuggestion> searchApps(String word)
	{
		ArrayList<SearchSuggestion> items = null;
		try
		{
			if (!TextUtils.isEmpty(word) && apps != null && apps.size() > 0)
			{
				items = new ArrayList<SearchSuggestion>();
				PackageManager pm = context.getPackageManager();
				int count = apps.size();
				int maxIndex = -1;
				int maxScore = 0;
				int maxIndex2 = -1;
				int maxScore2 = 0;
				for (int i = 0; i < count; ++i)
				{
					SearchRequest app = apps.get(i);
					int score = scoreMatch(word, app);
					// Keeps the two best scores in one pass, and a new best pushes the old best to
					// second place. Ties keep the earlier app, so scores 40, 80, 40 give the
					// second app first and the first app second. A score of 0 is never picked
					// because both maxima start at 0.
					if (score > maxScore)
					{
						maxScore2 = maxScore;
						maxScore = score;
						maxIndex2 = maxIndex;
						maxIndex = i;
					}
					else if (score > maxScore2)
					{
						maxScore2 = score;
						maxIndex2 = i;
					}
				}
				if (maxIndex >= 0)
				{
					SearchRequest app = apps.get(maxIndex);
					SearchSuggestion item = new SearchSuggestion();
					item.extraKey = ResourceHelper.getStringById(R.string.bv);
					item.url = ResourceHelper.getStringById(R.string.aw6);
					item.title = app.label;
					item.kind = 11;
					item.intent = app.intent;
					// getApplicationIcon throws when the package cannot be found, and the catch
					// below then drops the whole list, not just this item.
					item.icon = pm.getApplicationIcon(app.packageName);
					items.add(item);
				}
				if (maxIndex2 >= 0)
				{
					SearchRequest app = apps.get(maxIndex2);
					SearchSuggestion item = new SearchSuggestion();
					item.extraKey = ResourceHelper.getStringById(R.string.bv);
					item.url = ResourceHelper.getStringById(R.string.aw6);
					item.title = app.label;
					item.kind = 11;
					item.intent = app.intent;
					item.icon = pm.getApplicationIcon(app.packageName);
					items.add(item);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure yields null, the same result as no suggestions.
			items = null;
		}
		return items;
	}

	public void loadApps()
	{
		new AsyncTask<Void, Void, ArrayList<SearchRequest>>()
		{
			@Override
			protected ArrayList<SearchRequest> doInBackground(Void... params)
			{
				return queryApps(params);
			}

			protected ArrayList<SearchRequest> queryApps(Void... params)
			{
				ArrayList<SearchRequest> apps = new ArrayList<SearchRequest>();
				try
				{
					PackageManager pm = context.getPackageManager();
					// MAIN plus LAUNCHER matches the activities listed in the home-screen app
					// launcher.
					Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
					if (list != null && list.size() > 0)
					{
						int count = list.size();
						for (int i = 0; i < count; ++i)
						{
							SearchRequest app = new SearchRequest();
							ResolveInfo resInfo = list.get(i);
							String name = resInfo.activityInfo.name;
							CharSequence label = resInfo.loadLabel(pm);
							// A missing label is kept as null, and scoreMatch() gives such apps 0.
							app.label = label != null ? label.toString() : null;
							app.packageName = resInfo.activityInfo.packageName;
							Intent launchIntent = new Intent();
							// The explicit component makes the suggestion start exactly this
							// activity.
							launchIntent.setComponent(new ComponentName(app.packageName, name));
							app.intent = launchIntent;
							if (app.intent != null)
							{
								apps.add(app);
							}
						}
					}
				}
				catch (Exception e)
				{
				}
				// After an exception, the apps gathered before it are still returned.
				return apps;
			}

			protected void onPostExecute(ArrayList<SearchRequest> result)
			{
				applyResult(result);
			}

			// Called from onPostExecute, which AsyncTask runs on the main thread, so the list is
			// published there.
			protected void applyResult(ArrayList<SearchRequest> result)
			{
				super.onPostExecute(result);
				setApps(result);
			}
		}.execute();
	}
}
