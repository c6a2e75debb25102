/*
 * Outcome of a read task: a code and message given at construction, plus success and cancelled
 * flags that start false.
 */
package com.tencent.mtt.external.read;

public class ReadTaskInfo {
    public boolean success = false;
    public boolean cancelled = false;
    public int code = 0;
    public String message = "";

    public ReadTaskInfo(int code_temp, String message_temp) {
        code = code_temp;
        message = message_temp;
    }
}
