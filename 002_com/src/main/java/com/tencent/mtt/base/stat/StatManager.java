package com.tencent.mtt.base.stat;

/** Another name for StatManager3, the statistics API, whose members it shares. */
public class StatManager extends StatManager3 {
}
