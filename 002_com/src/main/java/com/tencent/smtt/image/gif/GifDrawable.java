/*
 * Wraps a GIF decoded by the native libgif singleton as an Android Drawable. Each constructor
 * opens the image from bytes, a file stream or a file name, keeps the returned native handle and
 * allocates an ARGB_8888 bitmap sized from the reported info. Frames are rendered into that bitmap
 * either inside draw(), paced by scheduleSelf with mUpdater, or on the Handler, which passes each
 * frame to a FrameCallback. start() and stop() pick the same path from isDrawSelf, so that flag
 * must not change while running. finalize() closes any stream and frees the native handle.
 */
package com.tencent.smtt.image.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import com.tencent.mtt.base.utils.DeviceUtils2;

import java.io.FileInputStream;
import java.io.IOException;

public class GifDrawable extends Drawable {
	static final int READ_FROM_FILENAME = 15;
	static final int READ_FROM_STREAM = 240;
	static final int READ_FROM_ARRAY = 3840;
	static final int REDRAW_ALWAYS = 1;
	static final int REDRAW_ON_DEMAND = 16;
	static final String TAG = "GifDrawable";
	/**
	 * Set only by the static block from the SDK version, not from whether the native library
	 * actually loaded.
	 */
	static boolean loadSoSuccess;
	FrameCallback callback;
	long mStartTime;
	int mDrawMethod = REDRAW_ON_DEMAND;
	boolean isDrawSelf = false;
	Bitmap mBitmap = null;
	/**
	 * Native decoder handle; 0 means the open failed, the input was empty or the handle was freed,
	 * and draw() then paints nothing.
	 */
	int gifInfoPtr = 0;
	Paint mPaint = new Paint();
	boolean mIsRunning = false;
	Rect mDestRect = new Rect(0, 0, 0, 0);
	int mReadType = 0;
	int mReadOffset = 0;
	FileInputStream mFIS = null;

	final int MODE_ONE_SHOT = 1;
	final int MODE_FULL_SHOT = 0;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the drawable, so
	 * frame callbacks run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What MODE_FULL_SHOT (0) reaches: renders a frame, hands it to the callback and
			// re-posts itself after getDurtion() milliseconds until stop() removes it.
			default:
				long duration = getDurtion();
				long now = AnimationUtils.currentAnimationTimeMillis();
				mStartTime = now;
				if (mBitmap != null) {
					libgif.getInstance().renderFrame(mBitmap, gifInfoPtr, true);
				}
				if (callback != null) {
					callback.onFrameRendered(mBitmap);
				}
				handler.sendEmptyMessageDelayed(MODE_FULL_SHOT, duration);
				break;
			// Renders and delivers a single frame without scheduling another.
			case MODE_ONE_SHOT:
				if (mBitmap != null) {
					libgif.getInstance().renderFrame(mBitmap, gifInfoPtr, true);
				}
				if (callback != null) {
					callback.onFrameRendered(mBitmap);
				}
				break;
			}
		}
	};
	/**
	 * Self-drawing path: reschedules itself after getDurtion() milliseconds and invalidates, which
	 * triggers draw() to render the next frame.
	 */
	final Runnable mUpdater = new Runnable() {
		@Override
		public void run() {
			long duration = getDurtion();
			long now = AnimationUtils.currentAnimationTimeMillis();
			mStartTime = now;
			scheduleSelf(mUpdater, SystemClock.uptimeMillis() + duration);
			invalidateSelf();
		}
	};

	public GifDrawable(byte[] data) {
		super();
		mReadType = READ_FROM_ARRAY;
		int[] info = new int[3];
		SystemClock.elapsedRealtime();
		// An empty array skips the native open, leaving gifInfoPtr 0 and mBitmap null, so draw()
		// is a no-op and intrinsic sizes are -1.
		if(data.length == 0) {
			return;
		}
		gifInfoPtr = libgif.getInstance().openArray(data, info);
		if (gifInfoPtr != 0) {
			// The native open fills info as width, height and an alpha flag, where 1 means the
			// image has transparency.
			mHasAlpha = info[2] == 1 ? true : false;
			// If the bitmap cannot be allocated, mBitmap stays null while the handle stays open,
			// and draw() still skips.
			try {
				mBitmap = Bitmap.createBitmap(info[0], info[1],
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {

			}

		}
	}

	/**
	 * The native open receives only info, not the stream; mFIS stays open and is closed only in
	 * finalize().
	 */
	public GifDrawable(FileInputStream stream) {
		super();
		assert (stream != null && stream.getChannel().isOpen());
		mFIS = stream;
		mReadType = READ_FROM_STREAM;
		int[] info = new int[3];
		gifInfoPtr = libgif.getInstance().openStream(info);
		if (gifInfoPtr != 0) {
			mHasAlpha = info[2] == 1 ? true : false;
			try {
				mBitmap = Bitmap.createBitmap(info[0], info[1],
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {

			}
		}
	}

	public GifDrawable(String fileName) {
		super();
		mReadType = READ_FROM_FILENAME;
		int[] info = new int[3];
		SystemClock.elapsedRealtime();
		gifInfoPtr = libgif.getInstance().openFile(fileName, info);
		if (gifInfoPtr != 0) {
			mFileName = fileName;
			mHasAlpha = info[2] == 1 ? true : false;
			try {
				mBitmap = Bitmap.createBitmap(info[0], info[1],
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {

			}
		}
	}

	private void freeNative() {
		libgif.getInstance().free(gifInfoPtr);
		gifInfoPtr = 0;
	}

	/**
	 * Reports the stream channel position for stream input; other read types and IO errors give 0.
	 */
	private int getCursorJNI() {
		int result = 0;
		switch (mReadType) {
		case READ_FROM_STREAM:
			assert (mFIS.getChannel().isOpen());
			try {
				result = (int) mFIS.getChannel().position();
			} catch (IOException e) {

			}
		}
		return result;
	}

	/**
	 * Checks the three-byte "GIF" signature, but answers false on SDK 7 and below regardless of
	 * content.
	 */
	public static boolean isGif(byte[] data) {
		if (!loadSoSuccess) {
			return false;
		}

		if (data.length < 3) {
			return false;
		}
		byte h = data[0];
		byte w = data[1];
		byte y = data[2];
		if (h == 'G' && w == 'I' && y == 'F') {
			return true;
		}
		return false;
	}

	/**
	 * For stream input, reads up to length bytes at the current channel position and returns the
	 * count; -1 stays when the channel is closed, the read throws or the stream is at its end, and
	 * non-stream types return 0.
	 */
	private int readJNI(int length, byte[] buffer) {
		int result = -1;
		assert (buffer.length == length);
		switch (mReadType) {
		case READ_FROM_STREAM:
			if (mFIS != null && mFIS.getChannel().isOpen()) {
				try {
					int cursor = (int) mFIS.getChannel().position();
					mFIS.getChannel().position(cursor);
					result = mFIS.read(buffer, 0, length);
				} catch (Exception e) {

				}
			}
			break;
		default:
			result = 0;
		}
		return result;
	}

	/**
	 * Negative positions and non-stream read types return false without seeking.
	 */
	private boolean setCursorJNI(int cursor) {
		if (cursor < 0) {
			return false;
		}
		boolean result = false;
		switch (mReadType) {
		case READ_FROM_STREAM:
			if (mFIS != null && mFIS.getChannel().isOpen()) {
				try {
					mFIS.getChannel().position(cursor);
					result = true;
				} catch (IOException e) {
					result = false;
				}
			}
			break;
		}
		return result;
	}

	@Override
	public void draw(Canvas canvas) {
		// Only the self-drawing mode paints here; otherwise frames reach the app via the
		// FrameCallback.
		if (!isDrawSelf) {
			return;
		}
		if (gifInfoPtr != 0 && mBitmap != null) {
			if (mDrawMethod == REDRAW_ON_DEMAND) {
				libgif.getInstance().renderFrame(mBitmap, gifInfoPtr, true);
				int width = mDestRect.width();
				int height = mDestRect.height();
				Rect rect1 = null;
				Rect rect2 = null;
				// Only a destination with both sides zero means natural size: a 100x50 bitmap with
				// mDestRect (0,0,0,0) is drawn into (0,0,100,50), while (0,0,0,10) is used as
				// given.
				if (width == 0 && height == 0) {
					rect1 = new Rect(0, 0, mBitmap.getWidth(),
							mBitmap.getHeight());
					rect2 = rect1;
				} else {
					rect1 = new Rect(0, 0, mBitmap.getWidth(),
							mBitmap.getHeight());
					rect2 = mDestRect;
				}
				canvas.drawBitmap(mBitmap, rect1, rect2, mPaint);
			} else if (mDrawMethod == REDRAW_ALWAYS) {
				SystemClock.elapsedRealtime();
				// Passing false lets the native side report no new frame, in which case nothing is
				// drawn this pass.
				if (libgif.getInstance().renderFrame(mBitmap, gifInfoPtr, false)) {
					int width = mDestRect.width();
					int height = mDestRect.height();
					if (width == 0 && height == 0) {
						canvas.drawBitmap(mBitmap, 0, 0, mPaint);
					} else {
						Rect rect1 = new Rect(0, 0, mBitmap.getWidth(),
								mBitmap.getHeight());
						Rect destRect = mDestRect;
						canvas.drawBitmap(mBitmap, rect1, destRect, mPaint);
					}
				}
				// Invalidates even when no frame was drawn, so this mode keeps requesting draws
				// continuously.
				invalidateSelf();
			}
		}
	}

	/**
	 * Closes the stream before freeing the native handle that was reading from it.
	 */
	@Override
	protected void finalize() throws Throwable {
		switch (mReadType) {
		case READ_FROM_STREAM:
			if (mFIS != null) {
				mFIS.close();
			}
			break;
		}
		freeNative();
		super.finalize();
	}

	public void free() {
		freeNative();
	}

	public String getComment() {
		return libgif.getInstance().getComment(gifInfoPtr);
	}

	public long getDurtion() {
		return libgif.getInstance().getDuration(gifInfoPtr);
	}

	@Override
	public int getIntrinsicHeight() {
		if (mBitmap != null) {
			return mBitmap.getHeight();
		}
		return -1;
	}

	@Override
	public int getIntrinsicWidth() {
		if (mBitmap != null) {
			return mBitmap.getWidth();
		}
		return -1;
	}

	public int getLoopCount() {
		return libgif.getInstance().getLoopCount(gifInfoPtr);
	}

	boolean mHasAlpha;
	String mFileName;

	@Override
	public int getOpacity() {
		// Reports -2 when the GIF's info flagged alpha and -1 otherwise.
		return mHasAlpha ? -2 : -1;
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	/**
	 * Posts one MODE_ONE_SHOT message so the new callback receives a frame immediately, even when
	 * not running.
	 */
	public void registCallback(FrameCallback callback) {
		this.callback = callback;
		handler.sendMessage(handler.obtainMessage(MODE_ONE_SHOT));
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	public void setDestRect(Rect rect) {
		mDestRect = rect;
	}

	/**
	 * Calling start() again while running is ignored; the handler path renders its first frame at
	 * once instead of after one duration.
	 */
	public void start() {
		if (!isRunning()) {
			mIsRunning = true;
			long startTime = AnimationUtils.currentAnimationTimeMillis();
			mStartTime = startTime;
			if (isDrawSelf) {
				long duration = getDurtion();
				scheduleSelf(mUpdater, SystemClock.uptimeMillis() + duration);
				invalidateSelf();
			} else {
				handler.sendEmptyMessage(MODE_FULL_SHOT);
			}
		}
	}

	public void stop() {
		if (isRunning()) {
			// Clears whichever queue start() used, chosen by the current isDrawSelf.
			if (isDrawSelf) {
				unscheduleSelf(mUpdater);
			} else {
				handler.removeMessages(MODE_FULL_SHOT);
			}
			mIsRunning = false;
		}
	}

	public void unregistCallback() {
		callback = null;
	}

	public static interface FrameCallback {
		public abstract void onFrameRendered(Bitmap bitmap);
	}

	static {
		// Uses the same SDK threshold as libgif.loadNativeLibrary, which refuses to load below 8.
		if (DeviceUtils2.getSdkVersion() <= 7) {
			loadSoSuccess = false;
		} else {
			loadSoSuccess = true;
		}
	}
}
