// Stand-in for the outside WUP library (com.qq.jce.wup): thrown when a packet value can't be rebuilt.
package com.qq.jce.wup;

public class ObjectCreateException extends RuntimeException {
    public ObjectCreateException(Throwable cause) {
        super(cause);
    }
}
