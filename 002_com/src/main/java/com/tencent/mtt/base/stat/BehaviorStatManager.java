package com.tencent.mtt.base.stat;

/** Another name for StatManager3, whose members it shares. */
public class BehaviorStatManager extends StatManager3 {
}
