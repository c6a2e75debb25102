/*
 * Answers requests without the network, reading from the app's assets when the host is localhost
 * and from the file system for file URLs. Every stream found is returned as a status-200 text/html
 * response, whatever the real content is. Any exception, a missing host or an empty file path
 * yields null. close and abort do nothing.
 */
package com.tencent.mtt.base.http;

import android.text.TextUtils;

import com.tencent.common.http.ContentType;
import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.http.Requester;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;

public class LocalFileRequester extends Requester
{
	@Override
	public MttResponse execute(MttRequestBase request) 
	{
		MttResponse response = null;
		
		if (request == null)
			return response;
			
		setApn(0);
		try
		{
			String url = request.getUrl();
			String host = UrlUtils.getHost(url);
			if (host != null)
			{				
				InputStream is = null;
				// For localhost, the URL path is used directly as an asset name.
				if (host.equalsIgnoreCase("localhost"))
				{					
					String filename = UrlUtils.getPath(url);
					is = BrowserEngine.getInstance().getContext().getAssets().open(filename);
				}
				else if (UrlUtils.isFileUrl(url))
				{
					String filename = UrlUtils.getPath(url);
					if (TextUtils.isEmpty(filename))
						return response;
					// The single-argument decode uses the platform default charset, so %20 and +
					// both become spaces before the file is opened.
					filename = URLDecoder.decode(filename);
					is = new FileInputStream(filename);
				}

				if (is != null)
				{
					response = new MttResponse();
					response.setStatusCode(200);
					// The content type is always text/html, paired with whatever encoding a new
					// MttResponse reports.
					ContentType contentType = new ContentType("text", "html", response.getContentEncoding());
					response.setContentType(contentType);	
									
					response.setInputStream(new MttInputStream(is, false));
				}
			}
			
		}
		catch (Exception e)
		{
		}

		// Any failure, such as a missing asset or file, is swallowed and ends here with null.
		return response;
	}
	
	@Override
	public void close() {}

	@Override
	public void abort() {
	}
}
