/*
 * Keeps one bookshelf banner and its decoded image in memory, and stores them in the novel
 * directory "shelfbanner" as file "config" (ShelfBanner encoded with PushJceCodec) and file "p"
 * (raw image bytes). The constructor restores both only when both load and the banner has a valid
 * item. updateBanner filters server packets and posts to a main-looper handler. For a changed
 * banner the handler either saves it and notifies listeners, or deletes the stored image and
 * downloads the new one. When the download is decoded, message 1 saves the bytes and the banner,
 * sets the bitmap and notifies listeners. createBannerView builds the view from the first valid
 * item.
 */
package com.tencent.mtt.external.novel.engine;

import MTT.ShelfBanner;
import MTT.stShelfBannerEx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.task.HttpFetchTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.PushJceCodec;
import com.tencent.mtt.external.novel.ui.NovelShelfBanner;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

public class ShelfBannerManager {
	
	/**
	 * Called from ShelfBannerHandler.handleMessage, which runs on the main looper.
	 */
	public interface ShelfBannerListener {
		void onBannerChanged();
	}
	
	/**
	 * Serves as both the message handler and the listener for image downloads. The download
	 * callbacks only post message 1, so the banner fields and the listeners are changed only in
	 * handleMessage.
	 */
	class ShelfBannerHandler extends Handler implements TaskListener {
		
		public ShelfBannerHandler() {
			super(Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case 1: // 下载了一个图片
					{
						// Array layout from onTaskCompleted: [0] the decoded Bitmap, [1] the raw
						// bytes, [2] the task attachment URL.
						Object[] pars = (Object[]) msg.obj;
						String url = (String) pars[2];
						stShelfBannerEx banner = findValidBannerEx(ShelfBannerManager.this.banner);
						// The image is dropped if the current banner's valid item no longer uses
						// this URL, for example when another banner was accepted while the
						// download ran.
						if (banner != null && banner.banner.imageUrl.equals(url)) {
							// Bytes and config go to disk before the in-memory bitmap is replaced,
							// and listeners are told last.
							saveBannerImage((byte [])pars[1]);
							saveBanner(ShelfBannerManager.this.banner);
							ShelfBannerManager.this.bannerImage = (Bitmap) pars[0];
							for (ShelfBannerListener listener : ShelfBannerManager.this.listeners) {
								listener.onBannerChanged();
							}							
						}
					}
					break;
				case 2:	// banner有更新
					{
						ShelfBanner newBanner = (ShelfBanner) msg.obj;
						// A banner that isSameBanner finds unchanged is ignored, even though
						// updateBanner already stored its id.
						if (isSameBanner(ShelfBannerManager.this.banner, newBanner) == false) {
							stShelfBannerEx oldValidBanner = findValidBannerEx(ShelfBannerManager.this.banner);
							stShelfBannerEx newValidBanner = findValidBannerEx(newBanner);
							String oldBannerUrl = oldValidBanner != null ? oldValidBanner.banner.imageUrl : null;
							String newBannerUrl = null;
							boolean newImageUrl = false;
							if (newValidBanner != null) {
								newBannerUrl = newValidBanner.banner.imageUrl;
								// A previous banner with no valid item leaves oldBannerUrl null,
								// and equals(null) is false, so that case counts as a new image
								// URL.
								newImageUrl = newBannerUrl.equals(oldBannerUrl) == false;
								ShelfBannerManager.this.banner = newBanner;
								// For a new URL the old image file is deleted and a download
								// starts; config saving and listener calls wait for message 1. For
								// the same URL the image is kept and the banner is saved and
								// announced now.
								if (newImageUrl) {
									saveBannerImage(null);
									fetchBannerImage(newBannerUrl, ShelfBannerManager.this.bannerHandler);
								} else {
									saveBanner(newBanner);
									for (ShelfBannerListener listener : ShelfBannerManager.this.listeners) {
										listener.onBannerChanged();
									}
								}
							}
						}										
					}
					break;
				case 3: // 删除banner
					// Only notifies listeners; the data was already cleared by clear() in
					// updateBanner.
					for (ShelfBannerListener listener : ShelfBannerManager.this.listeners) {
						listener.onBannerChanged();
					}					
					break;
			}
		}

		@Override
		public void onTaskCompleted(NetTask task) {
			if (task instanceof HttpFetchTask) {
				HttpFetchTask fetchTask = (HttpFetchTask)task;
				byte [] bytes = fetchTask.getResponseBytes();
				// Empty bytes, a failed decode or OutOfMemoryError post nothing, so the banner
				// keeps waiting for an image.
				if (bytes != null && bytes.length > 0) {
					try {
						Bitmap bitmap = BitmapUtils.decodeBitmap(bytes, null);
						if (bitmap != null) {
							this.obtainMessage(1, new Object [] {bitmap, bytes, (String)fetchTask.attachment}).sendToTarget();
						}
					} catch (OutOfMemoryError e) {
						
					}
				}
			}
			
			// The task is detached after both completion and failure.
			TaskManager.getInstance().detachTask(task);
		}

		@Override
		public void onTaskCreated(NetTask task) {
		}

		@Override
		public void onTaskExtEvent(NetTask task) {
		}

		@Override
		public void onTaskFailed(NetTask task) {
			TaskManager.getInstance().detachTask(task);
		}

		@Override		
		public void onTaskProgress(NetTask task) {
		}

		@Override
		public void onTaskStarted(NetTask task) {
		}
	}
	
	private static ShelfBannerManager instance = null;
	/**
	 * Last banner id accepted by updateBanner, used to drop repeated packets; it is updated before
	 * message 2 is handled.
	 */
	String bannerId = "";
	ShelfBanner banner = null;
	Bitmap bannerImage = null;
	/**
	 * A HashSet, so registering the same listener twice stores it once.
	 */
	HashSet<ShelfBannerListener> listeners = new HashSet<ShelfBannerListener>();
	ShelfBannerHandler bannerHandler = new ShelfBannerHandler();

	private ShelfBannerManager() {
		ShelfBanner saveBanner = loadBanner();
		Bitmap saveBannerImage = loadBannerImage();
        // bannerId is restored even when the cache is rejected below. Example: saved id "x" with
        // no image file gives bannerId "x", so a later updateBanner with id "x" posts nothing.
        if (saveBanner != null) {
        		bannerId = saveBanner.bannerId;
        }
        
		if (saveBanner != null && saveBannerImage != null && hasValidItem(saveBanner)) {
			// 有缓存
            banner = saveBanner;
            bannerImage = saveBannerImage;
        } else {
			// 无缓存
	        	if (saveBanner != null) {
	        		// Items are cleared so the rewritten config holds no valid item. If saveBanner
	        		// is null, saveBanner writes an empty ShelfBanner.
	        		saveBanner.items.clear();
	        	}
	        	saveBanner(saveBanner);
	        	saveBannerImage((byte[])null);					
        }		
	}
	
    public static ShelfBannerManager getInstance() {
		if (instance == null) {
			instance = new ShelfBannerManager();
		}
		
		return instance;
	}	

	/**
	 * Both null counts as the same and exactly one null as different. Otherwise the ids must
	 * match, then the first valid items are compared by showClose, template, image URL and link
	 * URL. Book name and summary count only when templateType is not 0.
	 */
	static boolean isSameBanner(ShelfBanner oldBanner, ShelfBanner newBanner) {
		if (oldBanner == null && newBanner == null) return true;
		if (oldBanner != null && newBanner != null) {
			if (oldBanner.bannerId.equals(newBanner.bannerId) == false) return false;
			stShelfBannerEx oldItem = findValidBannerEx(oldBanner);
			stShelfBannerEx newItem = findValidBannerEx(newBanner);
			if (oldItem == null && newItem == null) return true;
			if (oldItem != null && newItem != null) {
				if (oldItem.showClose != newItem.showClose) return false;
				if (oldItem.banner.templateType != newItem.banner.templateType) return false;
				if (oldItem.banner.imageUrl.equals(newItem.banner.imageUrl) == false) return false;
				if (oldItem.banner.linkUrl.equals(newItem.banner.linkUrl) == false) return false;
				if (oldItem.banner.templateType != 0) {
					if (oldItem.banner.bookName.equals(newItem.banner.bookName) == false) return false;
					if (oldItem.banner.bookSummary.equals(newItem.banner.bookSummary) == false) return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	static boolean isValidItem(stShelfBannerEx item) {
		if (item != null && item.banner != null) {
			// Every template needs both an image URL and a link URL. Template 1 also needs a book
			// name and a summary. Any templateType other than 0 or 1 is invalid.
			if (TextUtils.isEmpty(item.banner.imageUrl) || TextUtils.isEmpty(item.banner.linkUrl)) return false;
			// 模板0
			if (item.banner.templateType == 0) return true;
			// 模板1
			if (item.banner.templateType == 1) {
				if (TextUtils.isEmpty(item.banner.bookName) || TextUtils.isEmpty(item.banner.bookSummary)) return false;
				return true;
			}
		}
		
		return false;
	}
	
	static boolean hasValidItem(ShelfBanner banner) {
		if (banner != null && banner.items != null) {
			for (stShelfBannerEx item : banner.items) {
				if (isValidItem(item)) return true;
			}
		}			
		
		return false;
	}
	
	/**
	 * Returns the first valid item in list order. Comparison, image URL and view building all use
	 * this item only.
	 */
	private static stShelfBannerEx findValidBannerEx(ShelfBanner banner) {
		if (banner != null && banner.items != null) {
			for (stShelfBannerEx item : banner.items) {
				if (isValidItem(item)) return item;
			}
		}

		return null;
	}
	
	static void fetchBannerImage(String url, TaskListener listener) {
		HttpFetchTask task = new HttpFetchTask(url, listener);
		// The attachment is what message 1 compares with the banner's imageUrl to accept the
		// download.
		task.attachment = UrlUtils.prepareUrl(url);
		task.getRequest().addHeader("Q-GUID", BrowserEngine.getInstance().getWupFactory().getGuid());
		TaskManager.getInstance().execute(task);		
	}
	
	static void saveBannerImage(byte [] bytes) {
        // Null bytes mean deleting the stored image file.
        if (bytes == null) {
            File novel = null;
            if ((novel = BrowserFileHelper.getNovelDir("shelfbanner")) != null) {
                File bannerImage = new File(novel, "p");
                bannerImage.delete();
            }					
            return;
        }			
		
        File novel = null;
        if ((novel = BrowserFileHelper.getNovelDir("shelfbanner")) == null) {
            return;
        }
        File bannerImage = new File(novel, "p");
        FileOutputStream fos = null;
        try {
            novel.mkdir();
            bannerImage.createNewFile();
            fos = new FileOutputStream(bannerImage);
            fos.write(bytes);
            fos.flush();
        } catch (OutOfMemoryError e) {
            bannerImage.delete();
        } catch (IOException e) {
            bannerImage.delete();
        } finally {                 
            if (fos != null) {
                try {
                    fos.close();                                
                } catch (IOException e) {
                    
                }
            }
        }		
	}
	
	static void saveBanner(ShelfBanner sb) {
	    // Null is written as an empty ShelfBanner, so the config file is overwritten rather than
	    // removed.
	    if (sb == null) {
	        sb = new ShelfBanner();
	    }
	    	    
        File novel = null;
        if ((novel = BrowserFileHelper.getNovelDir("shelfbanner")) == null) {
            return;
        }
        File cacheFile = new File(novel, "config");
        FileOutputStream fos = null;
        try {
            novel.mkdir();
            // createNewFile does not truncate an existing file. If encoding yields no bytes, an
            // existing config keeps its old content.
            cacheFile.createNewFile();
            byte[] bytes = PushJceCodec.encodeStruct(sb);
            if (bytes != null && bytes.length > 0) {
                fos = new FileOutputStream(cacheFile);
                fos.write(bytes);
                fos.flush();
            }
        }
        catch (OutOfMemoryError e) {
            cacheFile.delete();
        }
        catch (IOException e) {
            cacheFile.delete();
        } finally {
        	if (fos != null) {
        		try {
        			fos.close();
        		} catch (IOException e) {
        		}
        	}
        }
	}
	
	/**
	 * Returns null when the directory or file is missing, the file is empty, or reading fails with
	 * IOException or OutOfMemoryError.
	 */
	static ShelfBanner loadBanner() {
		ShelfBanner sb = null;
        FileInputStream fis = null;
        try {
            File novel = null;
            if ((novel = BrowserFileHelper.getNovelDir("shelfbanner")) == null || !novel.exists()) return null;
            File saveBanner = new File(novel, "config");
            if (!saveBanner.exists() || !saveBanner.isFile()) return null;
            fis = new FileInputStream(saveBanner);
            byte [] bytes = FileUtils.toByteArrayOutputStream(fis).toByteArray();
            if (bytes != null && bytes.length > 0) {
                sb = PushJceCodec.decodeStruct(ShelfBanner.class, bytes);
            }	                        
        }
        catch (OutOfMemoryError e) {
        } catch (IOException e) {
        } finally {
        	if (fis != null) {
        		try {
        			fis.close();
        		} catch (IOException e) {
        		}
        	}
        }			
        
        return sb;		
	}
	
	/**
	 * Returns null when the directory is missing, decoding yields no bitmap, or OutOfMemoryError
	 * is thrown.
	 */
	static Bitmap loadBannerImage() {
		Bitmap result = null;
        try {
            File file = null;
            if ((file = BrowserFileHelper.getNovelDir("shelfbanner")) != null && file.exists()) {
            	    File bannerImage = new File(file, "p");
                result = BitmapUtils.decodeBitmap(bannerImage, null);
            }
        }
        catch (OutOfMemoryError e) {
        }
		
		return result;
	}	
	
    public String getBannerId() {
        return bannerId;
    }
	
    /**
     * newBannerPacket must not be null. An empty id clears everything and posts message 3.
     * Otherwise a packet goes on only if it has a valid item and a different id, and the id is
     * stored at once so duplicates posted before the handler runs are dropped. A packet without a
     * valid item is ignored and its id is not stored.
     */
    public void updateBanner(ShelfBanner newBannerPacket) {
        if (TextUtils.isEmpty(newBannerPacket.bannerId)) {
        	clear();
        	bannerHandler.sendEmptyMessage(3);
        } else {
    	        if (hasValidItem(newBannerPacket)) {
    	            if (StringUtils.isStringEqual(bannerId, newBannerPacket.bannerId) == false) {
    	            		bannerId = newBannerPacket.bannerId;
            		    	bannerHandler.obtainMessage(2, newBannerPacket).sendToTarget();
    	            }
    	        }
        }
    }
    
    public void addListener(ShelfBannerListener listener) {
    	    listeners.add(listener);
    }
    
    public void removeListener(ShelfBannerListener listener) {
    	    listeners.remove(listener);
    }
    
    public boolean hasBanner() {
    	    // Both parts are required, matching the null check that begins createBannerView.
    	    return banner != null && bannerImage != null;
    }
    
	/**
	 * Returns null when the banner or image is missing or no item is valid.
	 */
	public NovelShelfBanner createBannerView() {
		NovelShelfBanner result = null;
		View content = null;
		if (banner == null || bannerImage == null) {
			return null;
		}
		
		stShelfBannerEx item = findValidBannerEx(banner);
		if (item != null) {
	        Context context = BrowserEngine.getInstance().getContext();
	        // 模板0
	        if (item.banner.templateType == 0) {
	        	    QBImageView2 iv = new QBImageView2(context);
	        	    content = iv;
	        	    iv.setImageDrawable(new BitmapDrawable(bannerImage));
	    			iv.setScaleType(ImageView.ScaleType.FIT_XY);
	    			iv.setUseMaskForNightMode(true);
	        }
	        // 模板1
	        if (item.banner.templateType == 1) {
				int margin = ResourceHelper.getDimensionPixelOffset(R.dimen.ajy);
				// vMargin is half the difference of two dimensions; for example 100 and 60 pixels
				// give 20. It becomes the top margin of the name and the bottom margin of the
				// summary.
				int vMargin = (ResourceHelper.getDimensionPixelOffset(R.dimen.ajx) - ResourceHelper.getDimensionPixelOffset(R.dimen.ak1)) / 2;
        	    	QBRelativeLayout layout = new QBRelativeLayout(context);
        	    	content = layout;
	    			QBImageView2 coverImageView = new QBImageView2(context);
	    			coverImageView.setImageDrawable(new BitmapDrawable(bannerImage));
	    			coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
	    			coverImageView.setUseMaskForNightMode(true);
	    			// The ids let the RIGHT_OF rules below place both text views right of the
	    			// cover.
	    			coverImageView.setId(100);
	    			RelativeLayout.LayoutParams layoutParamsCover = new RelativeLayout.LayoutParams(
					ResourceHelper.getDimensionPixelOffset(R.dimen.ajz),
					ResourceHelper.getDimensionPixelOffset(R.dimen.ak0));
	    			layoutParamsCover.leftMargin = margin;
	    			layoutParamsCover.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    			layoutParamsCover.addRule(RelativeLayout.CENTER_VERTICAL);
	    			layout.addView(coverImageView, layoutParamsCover);
	    			ThemeTextView bookName = new ThemeTextView(context);
	    			bookName.setId(101);
	    			bookName .setText(item.banner.bookName);
	    			bookName.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ak2));
	    			bookName.setTextColorName("novel_shelf_banner_book_name");
	    			bookName.setGravity(Gravity.LEFT);
	    			bookName.setSingleLine();
				RelativeLayout.LayoutParams layoutParamsBookName = new RelativeLayout.LayoutParams(
				    RelativeLayout.LayoutParams.MATCH_PARENT,
				    RelativeLayout.LayoutParams.WRAP_CONTENT);
	    			layoutParamsBookName.leftMargin = margin;
	    			layoutParamsBookName.topMargin = vMargin;
	    			// The right margin keeps the text clear of NovelShelfBanner's buttons.
	    			layoutParamsBookName.rightMargin = margin + NovelShelfBanner.getButtonsWidth(); 
	    			layoutParamsBookName.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    			layoutParamsBookName.addRule(RelativeLayout.RIGHT_OF, coverImageView.getId());	    			
	    			layout.addView(bookName, layoutParamsBookName);
	    			ThemeTextView bookSummary = new ThemeTextView(context);
	    			bookSummary.setId(102);
	    			bookSummary .setText(item.banner.bookSummary);
	    			bookSummary.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ak3));
	    			bookSummary.setTextColorName("novel_shelf_banner_book_summary");
	    			bookSummary.setGravity(Gravity.LEFT);
	    			bookSummary.setSingleLine();
	    			bookSummary.setEllipsize(TextUtils.TruncateAt.END);
			RelativeLayout.LayoutParams layoutParamsBookSummary = new RelativeLayout.LayoutParams(
			    RelativeLayout.LayoutParams.MATCH_PARENT,
			    RelativeLayout.LayoutParams.WRAP_CONTENT);
	    			layoutParamsBookSummary.leftMargin = margin;
	    			layoutParamsBookSummary.bottomMargin = vMargin;
	    			layoutParamsBookSummary.rightMargin = margin + NovelShelfBanner.getButtonsWidth();
	    			layoutParamsBookSummary.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    			layoutParamsBookSummary.addRule(RelativeLayout.RIGHT_OF, coverImageView.getId());	    			
	    			layout.addView(bookSummary, layoutParamsBookSummary);
	        }
	        
	    		// findValidBannerEx returns only template 0 or 1 items, so content is set by one
	    		// of the branches above.
	    		result = new NovelShelfBanner(context);
	    		result.setContent(content, item.banner.linkUrl);
	    		// A nonzero showClose shows the close control.
	    		result.setCloseVisible(item.showClose != 0);
		}
		
		return result;
	}
	
	/**
	 * Does nothing when no banner is held. Otherwise it empties the items, saves that config,
	 * deletes the image file and drops both fields; bannerId and listeners are left unchanged.
	 */
	public void clear() {
	    	if (banner != null) {
	    		banner.items.clear();
	        	saveBanner(banner);
	        	saveBannerImage((byte[])null);					
        		banner = null;
        		bannerImage = null;
	    	}
	}
}
