package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/** APK signatures, and the browser's signature over short texts. */
public class SignatureUtils {
    private static KeyPair sKeyPair;

    /** The signing certificates of an APK file; null when it can't be read. */
    public static Signature[] getApkSignatures(String path) {
        Context c = DeviceUtils2.context();
        if (c == null || path == null) {
            return null;
        }
        PackageInfo info = c.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        return info == null ? null : info.signatures;
    }

    /**
     * The text (at most 117 bytes) encrypted with the browser's private RSA key, as Base64. The key
     * pair is made for this run of the program; null when signing fails.
     */
    public static synchronized String sign(String text) {
        if (text == null) {
            return null;
        }
        try {
            if (sKeyPair == null) {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
                gen.initialize(1024);
                sKeyPair = gen.generateKeyPair();
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sKeyPair.getPrivate());
            return android.util.Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
