package com.tencent.mtt.external.archiver;
public interface IMttArchiver {}
