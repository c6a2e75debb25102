// Stand-in for the QR plug-in's native image helper (com.tencent.imageboost.ImgProcessScan),
// in Java: ARGB pixels to 8-bit luminance.
package com.tencent.imageboost;

public class ImgProcessScan {
    /** Writes w*h gray bytes (0.299 R + 0.587 G + 0.114 B) from the ARGB pixels. */
    public static void argbToGray(int[] argb, byte[] gray, int w, int h) {
        int n = Math.min(w * h, Math.min(argb.length, gray.length));
        for (int i = 0; i < n; i++) {
            int p = argb[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            gray[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
        }
    }
}
