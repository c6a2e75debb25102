package com.tencent.mtt.external.archiver;
public interface IMttArchiverManager {}
