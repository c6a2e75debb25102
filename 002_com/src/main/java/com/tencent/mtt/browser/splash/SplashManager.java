/*
 * Keeps a server-configured splash picture and its buttons. getSplashReq sends the stored MD5s and
 * the screen size, and onSplashReqCompleted applies the reply ten seconds later. Pictures are
 * downloaded into the splash directory, each named by the MD5 of its URL, and the settings are
 * saved as a Jce-encoded SplashRsp that readSplash loads once, guarded by mInitRet.
 * getSplashShowTime decides how long to show the splash. The static getSplashFilter scales a
 * bitmap to the screen.
 */
package com.tencent.mtt.browser.splash;

import MTT.SplashButton;
import MTT.SplashReq;
import MTT.SplashRsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.task.DefaultTaskListener;
import com.tencent.mtt.base.task.HttpFetchTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class SplashManager
{
	final String TAG = "SplashManager";

	/**
	 * Both MD5s go back in every request built by getSplashReq. A response replaces them only with
	 * non-empty values.
	 */
	String mCondMd5 = "";
	String mPicMd5 = "";
	/**
	 * A one-byte array means there is no inline picture. Readers treat a length of 1 or less as
	 * empty, and saveSplash writes this placeholder whenever mPicData is null.
	 */
	byte[] mPicData = new byte[] { 0 };

	int mShowNum = 0;// maximum number of times the splash is shown, 0 for no limit
	/**
	 * Together with mInvalidTime this bounds the window checked by ChannelInfo.isInTimeRange in
	 * readSplash.
	 */
	int mEffectTime;
	int mInvalidTime;// expiry time in seconds since the epoch
	byte mShowSecond;// display duration in seconds
	byte mVer = 1;
	String mPicUrl = "";
	/**
	 * Only the latest response is held. A second call within the delay overwrites it, the first
	 * runnable to run applies it and sets it to null, and the later runnable then finds null and
	 * does nothing.
	 */
	SplashRsp mPendingRsp; // response waiting to be applied
	/**
	 * Each applied response replaces this list outright, even with null.
	 */
	public ArrayList<SplashButton> mSplashButtonList;
	/**
	 * Created lazily and shared by every download task started here.
	 */
	SplashTaskObserver mTaskObserver;

	/**
	 * Times in milliseconds. Begin is set when a fetch starts from a response and End when any
	 * fetch completes.
	 */
	long mReqSplashBegin;
	long mReqSplashEnd;

	/**
	 * readSplash reads the disk only while this is INIT_RET_UNINITED. Later calls return the
	 * cached outcome.
	 */
	int mInitRet = -1;// one of the INIT_RET_ values
	static final int INIT_RET_UNINITED = -1;
	static final int INIT_RET_SUCCESS = 0;
	static final int INIT_RET_FAILED = 1;

	/**
	 * offsetx and offsety are the border sizes around the drawn image. They are negative when the
	 * image is cropped. scale is the factor from the source to the drawn size.
	 */
	public static class SplashFilterData
	{
		public Bitmap bitmap;
		public int offsetx;
		public int offsety;
		public float scale;
	}

	static final byte FROM_LOGO_SPLASH_FILTER = 1;
	static final byte FROM_OPERATION_SPLASH_FILTER = 2;

	// Scales the bitmap to the given size. Logo splashes are fitted inside the area
	// and the uncovered borders are filled by stretching the bitmap's edge pixels;
	// operation splashes are scaled to cover the area.
	public static SplashFilterData getSplashFilter(int w, int h,
			Bitmap originBitmap, byte from)
	{

		// Null is returned for a missing bitmap or any non-positive size.
		SplashFilterData retData = null;
		if (null == originBitmap)
		{
			return retData;
		}

		if (w <= 0 || h <= 0)
		{
			return retData;
		}
		int tw = originBitmap.getWidth();
		int th = originBitmap.getHeight();

		if (tw <= 0 || th <= 0)
		{
			return retData;
		}

		retData = new SplashFilterData();

		// vh is the usable height. A logo on a screen that is not full screen loses the status bar
		// height.
		int vh = h;

		if (from == FROM_LOGO_SPLASH_FILTER)
		{
			if (!DeviceUtils2.isFullScreen())
			{
				vh = h - BrowserEngine.getInstance().getStatusBarHeightInternal();
			}
		}
		else
		{
			if (DeviceUtils2.isFullScreen())
			{
				vh = h;
			}
		}

		// already the right size, use it as it is
		if (w == tw && vh == th)
		{
			retData.bitmap = originBitmap;
			retData.offsetx = 0;
			retData.offsety = 0;
			retData.scale = 1.0f;
			return retData;
		}

		float scalevalue = 1.0f;

		float vratio = (float) w / vh;
		float tratio = (float) originBitmap.getWidth()
				/ originBitmap.getHeight();

		int contentheight;
		int contentwidth;
		int removeheight;
		int removewidth;

		// Example with w=1080, vh=1920 (vratio 0.5625) and a 720x1080 image (tratio 0.667). A logo
		// fits the width: scale 1.5, content 1080x1620 and removeheight 150, leaving two 150 px
		// bands. An operation splash fits the height: scale about 1.78, content 1280x1920 and
		// removewidth -100, cropping 100 px on each side.
		boolean fitWidth;
		if (from == FROM_LOGO_SPLASH_FILTER)
		{
			fitWidth = vratio < tratio;
		}
		else
		{
			fitWidth = vratio > tratio;
		}

		if (fitWidth)
		{
			scalevalue = (float) ((float) w / originBitmap.getWidth());
			// Integer division floors the derived dimension, so the content never exceeds the
			// fitted axis.
			contentheight = originBitmap.getHeight() * w / originBitmap.getWidth();
			contentwidth = w;
		}
		else
		{
			scalevalue = (float) ((float) vh / originBitmap.getHeight());
			contentheight = vh;
			contentwidth = (int) ((float) originBitmap.getWidth() * vh / originBitmap
					.getHeight());
		}
		// A negative value places dst outside the canvas, and the canvas clips the overflow.
		removewidth = (w - contentwidth) / 2;
		removeheight = (vh - contentheight) / 2;
		retData.scale = scalevalue;

		// An Error such as out-of-memory is caught. The original bitmap is then returned unscaled,
		// with the computed offsets and scale.
		Bitmap as = null;
		try
		{
			as = Bitmap.createBitmap(w, vh, originBitmap.getConfig());
		} catch (Error e)
		{
			// on allocation failure, fall back to the original bitmap
			retData.bitmap = originBitmap;
			retData.offsetx = removewidth;
			retData.offsety = removeheight;
			return retData;
		}

		try
		{

			Canvas canvas = new Canvas(as);

			// Turns on bitmap filtering and dithering so the scaled drawing is smoothed.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));

			Rect src = new Rect();
			Rect dst = new Rect();

			Paint paint = new Paint();

			src.set(0, 0, tw, th);
			dst.set(removewidth, removeheight, removewidth + contentwidth,
					removeheight + contentheight);

			canvas.drawBitmap(originBitmap, src, dst, paint);

			// Each band is filled by stretching the one-pixel row or column at the matching source
			// edge, and each corner by a single corner pixel. The painted area then blends into
			// the image.
			if (from == FROM_LOGO_SPLASH_FILTER
					&& (removewidth != 0 || removeheight != 0))
			{
				// stretch the edge pixels over the borders
				src.set(0, 0, 1, th);
				dst.set(0, removeheight, removewidth, contentheight
						+ removeheight);
				canvas.drawBitmap(originBitmap, src, dst, paint);

				src.set(tw - 1, 0, tw, th);
				dst.set(removewidth + contentwidth, removeheight, w,
						contentheight + removeheight);
				canvas.drawBitmap(originBitmap, src, dst, paint);

				src.set(0, 0, tw, 1);
				dst.set(removewidth, 0, removewidth + contentwidth,
						removeheight);
				canvas.drawBitmap(originBitmap, src, dst, paint);

				src.set(0, th - 1, tw, th);
				dst.set(removewidth, removeheight + contentheight, removewidth
						+ contentwidth, vh);
				canvas.drawBitmap(originBitmap, src, dst, paint);

				// corners
				src.set(0, 0, 1, 1);
				dst.set(0, 0, removewidth, removeheight);
				canvas.drawBitmap(originBitmap, src, dst, paint);

				src.set(tw - 1, 0, tw, 1);
				dst.set(removewidth + contentwidth, 0, w, removeheight);
				canvas.drawBitmap(originBitmap, src, dst, paint);

				src.set(0, th - 1, 1, th);
				dst.set(0, removeheight + contentheight, removewidth, vh);
				canvas.drawBitmap(originBitmap, src, dst, paint);

				src.set(tw - 1, th - 1, tw, th);
				dst.set(removewidth + contentwidth, removeheight
						+ contentheight, w, vh);
				canvas.drawBitmap(originBitmap, src, dst, paint);

			}

			if (from == FROM_LOGO_SPLASH_FILTER && removeheight < 0)
			{
				// the bottom of the image is cut off, draw its lowest part at the bottom

				int e_height = 0;
				int c_height = 0;

				// The last 15% of source rows, scaled. For example, th=1000 and scale 1.5 give
				// e_height 150 and c_height 225.
				e_height = (int) ((float) th * 0.15);
				c_height = (int) (e_height * scalevalue);

				src.set(0, th - e_height, tw, th);
				dst.set(0, vh - c_height, w, vh);

				canvas.drawBitmap(originBitmap, src, dst, paint);

				// left edge
				src.set(0, th - e_height, 1, th);
				dst.set(0, vh - c_height, removewidth, vh);
				canvas.drawBitmap(originBitmap, src, dst, paint);

				// right edge
				src.set(tw - 1, th - e_height, tw, th);
				dst.set(w - removewidth, vh - c_height, w, vh);
				canvas.drawBitmap(originBitmap, src, dst, paint);
			}

		} catch (Error e)
		{
		}

		retData.bitmap = as;
		retData.offsetx = removewidth;
		retData.offsety = removeheight;

		return retData;

	}

	/**
	 * Letterboxes with stretched edge pixels.
	 */
	public static SplashFilterData logoSplashFilter(int w, int h, Bitmap bitmap)
	{
		return getSplashFilter(w, h, bitmap, (byte) FROM_LOGO_SPLASH_FILTER);
	}

	/**
	 * Scales to cover the area, cropping the overflow.
	 */
	public static SplashFilterData operationSplashFilter(int w, int h,
			Bitmap bitmap)
	{
		return getSplashFilter(w, h, bitmap,
				(byte) FROM_OPERATION_SPLASH_FILTER);
	}


	/**
	 * Deletes the contents of the splash directory and ignores any failure.
	 */
	public void clearSplash(Context context)
	{
		try
		{
			FileUtils.cleanDirectory(BrowserFileHelper.getSplashDir());
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Reads the file that SplashTaskObserver saved under the MD5 of the URL. An empty URL returns
	 * null.
	 */
	public byte[] getButtonPicData(String picUrl)
	{
		byte[] data = null;
		if (TextUtils.isEmpty(picUrl))
		{
			return data;
		}
		String md5 = Md5Utils.getMD5(picUrl);
		File file = new File(BrowserFileHelper.getSplashDir(), md5);
		data = FileUtils.read(file);
		return data;
	}

	/**
	 * Inline data is handed out once and then set to null. Later calls read the file named by the
	 * MD5 of mPicUrl.
	 */
	public byte[] getSplashPicData()
	{
		byte[] data = null;
		if (mPicData != null && mPicData.length > 1)
		{
			data = mPicData;
			mPicData = null;
		}
		else
		{
			String md5 = Md5Utils.getMD5(mPicUrl);
			File file = new File(BrowserFileHelper.getSplashDir(), md5);
			data = FileUtils.read(file);
		}
		return data;
	}

	/**
	 * With no WUP context no request is built. Otherwise saved state is loaded first, so the MD5s
	 * sent reflect the disk.
	 */
	public Object getSplashReq()
	{
		SplashReq result=null;
		if (BrowserEngine.getInstance().getWupContext() == null)
		{
			return result;
		}
		if (INIT_RET_UNINITED == mInitRet)
		{
			readSplash(BrowserEngine.getInstance().getContext());
		}

		result = new SplashReq();
		result.userBase = BrowserEngine.getInstance().getUserBase();
		result.screenWidth = DeviceUtils2.getScreenWidth();
		result.screenHeight = DeviceUtils2.getScreenHeight();
		result.condMd5 = mCondMd5;
		result.picMd5 = mPicMd5;
		result.version = mVer;
		return result;
	}

	public byte getSplashShowTime()
	{
		long t = Calendar.getInstance().getTimeInMillis() / 1000;
		// Times are compared in seconds. For example, with mShowNum 3 and three displays already
		// counted, 0 is returned. An mShowNum of 0 never hits the count check.
		if (t > mInvalidTime || (mShowNum > 0
				&& BrowserEngine.getInstance().getSettings().getSplashDisplayedTimes() >= mShowNum))
		{
			return 0;
		}
		return mShowSecond;
	}

	/**
	 * Applies the server response after a delay: updates the splash settings,
	 * downloads the pictures and saves the result.
	 * 
	 * @param rsp the server response
	 */
	public void onSplashReqCompleted(SplashRsp rsp)
	{
		if (rsp != null)
		{
			mPendingRsp = rsp;
			// The response is applied on RoutineDaemon2 after 10 * 1000 ms.
			RoutineDaemon2
					.getInstance().postDelayed(new Runnable() {
						@Override
						public void run()
						{
							if (mPendingRsp != null)
							{
								// A response with neither MD5 changes nothing. Otherwise each
								// field keeps its old value when the response sends empty or zero,
								// so a zero cannot clear a limit.
								if (mPendingRsp.condMd5.length() > 0
										|| mPendingRsp.picMd5.length() > 0)
								{
									mCondMd5 = !TextUtils
											.isEmpty(mPendingRsp.condMd5) ? mPendingRsp.condMd5
											: mCondMd5;
									mPicMd5 = !TextUtils
											.isEmpty(mPendingRsp.picMd5) ? mPendingRsp.picMd5
											: mPicMd5;

									mPicData = (null != mPendingRsp.picData
											&& mPendingRsp.picData.length > 0) ? mPendingRsp.picData
											: mPicData;
									mEffectTime = (0 != mPendingRsp.effectTime) ? mPendingRsp.effectTime
											: mEffectTime;
									mInvalidTime = (0 != mPendingRsp.invalidTime) ? mPendingRsp.invalidTime
											: mInvalidTime;
									mShowSecond = (0 != mPendingRsp.showSecond) ? mPendingRsp.showSecond
											: mShowSecond;
									mShowNum = (0 != mPendingRsp.showNum) ? mPendingRsp.showNum
											: mShowNum;
									mPicUrl = !TextUtils
											.isEmpty(mPendingRsp.picUrl) ? mPendingRsp.picUrl
											: mPicUrl;
									mSplashButtonList = mPendingRsp.buttons;

									if (!TextUtils
											.isEmpty(mPicUrl))
									{
										// The main picture is fetched only when the image cache
										// lacks it. Each non-null button's picture is fetched
										// every time.
										if (BrowserEngine.getInstance().getImageCache().getBitmap(mPicUrl) == null)
										{
											if (mTaskObserver == null)
											{
												mTaskObserver = new SplashTaskObserver();
											}
											HttpFetchTask task = new HttpFetchTask(mPicUrl, mTaskObserver);
											TaskManager.getInstance().execute(task);
											mReqSplashBegin = System.currentTimeMillis();
										}
									}

									if (mSplashButtonList != null)
									{
										for (SplashButton sb : mSplashButtonList)
										{
											if (sb != null)
											{
												if (mTaskObserver == null)
												{
													mTaskObserver = new SplashTaskObserver();
												}
												HttpFetchTask task = new HttpFetchTask(sb.picUrl, mTaskObserver);
												TaskManager.getInstance().execute(task);
												mReqSplashBegin = System.currentTimeMillis();
											}
										}
									}

									// Saving happens at once, before the downloads finish, and
									// resets the displayed count.
									saveSplash();
								}
								// Cleared whether or not the response was applied.
								mPendingRsp = null;
							}
						}
					}, 10 * 1000);
		}
	}

	public interface OnSplashDrawLisener
	{
		public void onSplashDraw();
	}

	/**
	 * Returns true only when the saved splash decodes, is within its time window, is under its
	 * show limit, and all its pictures are present. Missing pictures start downloads and give
	 * false, and that result stays cached in mInitRet.
	 */
	public boolean readSplash(Context context)
	{
		boolean hasCache = false;
		if (INIT_RET_UNINITED != mInitRet)
		{
			hasCache = (INIT_RET_SUCCESS == mInitRet);
		}
		else
		{
			SplashRsp rsp = new SplashRsp();

			File splashFile = BrowserFileHelper.getSplashInfoFile();
			if (splashFile.exists())
			{
				byte[] data = FileUtils.read(splashFile);
				if (data != null && data.length > 0)
				{
					try
					{
						JceInputStream is = new JceInputStream(data);
						is.setServerEncoding("UTF-8");
						rsp.readFrom(is);
					}
					catch (Exception e)
					{
						mInitRet = INIT_RET_FAILED;
						return hasCache;
					}

					mCondMd5 = rsp.condMd5;
					mPicMd5 = rsp.picMd5;
					// Requires more than one byte, so the saved placeholder does not count as a
					// picture.
					mPicData = (null != rsp.picData && rsp.picData.length > 1) ? rsp.picData : mPicData;
					mEffectTime = (0 != rsp.effectTime) ? rsp.effectTime : mEffectTime;
					mInvalidTime = (0 != rsp.invalidTime) ? rsp.invalidTime : mInvalidTime;
					mShowSecond = (0 != rsp.showSecond) ? rsp.showSecond : mShowSecond;
					mShowNum = (0 != rsp.showNum) ? rsp.showNum : mShowNum;
					mPicUrl = rsp.picUrl.length() > 0 ? rsp.picUrl : mPicUrl;
					mSplashButtonList = rsp.buttons;

					// Outside the window the display fields are cleared. The MD5s stay, so
					// requests still carry them.
					if (!ChannelInfo.isInTimeRange(mEffectTime, mInvalidTime))
					{
						mPicData = null;
						mSplashButtonList = null;
						mShowSecond = 0;
						mShowNum = 0;
						mPicUrl = "";
						mInitRet = INIT_RET_FAILED;
						return hasCache;
					}
					// The limit is reached: the fields are kept, but the splash is reported as
					// unavailable.
					if (0 < mShowNum
							&& BrowserEngine.getInstance().getSettings().getSplashDisplayedTimes() >= mShowNum)
					{
						mInitRet = INIT_RET_FAILED;
						return hasCache;
					}

					hasCache = true;
					// download the picture if it is neither stored inline nor on disk
					if ((null == mPicData || mPicData.length <= 1)
							&& !TextUtils.isEmpty(mPicUrl))
					{
						String picMd5=Md5Utils.getMD5(mPicUrl);
						File file = new File(BrowserFileHelper.getSplashDir(), picMd5);
						if(!file.exists())
						{
							if (mTaskObserver == null)
							{
								mTaskObserver = new SplashTaskObserver();
							}
							HttpFetchTask task = new HttpFetchTask(mPicUrl, mTaskObserver);
							TaskManager.getInstance().execute(task);
							hasCache = false;
						}
					}

					if (mSplashButtonList != null)
					{
						for (SplashButton sb : mSplashButtonList)
						{
							if (sb != null)
							{
								String md5 = Md5Utils.getMD5(sb.picUrl);
								File file = new File(BrowserFileHelper.getSplashDir(), md5);
								if (!file.exists())
								{
									if (mTaskObserver == null)
									{
										mTaskObserver = new SplashTaskObserver();
									}
									HttpFetchTask task = new HttpFetchTask(
											sb.picUrl, mTaskObserver);
									TaskManager.getInstance().execute(task);
									hasCache = false;
								}
							}
						}
					}
					mInitRet = hasCache ? INIT_RET_SUCCESS : INIT_RET_FAILED;
				}
				else
				{
					mInitRet = INIT_RET_FAILED;
				}
			}
			else
			{
				mInitRet = INIT_RET_FAILED;
			}
		}

		return hasCache;
	}

	void saveSplash()
	{
		// The stored record always holds picture bytes. readSplash reads the placeholder back as
		// no inline picture.
		if (null == mPicData)
		{
			mPicData = new byte[] { 0 };
		}
		SplashRsp rsp = new SplashRsp();

		rsp.effectTime = mEffectTime;
		rsp.invalidTime = mInvalidTime;
		rsp.showSecond = mShowSecond;
		rsp.showNum = mShowNum;
		rsp.condMd5 = mCondMd5;
		rsp.picMd5 = mPicMd5;
		rsp.picUrl = mPicUrl;
		rsp.picData = mPicData;
		rsp.buttons = mSplashButtonList;
		JceOutputStream jos = new JceOutputStream();
		jos.setServerEncoding("UTF-8");
		try
		{
			rsp.writeTo(jos);
		}
		catch (Exception e)
		{
			// If encoding fails, nothing is written and the displayed count is left unchanged.
			return;
		}
		byte[] data = jos.toByteArray();
		FileUtils.save(BrowserFileHelper.getSplashInfoFile(), data);
		// a new splash starts with a fresh shown count
		BrowserEngine.getInstance().getSettings().setSplashDisplayedTimes(0);
	}

	/**
	 * Saves each fetched body in the splash directory under the MD5 of the task URL, the name that
	 * the readers look up. A failed download saves nothing. The task is removed from TaskManager
	 * in both cases.
	 */
	private class SplashTaskObserver extends DefaultTaskListener
	{

		@Override
		public void onTaskCompleted(NetTask task)
		{
			if (task != null && task instanceof HttpFetchTask)
			{
				HttpFetchTask http_task = (HttpFetchTask) task;
				String md5 = Md5Utils.getMD5(task.getUrl());
				if (!TextUtils.isEmpty(md5))
				{
					FileUtils.save(new File(BrowserFileHelper.getSplashDir(), md5), http_task.getResponseData());
				}
				
				mReqSplashEnd = System.currentTimeMillis();
			}
			TaskManager.getInstance().removeTask(task);
		}

		@Override
		public void onTaskFailed(NetTask task)
		{
			TaskManager.getInstance().removeTask(task);
		}
	}
}
