package com.tencent.mtt.external.reader;

import android.os.Binder;

/**
 * The file-reader service that BrowserSdkService hands SDK apps binding with ACTION_BIND_FILE_READER.
 * Reading their documents needs the document-reader plug-in, which is not installed, so the binder
 * answers no calls (Binder's default refuses unknown transactions).
 */
public class ReaderServiceBinder extends Binder {
}
