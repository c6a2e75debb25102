/*
 * Chooses a Requester by APN type. Type 1 gives an HTTP requester, type 2 gives
 * LocalFileRequester, and any other type returns null.
 */
package com.tencent.mtt.base.http;

import com.tencent.common.http.Requester;

public class RequesterFactory {
	private static int mode = 1;
	
	public static Requester create(int apntype, int requesterType) {
		Requester requester = null;
		
		switch (apntype) {
		case 1:
			// requesterType 0 selects MttHttpRequester; any other value selects AltHttpRequester.
			if (requesterType == 0) {
				requester = new MttHttpRequester();
			} else {
				requester = new AltHttpRequester();
			}
			break;
		case 2:
			requester = new LocalFileRequester();
			break;
		default:
			break;
		}
		
		return requester;
	}
}
