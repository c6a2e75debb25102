package com.tencent.mtt.browser.file;

import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Groups local video files into movies: files whose names differ only in an episode number
 * ("Show 01.mp4", "Show 02.mp4") form one movie entry (a folder-like FSFileInfo whose fileTree holds
 * the episodes); videos that pair with nothing are gathered under the unfiled entry.
 */
public final class MovieInfoHelper
{
  public static final String UNFILED_TITLE = ResourceHelper.getStringById(R.string.file_unfiled_videos);

  /** A trailing episode mark: "第12集", "E12", "EP12", "-12", "_12", " 12", "[12]". */
  private static final Pattern EPISODE = Pattern.compile(
      "(?i)[\\s._\\-\\[(]*(?:第\\s*(\\d+)\\s*[集话期]|ep?\\s*(\\d+)|(\\d{1,3}))[\\])]*$");

  private MovieInfoHelper()
  {
  }

  private static String baseName(String fileName)
  {
    if (fileName == null)
      return "";
    int dot = fileName.lastIndexOf('.');
    return dot > 0 ? fileName.substring(0, dot) : fileName;
  }

  /** The movie a file belongs to: its name without extension and episode mark; a movie entry's title. */
  public static String getMovieName(FSFileInfo info)
  {
    if (info == null)
      return null;
    if (info.fileTree != null && !TextUtils.isEmpty(info.title))
      return info.title;
    String base = baseName(info.fileName);
    Matcher m = EPISODE.matcher(base);
    String name = m.find() && m.start() > 0 ? base.substring(0, m.start()) : base;
    name = name.trim();
    return name.isEmpty() ? base : name;
  }

  /** The episode number in a file name, or -1. */
  static int episodeOf(FSFileInfo info)
  {
    Matcher m = EPISODE.matcher(baseName(info.fileName));
    if (!m.find())
      return -1;
    for (int g = 1; g <= 3; g++)
    {
      if (m.group(g) != null)
      {
        try
        {
          return Integer.parseInt(m.group(g));
        }
        catch (NumberFormatException e)
        {
          return -1;
        }
      }
    }
    return -1;
  }

  /** The video files among the entries. */
  public static ArrayList<FSFileInfo> filterFiles(ArrayList<FSFileInfo> files)
  {
    ArrayList<FSFileInfo> result = new ArrayList<FSFileInfo>();
    if (files == null)
      return result;
    for (FSFileInfo f : files)
    {
      if (f != null && !f.isDirectory && BrowserFileHelper.isVideoFile(f.fileName))
        result.add(f);
    }
    return result;
  }

  /** Sets each file's group key (its movie name); with named also its display name (extraInfo). */
  public static void fillInfo(ArrayList<FSFileInfo> files, boolean named)
  {
    if (files == null)
      return;
    for (FSFileInfo f : files)
    {
      f.groupKey = getMovieName(f);
      if (named && TextUtils.isEmpty(f.extraInfo))
        f.extraInfo = f.groupKey;
    }
  }

  /** Movie entries for the files: one per name shared by two or more files, the rest unfiled. */
  public static ArrayList<FSFileInfo> groupMovies(ArrayList<FSFileInfo> files)
  {
    Map<String, ArrayList<FSFileInfo>> byName = new LinkedHashMap<String, ArrayList<FSFileInfo>>();
    if (files != null)
    {
      for (FSFileInfo f : files)
      {
        if (f == null || f.isDirectory)
          continue;
        String key = getMovieName(f).toLowerCase(Locale.ROOT);
        ArrayList<FSFileInfo> list = byName.get(key);
        if (list == null)
          byName.put(key, list = new ArrayList<FSFileInfo>());
        list.add(f);
      }
    }
    ArrayList<FSFileInfo> result = new ArrayList<FSFileInfo>();
    ArrayList<FSFileInfo> unfiled = new ArrayList<FSFileInfo>();
    for (ArrayList<FSFileInfo> list : byName.values())
    {
      if (list.size() > 1)
        result.add(makeMovie(getMovieName(list.get(0)), list));
      else
        unfiled.addAll(list);
    }
    if (!unfiled.isEmpty())
      result.add(makeMovie(UNFILED_TITLE, unfiled));
    return result;
  }

  private static FSFileInfo makeMovie(String title, ArrayList<FSFileInfo> episodes)
  {
    FSFileInfo movie = new FSFileInfo();
    movie.isDirectory = true;
    movie.title = title;
    movie.fileName = title;
    movie.fileTree = episodes;
    FSFileInfo first = episodes.get(0);
    movie.parentPath = first.filePath == null ? null : new File(first.filePath).getParent();
    movie.filePath = movie.parentPath == null ? title : new File(movie.parentPath, title).getPath();
    for (FSFileInfo e : episodes)
    {
      movie.size += e.size;
      movie.modifiedTime = Math.max(movie.modifiedTime, e.modifiedTime);
    }
    movie.previewPath = first.filePath;
    return movie;
  }

  /** The episodes of a movie entry, or null for a plain file. */
  public static ArrayList<FSFileInfo> getMovieItems(FSFileInfo info)
  {
    return info == null ? null : info.fileTree;
  }

  /** Every file under an entry, episodes of nested entries included. */
  public static ArrayList<FSFileInfo> listTreeFiles(FSFileInfo info)
  {
    if (info == null || info.fileTree == null)
      return null;
    ArrayList<FSFileInfo> result = new ArrayList<FSFileInfo>();
    for (FSFileInfo f : info.fileTree)
    {
      ArrayList<FSFileInfo> sub = listTreeFiles(f);
      if (sub != null)
        result.addAll(sub);
      else
        result.add(f);
    }
    return result;
  }

  /** The movie entries that the changed files make up. */
  public static List<FSFileInfo> mergeChanges(LinkedList<FSFileInfo> adds, LinkedList<FSFileInfo> removes)
  {
    return mergeEntries(adds, removes);
  }

  public static List<FSFileInfo> mergeEntries(List<FSFileInfo> added, List<FSFileInfo> removed)
  {
    ArrayList<FSFileInfo> all = new ArrayList<FSFileInfo>();
    if (removed != null)
      all.addAll(removed);
    if (added != null)
      all.addAll(added);
    return groupMovies(all);
  }

  public static LinkedList<FSFileInfo> pickMovies(LinkedList<FSFileInfo> removed, LinkedList<FSFileInfo> added)
  {
    return new LinkedList<FSFileInfo>(mergeEntries(added, removed));
  }

  /** Episodes in episode order; files without a number after the numbered ones, by name. */
  public static void sortEpisodes(List<FSFileInfo> episodes)
  {
    Collections.sort(episodes, new Comparator<FSFileInfo>()
    {
      @Override
      public int compare(FSFileInfo a, FSFileInfo b)
      {
        int ea = episodeOf(a), eb = episodeOf(b);
        if (ea != eb)
          return ea < 0 ? 1 : eb < 0 ? -1 : ea - eb;
        return String.valueOf(a.fileName).compareToIgnoreCase(String.valueOf(b.fileName));
      }
    });
  }

  /** Movies by title (or newest first byTime), the unfiled entry last. */
  public static void sortMovies(List<FSFileInfo> movies, final boolean byTime)
  {
    Collections.sort(movies, new Comparator<FSFileInfo>()
    {
      @Override
      public int compare(FSFileInfo a, FSFileInfo b)
      {
        boolean ua = UNFILED_TITLE.equals(a.title), ub = UNFILED_TITLE.equals(b.title);
        if (ua != ub)
          return ua ? 1 : -1;
        if (byTime)
          return Long.compare(b.modifiedTime, a.modifiedTime);
        return String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
      }
    });
  }
}
