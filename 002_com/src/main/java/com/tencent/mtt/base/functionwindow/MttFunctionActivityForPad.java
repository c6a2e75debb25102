/*
 * Pad variant that inherits all behaviour of MttFunctionActivity unchanged.
 */
package com.tencent.mtt.base.functionwindow;

public class MttFunctionActivityForPad extends MttFunctionActivity {};
