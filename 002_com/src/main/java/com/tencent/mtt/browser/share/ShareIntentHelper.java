package com.tencent.mtt.browser.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the apps that take shared text (ACTION_SEND) and hands content to one of them.
 */
public class ShareIntentHelper
{
  private final Context context;
  private boolean includeSelf = true;
  private List<ResolveInfo> targets;

  public ShareIntentHelper(Context context)
  {
    this.context = context;
  }

  /** The next query leaves out this app's own share activities. */
  public void resetIncludeSelf()
  {
    includeSelf = false;
  }

  /**
   * The apps that take shared text, WeChat's timeline entry left out unless withTimeline (the
   * chooser shows it as its own row).
   */
  public List<ResolveInfo> queryTargets(boolean withTimeline)
  {
    Intent send = new Intent(Intent.ACTION_SEND);
    send.setType("text/plain");
    List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(send, 0);
    List<ResolveInfo> result = new ArrayList<ResolveInfo>();
    for (ResolveInfo info : found)
    {
      if (info.activityInfo == null)
        continue;
      String pkg = info.activityInfo.packageName;
      if (!includeSelf && context.getPackageName().equals(pkg))
        continue;
      if (withTimeline && "com.tencent.mm".equals(pkg) && info.activityInfo.name != null
          && info.activityInfo.name.contains("Timeline"))
        continue;
      result.add(info);
    }
    targets = result;
    return result;
  }

  public List<ResolveInfo> getTargets()
  {
    return targets;
  }

  public boolean hasWeixinTarget()
  {
    if (targets == null)
      return false;
    for (ResolveInfo info : targets)
    {
      if (info.activityInfo != null && info.activityInfo.packageName.contains("com.tencent.mm"))
        return true;
    }
    return false;
  }

  /**
   * Sends the content to the app (package, and activity when given): an existing image file as a
   * stream, else the text with the link appended.
   */
  public void shareToApp(int shareType, String text, String url, String imagePath, String packageName, String activityName)
  {
    Intent intent = new Intent(Intent.ACTION_SEND);
    String body = TextUtils.isEmpty(text) ? "" : text;
    if (!TextUtils.isEmpty(url) && !body.contains(url))
      body = TextUtils.isEmpty(body) ? url : body + " " + url;
    if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile())
    {
      intent.setType("image/*");
      intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
    }
    else
    {
      intent.setType("text/plain");
    }
    intent.putExtra(Intent.EXTRA_TEXT, body);
    if (!TextUtils.isEmpty(packageName))
    {
      if (!TextUtils.isEmpty(activityName))
        intent.setClassName(packageName, activityName);
      else
        intent.setPackage(packageName);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
