/*
 * Posts a mood entry, optionally with a picture, to a remote share service for the account of type
 * 1. shareContent calls the base implementation and then does all network work on a background
 * thread. Action type 2 posts one text form. Any other action type requests an upload key, uploads
 * the image as multipart, then posts the mood with the returned rich value. postForm performs each
 * HTTP POST and returns the body text. A ret of 0 notifies completion, 5915 restarts login, and
 * every other outcome ends in postErrorMessage.
 */
package com.tencent.mtt.browser.share;

import android.graphics.Bitmap;

import com.android.browserirob.R;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.account.AccountLoginManager;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QzoneMoodShareTarget extends ShareNotifyBase {

	@Override
	public String getName() {
		return ResourceHelper
				.getStringById(R.string.pg);
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public Bitmap getIcon() {
		return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_btn_qzone);
	}

	@Override
	protected int shareIfReady() {
		return -1;
	}
	
	@Override
	protected void shareContent(final int actionType, final String shareText, final String url,
			final Bitmap shareImage, String imagePath, final Bitmap screenshot, final Bitmap thumbnail) {
		super.shareContent(actionType, shareText, url, shareImage, imagePath,
				screenshot, thumbnail);
		// The network calls run on this thread because postForm blocks until the response is read.
		new Thread("shareToKJ") {
			@Override
			public void run() {
				super.run();
				AccountInfo info = BrowserEngine.getInstance().getAccountManager()
						.getAccountInfo(1);
				// Without account info no request is made and an error is posted straight away.
				if (info == null) {					
					postErrorMessage();
					return;
				}
				String url = "https://open.share.example/in/api/mood/add?appid=YOUR_APP_ID&sid="
						+ info.sid;
				Map<String, String> params = new HashMap<String, String>();

				// The text is URL-encoded here because postForm writes values exactly as given,
				// joined with = and &.
				params.put("con", URLEncoder.encode(shareText));
				String result = null;
				if (actionType == 2) {
					// On failure postForm returns an empty string, not null. Parsing that throws
					// JSONException, which is caught, so the flow falls through to
					// postErrorMessage.
					result = postForm(url, params, null);
					if (result != null) {
						try {
							JSONObject json = new JSONObject(result.toString());
							int ret = json.getInt("ret");
							if (ret == 0) {
								notifyShareFinished();
								return;
							} else if (ret == 5915){
								// session expired: log in again before sharing
								resetForLogin();
								pendingLogin = false;
								// Returning here skips postErrorMessage; this target is passed as
								// the listener for the new login.
								AccountLoginManager.getInstance().requestLogin(info, QzoneMoodShareTarget.this);
								return;	
							}
						} catch (JSONException e) {
						}
					}
				} else {
					// Step one of the picture path: request an upload key, sending appid and sid
					// both in the query and as form fields.
					Map<String, String> uploadParams = new HashMap<String, String>();					
					uploadParams.put("appid", "YOUR_APP_ID");
					uploadParams.put("sid", info.sid);	
					String uploadphotoUrl = "https://open.share.example/in/api/photo/upload?appid=YOUR_APP_ID&sid="
							+ info.sid + "&is_mood_pic=1";
					result = postForm(uploadphotoUrl, uploadParams, null);
					try {
						JSONObject json = new JSONObject(result.toString());
						int ret = json.getInt("ret");	
						if (ret == 0) {
							json = new JSONObject(result.toString());						
							if (json != null) {
								if (json.getString("upload_key") != null) {
									uploadphotoUrl = "https://upload.share.example/in/api/photo/upload?upload_key="
											+ json.getString("upload_key");
									// Step two: the bitmap goes to the upload host as multipart
									// with no text fields. The response must contain
									// photo.mood_richval.
									result = postForm(uploadphotoUrl, null,
											shareImage);
									json = new JSONObject(result.toString());
									if (json != null) {
										ret = json.getInt("ret");
										// getJSONObject and getString throw if photo or
										// mood_richval is missing; the exception is caught below
										// and ends in the error message.
										String val = json.getJSONObject("photo")
												.getString("mood_richval");
										if (ret == 0 && val != null) {
											// Step three: the same mood URL and text field as the
											// text-only path, plus richtype 1 and the value
											// returned by the upload.
											params.put("richtype", "1");
											params.put("richval", val);
											result = postForm(url, params, null);
											if (result != null) {
												json = new JSONObject(result.toString());
												ret = json.getInt("ret");
												if (ret == 0) {													
													notifyShareFinished();
													// N133 is reported only when the picture path
													// succeeds; a text-only success reports nothing
													// here.
													StatManager3.getInstance().reportBehaviorOnce("N133");

													return;
												}
											}
										}
									}

								}
							}
						} else if (ret == 5915){
							// session expired: log in again before sharing
							resetForLogin();
							pendingLogin = false;
							AccountLoginManager.getInstance().requestLogin(info, QzoneMoodShareTarget.this);
							return;
						}
					} catch (JSONException e) {
					} catch (NullPointerException e) {
					}
				}

				// Reached on every path that did not return: network failure, unparsable JSON, or
				// a ret other than 0 and 5915.
				postErrorMessage();
			}
		}.start();
	}

	@Override
	public void ensureReady() {
		// Login is requested for account type 1, the same type that isAvailable checks and
		// shareContent reads the sid from.
		BrowserEngine.getInstance().getAccountManager()
				.requestLogin(1, "QBNATIVELOGOPREFIX_2130838242", this, 1);
	}
	@Override
    public String getTypeId() {
        return String.valueOf(6);
    }
	
	@Override
	  public boolean isAvailable() {
		return BrowserEngine.getInstance().getAccountManager()
				.getAccountInfo(1) != null;
    }
	
	// Posts form fields, or a multipart image when a bitmap is given; returns the response body or "" on failure.
	String postForm(final String urlString, Map<String, String> textParams,
			Bitmap bitmap) {
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		// The boundary appears both in the Content-Type header and as the part delimiter in the
		// body, so the two must match.
		final String BOUNDARY = "--------------et567z";
		final String PREFIX = "--";
		final String LINE_END = "\r\n";
		String result = "";
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// A bitmap switches the whole body to multipart, yet any text params are still written
			// first as plain pairs, before the first boundary.
			if (bitmap != null) {
				conn.setRequestProperty("Content-Type", "multipart/form-data"
						+ ";boundary=" + BOUNDARY);
			} else {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
			}

			StringBuilder sb = new StringBuilder();
			dos = new DataOutputStream(conn.getOutputStream());
			if (textParams != null) {
				// Joins the entries as key=value pairs separated by &. For example, {con: hi}
				// gives con=hi. Order follows map iteration, and values are not encoded here.
				int i = 0;
				for (Iterator<Map.Entry<String, String>> it = textParams
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> e = it.next();
					if (i == 0)
						sb.append(e.getKey());
					else
						sb.append("&" + e.getKey());
					sb.append("=" + e.getValue());
					++i;
				}
				dos.write(sb.toString().getBytes());
			}

			if (bitmap != null) {
				byte[] image = null;
				image = BitmapUtils.Bitmap2Bytes(bitmap);
				// If the bitmap cannot be converted, no part is written and only the text params,
				// if any, are sent.
				if (image != null) {

					sb = new StringBuilder();
					sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data;name=\"picture\";filename=\"temp.png\"")
							.append(LINE_END);
					sb.append("Content-Type: image/png").append(LINE_END)
							.append(LINE_END);
					dos.write(sb.toString().getBytes());

					dos.write(image, 0, image.length);
					dos.write(LINE_END.getBytes());

					sb = new StringBuilder();
					// The closing delimiter is the boundary with -- both before and after it.
					sb.append(PREFIX).append(BOUNDARY).append(PREFIX)
							.append(LINE_END);
					dos.write(sb.toString().getBytes());
				}
			}

			dos.flush();

			// Any status other than 200 leaves result as the empty string, as does any exception,
			// since all are swallowed. Each line read gets a trailing newline.
			if (conn.getResponseCode() == 200) {
				StringBuffer lines = new StringBuffer();
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(conn.getInputStream(), "UTF-8"));
					String eachLine = null;
					while ((eachLine = reader.readLine()) != null) {
						lines.append(eachLine).append("\n");
					}

					result = lines.toString();
				} catch (Exception e) {
				}
			}
		} catch (Throwable t) {
		} finally {
			// The stream and the connection are released in finally, whether or not the request
			// succeeded.
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException ioe) {
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}

}
