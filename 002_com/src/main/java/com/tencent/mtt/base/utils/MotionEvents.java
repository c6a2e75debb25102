package com.tencent.mtt.base.utils;

/** Another name for MotionEventUtils, whose members it shares. */
public class MotionEvents extends MotionEventUtils {
}
