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

    /**
     * Gray, turned by degree (0, 90, 180 or 270 clockwise), then the crop (x, y, cropW, cropH of
     * the turned image) into out, and into outCopy too when given. 0 on success, -1 on bad input.
     */
    public static int grayRotateCropSub(byte[] out, int[] argb, byte[] outCopy, int w, int h, int outW, int degree,
            int x, int y, int cropW, int cropH) {
        boolean swap = degree == 90 || degree == 270;
        int rw = swap ? h : w, rh = swap ? w : h;
        if (argb == null || out == null || x < 0 || y < 0 || x + cropW > rw || y + cropH > rh || out.length < cropW * cropH) {
            return -1;
        }
        for (int j = 0; j < cropH; j++) {
            for (int i = 0; i < cropW; i++) {
                int rx = x + i, ry = y + j;
                int sx, sy;
                switch (degree) {
                    case 90: sx = ry; sy = h - 1 - rx; break;
                    case 180: sx = w - 1 - rx; sy = h - 1 - ry; break;
                    case 270: sx = w - 1 - ry; sy = rx; break;
                    default: sx = rx; sy = ry; break;
                }
                int p = argb[sy * w + sx];
                out[j * cropW + i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
            }
        }
        if (outCopy != null) {
            System.arraycopy(out, 0, outCopy, 0, Math.min(outCopy.length, cropW * cropH));
        }
        return 0;
    }

    /** As grayRotateCropSub over the whole turned image. */
    public static int grayRotateSub(byte[] out, int[] argb, byte[] outCopy, int w, int h, int outW, int degree) {
        boolean swap = degree == 90 || degree == 270;
        return grayRotateCropSub(out, argb, outCopy, w, h, outW, degree, 0, 0, swap ? h : w, swap ? w : h);
    }

    /** Nothing is held between calls, so there is nothing to free. */
    public static void release() {
    }
}
