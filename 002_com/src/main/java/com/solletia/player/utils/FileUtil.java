package com.solletia.player.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Small file helpers of the player. */
public final class FileUtil
{
  private FileUtil()
  {
  }

  /** Deletes the file, or the folder with all it holds; true when nothing is left. */
  public static boolean delete(File file)
  {
    if (file == null || !file.exists())
      return true;
    File[] children = file.listFiles();
    if (children != null)
    {
      for (File c : children)
        delete(c);
    }
    return file.delete();
  }

  /** The file's text (UTF-8), or null when it can't be read. */
  public static String readFile(File file)
  {
    try (InputStream in = new FileInputStream(file))
    {
      byte[] data = new byte[(int) file.length()];
      int off = 0, n;
      while (off < data.length && (n = in.read(data, off, data.length - off)) > 0)
        off += n;
      return new String(data, 0, off, StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      return null;
    }
  }

  /** Writes the text (UTF-8) to the path, making its folder; true on success. */
  public static boolean writeFile(String content, String path)
  {
    File file = new File(path);
    File dir = file.getParentFile();
    if (dir != null && !dir.exists())
      dir.mkdirs();
    try (OutputStream out = new FileOutputStream(file))
    {
      out.write(content.getBytes(StandardCharsets.UTF_8));
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }
}
