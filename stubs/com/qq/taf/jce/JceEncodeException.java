// Stand-in for the outside JCE wire library (com.qq.taf.jce): thrown when a value can't be encoded.
package com.qq.taf.jce;

public class JceEncodeException extends RuntimeException {
    public JceEncodeException(String message) {
        super(message);
    }
}
