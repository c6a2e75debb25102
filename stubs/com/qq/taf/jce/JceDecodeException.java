// Stand-in for the outside JCE wire library (com.qq.taf.jce): thrown when a stream can't be decoded.
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String message) {
        super(message);
    }
}
