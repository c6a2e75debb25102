package com.tencent.mtt.base.utils.mime;

public class MimeTypeHelper {
}
