/*
 * Tracks the byte ranges of a download split into numbered sections, kept in a concurrent map
 * keyed by section id, and persists them to a hidden '.<name>.dltmp' file in the download folder.
 * The file holds the total length followed by three longs per section (start, end, bytes written),
 * so n sections take 8 + 24n bytes, e.g. 80 bytes for 3. load reads into the live map and, on a
 * failed read, clears it and deletes the file. tryLoad reads into local copies and adopts them
 * only when every section is present and none ends past the content length. save writes the map
 * back from offset 0.
 */
package com.tencent.mtt.browser.download;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 下载的存储结构，对应存储在内存和磁盘上的下载状态信息。
 * 
 */
public class SectionFileStore
{
	public static class Section
	{
		public int sectionId = -1;
		public long startPos;
		/**
		 * Ranges are inclusive: a section covers endPos - startPos + 1 bytes.
		 */
		long endPos;
		public long currentPos;

		/**
		 * Bytes written so far, counted from startPos; currentPos is derived from it on load.
		 */
		public long writePos;

		protected Section(int Id)
		{
			this.sectionId = Id;
		}

		public long getEndPos()
		{
			return endPos;
		}

		public void setEndPos(long end)
		{
			this.endPos = end;
		}

		public void readFrom(DataInput file) throws IOException
		{
			startPos = file.readLong();
			endPos = file.readLong();
			writePos = file.readLong();

			// The resume point is the section start plus the bytes already written: start 500 with
			// 200 written gives 700.
			currentPos = startPos + writePos;
		}

		public void writeTo(DataOutput file) throws IOException
		{
			file.writeLong(startPos);
			file.writeLong(endPos);

			// 写入位置不超过分段长度
			if (writePos > (endPos - startPos + 1))
			{
				// Start 0, end 999 and writePos 1200 store 1000; the in-memory writePos is left
				// unchanged.
				file.writeLong(endPos - startPos + 1);
			} else
			{
				file.writeLong(writePos);
			}
		}

		public boolean isDone()
		{
			// Start 0, end 999 is done once currentPos reaches 1000. A section from createSection
			// (end -1) counts as done until its end is set.
			return currentPos > endPos;
		}

		public boolean isPending()
		{
			return false;
		}

		@Override
		public String toString()
		{
			StringBuffer dumpInfo = new StringBuffer();
			dumpInfo.append("sectionId=").append(sectionId).append(",").append("startPos=").append(startPos)
					.append(",").append("endPos=").append(endPos).append(",").append("currentPos=")
					.append(currentPos).append(",").append("len=").append(endPos - startPos).append("writePos=")
					.append(writePos);
			return dumpInfo.toString();
		}
	}

	protected File file;

	/**
	 * Package-private, and replaced wholesale by tryLoad when it succeeds.
	 */
	Map<Integer, Section> sections = new ConcurrentHashMap<Integer, Section>();

	protected long totalLength = 0;

	public Section getSection(int sectionId)
	{
		return sections.get(sectionId);
	}

	protected File tempFileFor(String dir, String name)
	{
		// Dir d with name a.zip gives d/.a.zip.dltmp.
		return new File(dir, "." + name + ".dltmp");
	}

	protected void deleteStoreFile()
	{
		deleteFile(file);
	}

	public void save(long totalLength, int totalSections)
	{
		// Does nothing without a file location. A file that cannot be created ends the call
		// silently.
		if (file != null)
		{
			if (!file.exists())
			{
				try
				{
					file.createNewFile();
				} catch (IOException ioe)
				{
					return;
				}
			}
			RandomAccessFile raf = null;
			try
			{
				if (file != null && file.exists())
				{
					raf = new RandomAccessFile(file, "rw");
				}
				if (raf != null)
				{
					// Rewrites from offset 0 in id order. Ids missing from the map are skipped,
					// and any write error is dropped.
					raf.seek(0);

					raf.writeLong(totalLength);
					for (int Id = 0; Id < totalSections; ++Id)
					{
						Section section = sections.get(Id);
						if (section != null)
						{
							section.writeTo(raf);
						}
					}
				}

			} catch (Exception e)
			{
			} finally
			{
				if (raf != null)
				{
					try
					{
						raf.close();
					} catch (IOException e)
					{
					}
				}
			}
		}
	}

	public void deleteFile(File file)
	{
		if (file != null && file.exists())
		{
			file.delete();
		}
	}

	public void load(String downloadfolder, String savename, int totalSection) throws IOException
	{
		// Set to -1 first, so a failure on the very first read leaves -1 rather than a stale
		// length.
		this.totalLength = -1;
		file = tempFileFor(downloadfolder, savename);
		if (!file.exists())
		{
			// A freshly created file is empty, so the first readLong fails and the catch leads to
			// reset(true), which deletes it again.
			file.createNewFile();
		}

		RandomAccessFile raf = null;
		boolean isLoaded = false;
		
		if (file != null)
	      {
	        // Opened outside the try, so an open failure propagates as IOException instead of
	        // resetting.
	        raf = new RandomAccessFile(file, "r");
	      }
		
		try
		{
			if (file != null)
			{
				totalLength = raf.readLong();
				for (int id = 0; id < totalSection; ++id)
				{
					Section section = new Section(id);
					section.readFrom(raf);
					sections.put(id, section);
				}
			}
			isLoaded = true;
		} catch (Exception e)
		{
		} finally
		{
			if (raf != null)
			{
				try
				{
					raf.close();
				} catch (IOException e)
				{
				}
			}
		}
		// Any failed read clears all sections and deletes the store file; totalLength keeps
		// whatever was read before the failure.
		if (!isLoaded)
		{
			reset(true);
		}
	}

	public void reset(boolean deleteFile)
	{
		if (deleteFile)
		{
			deleteStoreFile();
		}
		sections.clear();
	}

	public boolean isFinished(long contentLength)
	{
		Collection<Section> values = sections.values();
		boolean allDone = true;
		boolean finish = false;

		for (Iterator<Section> it = values.iterator(); it.hasNext();)
		{
			Section section = it.next();
			// The done test uses writePos, not currentPos: start 0, end 499 with 500 written is
			// done.
			if ((section.startPos + section.writePos) <= section.endPos)
				allDone = false;
			if (section.endPos >= contentLength - 1)
				finish = true;
		}
		// True only if every section is done and at least one reaches the last byte. With
		// contentLength 1000, some endPos must be 999 or more. An empty map returns false.
		return allDone && finish;
	}

	public boolean tryLoad(String downloadfolder, String savename, long contentLength, int sectionCount)
	{
		// The object's fields change only at the end, when every check passes.
		Map<Integer, Section> thesections = new ConcurrentHashMap<Integer, Section>();
		long thetotalLength = 0;
		boolean result = false;
		File thefile = tempFileFor(downloadfolder, savename);
		if (thefile != null && thefile.exists())
		{
			RandomAccessFile raf = null;
			try
			{
				raf = new RandomAccessFile(thefile, "r");
				if (raf != null)
				{
					result = true;
				}
			} catch (FileNotFoundException e)
			{
				raf = null;
			}
			try
			{
				if (raf != null)
				{
					thetotalLength = raf.readLong();
					if (result)
					{
						for (int id = 0; id < sectionCount; ++id)
						{
							Section section = new Section(id);
							section.readFrom(raf);
							thesections.put(id, section);
						}
					}
				}
			} catch (Exception e)
			{
				result = false;
			} finally
			{
				if (raf != null)
				{
					try
					{
						raf.close();
					} catch (IOException e)
					{
					}
				}
			}
		}

		// Fails when the file was missing or unreadable, which leaves fewer sections than asked.
		// It also fails when any section ends past contentLength - 1, such as endPos 1000 for a
		// 1000-byte download.
		if (thesections == null || thesections.size() != sectionCount)
		{
			result = false;
		} else
		{
			for (int id = 0; id < sectionCount; ++id)
			{
				Section section = thesections.get(id);
				if (section != null)
				{
					if (section.endPos > contentLength - 1)
					{
						result = false;
						break;
					}
				}
			}
		}
		if (result)
		{
			this.sections = thesections;
			this.totalLength = thetotalLength;
			this.file = thefile;
		}
		return result;
	}

	public int getSectionCount()
	{
		return sections.size();
	}

	public Section createSection(int Id)
	{
		Section section = new Section(Id);
		section.startPos = 0;
		// Start 0 and end -1 describe an empty range until the caller sets real bounds.
		section.endPos = -1;
		section.currentPos = 0;
		sections.put(Id, section);
		return section;
	}

	public void setFileLocation(String path, String savename)
	{
		// Only sets where save writes; nothing is read.
		file = tempFileFor(path, savename);
	}

	protected boolean isValid(long contentLength, int sectionCount)
	{
		boolean result = true;
		// The same checks tryLoad applies, here run against the sections already held.
		if (sections == null || sections.size() != sectionCount)
		{
			result = false;
		} else
		{
			for (int id = 0; id < sectionCount; ++id)
			{
				Section section = sections.get(id);
				if (section != null)
				{
					if (section.endPos > contentLength - 1)
					{
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	public long getTotalLength()
	{
		return totalLength;
	}
}
