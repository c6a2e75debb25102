/*
 * Runnable task that makes a thumbnail: it decodes the image file, scales it with size argument
 * 140, and saves it as a JPEG under tmp on external storage. It reports through the handler with
 * message 101 carrying the saved path, or message 102 on failure.
 */
package com.tencent.qqconnect.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

/**
 * 压缩缩略图的任务
 * 
 */
final class ThumbnailCompressTask implements Runnable
{

	final String imagePath;
	final Handler handler;

	/**
	 * 根据路径构造器
	 * 
	 * @param imagePath 图片的路径
	 * @param handler 回调消息处理
	 */
	ThumbnailCompressTask(String imagePath, Handler handler)
	{
		this.imagePath = imagePath;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		if (bitmap != null)
		{
			String dir = Environment.getExternalStorageDirectory() + "/tmp/";
			String fileName = "share2qq_temp" + Util.encrypt(imagePath) + ".jpg";
			// 处理图片并保存到临时目录，成功时返回保存路径
			String saveImagePath = AsynScaleCompressImage.compressToFile(AsynScaleCompressImage.scaleBitmap(bitmap, 140),
				dir, fileName);
			// A null path means the save failed, so control falls through to the failure message.
			if (saveImagePath != null)
			{
				// 101：获取缩略图成功
				Message msg = handler.obtainMessage(101);
				msg.obj = saveImagePath;
				handler.sendMessage(msg);
				// Returning here keeps the failure message below from also being sent.
				return;
			}
		}
		// 102：无法获取缩略图
		Message msg = handler.obtainMessage(102);
		// Both a failed decode (null bitmap) and a failed save end here, always with arg1 set to
		// 3.
		msg.arg1 = 3;
		handler.sendMessage(msg);
	}

}
