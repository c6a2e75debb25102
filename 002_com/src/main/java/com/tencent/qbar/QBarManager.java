/*
 * Wraps native barcode and image libraries behind a lazily created singleton: getInstance loads
 * the libraries and sets up the readers. The decode, encode and gray methods check the static
 * nativeLoaded flag first and return null or -1 if loading failed. Decoding turns pixels into one
 * gray byte each and scans them, and decodePic retries once after a 90-degree turn. encode paints
 * the native module grid into a black-and-white Bitmap. release frees native state and clears both
 * flag and instance, so the next getInstance starts over.
 */
package com.tencent.qbar;

import android.graphics.Bitmap;

import com.tencent.common.utils.UrlUtils;
import com.tencent.imageboost.ImgProcessScan;

import java.io.File;

public class QBarManager {

    // 单例对象
    private static QBarManager instance;

    private QBarManager() {
    }

    /**
     * Gate shared by all methods; true only after all three libraries loaded, and reset by
     * release.
     */
    private static boolean nativeLoaded;

    static {
       nativeLoaded = false;
    }

    static void loadNativeLibs() {
        // Libraries load in this order; an UnsatisfiedLinkError from any of them leaves the flag
        // false, while any library loaded before the failure stays loaded.
        try {
            loadLibrary("stlport_shared");
            loadLibrary("ImgProcessScan");
            loadLibrary("QrMod");
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            nativeLoaded = false;
        }
    }

    /**
     * Rotates by inverse mapping: each destination pixel is turned about the centre (w/2, h/2) to
     * find the source pixel it copies, with the int cast cutting toward zero, e.g. (2, 1) in a
     * 4-by-2 image maps to itself. The frame stays w by h, so pixels whose source falls outside
     * keep 0.
     */
    private int[] rotateImage(double degree, int[] source, int w, int h) {
        degree = Math.toRadians(degree);
        double cosDegree = Math.cos(degree);
        double sinDegree = Math.sin(degree);
        int[] newImage = new int[source.length];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int midx = w / 2;
                int midy = h / 2;
                int adjx = x - midx;
                int adjy = y - midy;
                int oldX = (int) (adjx * cosDegree + adjy * sinDegree) + midx;
                int oldY = (int) (adjy * cosDegree - adjx * sinDegree) + midy;
                if (oldX < 0 || oldX >= w) {
                    continue;
                }
                if (oldY < 0 || oldY >= h) {
                    continue;
                }
                newImage[y * w + x] = source[oldY * w + oldX];
            }
        }
        // The rotated pixels are written back into source, which is how decodePic sees the turned
        // image without using the return value.
        System.arraycopy(newImage, 0, source, 0, source.length);
        return newImage;
    }

    private static void initQbarReaders() {
        // 允许扫描的读码格式
        final int[] reader = new int[]{2, 0};
        if (QbarNative.Init(reader[0], 0, 0, "ANY", "UTF-8") == 1) {
            QbarNative.SetReaders(reader, reader.length);
        }
    }

    /**
     * 单例模式
     *
     * @return
     */
    public static QBarManager getInstance() {
        if (null == instance) {
            instance = new QBarManager();
            System.currentTimeMillis();
            loadNativeLibs();
            if (nativeLoaded) {
                initQbarReaders();
            }
        }
        return instance;
    }

    /**
     * 加载so库，优先从/system/lib/browser/目录加载；如果不存在则按库名从默认路径加载
     *
     * @param name
     * @throws UnsatisfiedLinkError
     */
    public static void loadLibrary(String name) throws UnsatisfiedLinkError {
        // mapLibraryName adds the platform prefix and suffix, so on Android "QrMod" becomes
        // "libQrMod.so" before the fixed path is checked.
        final String libname = System.mapLibraryName(name);
        String path = "/system/lib/browser/" + libname;
        File f = new File(path);
        if (f.exists()) {
            System.load(path);
        } else {
            System.loadLibrary(name);
        }
    }

    /**
     * decode
     *
     * @param data  待解码数据
     * @param w     数据宽度
     * @param h     数据高度
     * @return 解码结果，失败返回null
     */
    public String decode(byte[] data, int w, int h) {
        if (!nativeLoaded) {
            return null;
        }
        int retI;
        if ((retI = QbarNative.ScanImage(data, w, h, 0)) <= 0) {
            return null;
        }
        StringBuilder resultD = new StringBuilder();
        StringBuilder p = new StringBuilder();
        // getResults fills both builders; only the second is returned as the decoded text.
        QbarNative.getResults(p, resultD);
        return resultD.toString();
    }

    /**
     * 解析一张图片
     *
     * @param src
     * @return 解析结果，失败返回null
     */
    public String decodePic(int[] src, int W, int H) {
        if (!nativeLoaded) {
            return null;
        }
        byte[] data = new byte[W * H];
        ImgProcessScan.argbToGray(src, data, W, H);
        int type = QbarNative.ScanImage(data, W, H, 0);
        // Only a result of exactly 0 triggers the rotated retry; a negative result skips it and
        // yields null.
        if (type == 0) {
            // The turn overwrites src in place, so the caller's pixel array stays rotated after a
            // retry.
            rotateImage(90, src, W, H);
            ImgProcessScan.argbToGray(src, data, W, H);
            type = QbarNative.ScanImage(data, W, H, 0);
        }
        String result = null;
        if (type >= 1) {
            StringBuilder resultD = new StringBuilder();
            StringBuilder p = new StringBuilder();
            QbarNative.getResults(p, resultD);
            result = resultD.toString();
        }
        return result;
    }

    /**
     * encode
     *
     * @param url     待编码内容
     * @param charset 字符集
     * @return
     */
    public Bitmap encode(final String url, final String charset) {
        Bitmap result = null;
        try {
            int encodeBase = 5;
            // Non-URL text uses this buffer with base 5; http and https URLs switch to a 200*200
            // buffer and base -1.
            byte[] data = new byte[1369];// 现在允许最多站37*37的图片空间
            if (UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url)) {
                data = new byte[200 * 200];
                encodeBase = -1;
            }
            if (!nativeLoaded) {
                return null;
            }
            int[] outInfo = new int[2];
            // Encode writes the grid width and height into outInfo; data is then read as W*H
            // row-major cells.
            int type = QbarNative.Encode(data, outInfo, url, 0, 0, charset, encodeBase);
            if (type < 1) {
                return null;
            } else {
                int W = outInfo[0];
                int H = outInfo[1];
                int[] buffer = new int[W * H];
                // Fills from both ends at once; running to length/2 inclusive covers every index,
                // e.g. for 9 cells i goes 0..4 and the back index 8..4, so the middle cell is
                // written twice. A cell equal to 1 becomes opaque black, anything else opaque
                // white.
                for (int i = 0; i <= (buffer.length / 2); i++) {
                    if (data[i] == 1) {
                        buffer[i] = 0xff000000;
                    } else {
                        buffer[i] = 0xffffffff;
                    }
                    if (data[buffer.length - i - 1] == 1) {
                        buffer[buffer.length - i - 1] = 0xff000000;
                    } else {
                        buffer[buffer.length - i - 1] = 0xffffffff;
                    }
                }
                result = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
                try {
                    // If setPixels runs out of memory the error is swallowed and the created
                    // bitmap is still returned.
                    result.setPixels(buffer, 0, W, 0, 0, W, H);
                } catch (OutOfMemoryError error) {
                }
            }
        } catch (OutOfMemoryError error) {
            result = null;
        }
        return result;
    }

    // 灰度化，旋转，裁剪一个函数，输入是argb数组，输出是灰度图像，参数是旋转角度，裁剪的坐标和宽高
    // argb是原始图像数据
    // y是储存裁剪过后的灰度图像的数组，需要外部分配
    // 宽高是原始图像的宽高
    // 旋转角度
    // 裁剪区域的左上角和宽高
    // 返回值：so库未加载时返回-1
    public int gray_rotate_crop_sub(byte[] y, int[] argb, byte[] y_out, int argb_w,
                                    int argb_h, int out_w, int degree, int out_x, int out_y,
                                    int crop_w, int crop_h) {
        int result = -1;
        if (nativeLoaded) {
            result = ImgProcessScan.grayRotateCropSub(y, argb, y_out, argb_w, argb_h,
                    out_w, degree, out_x, out_y, crop_w, crop_h);
        }
        return result;
    }

    // 没有裁剪功能的灰度化和旋转
    // 返回值：so库未加载时返回-1
    public int gray_rotate_sub(byte[] dst, int[] argb, byte[] dst_out, int argb_w,
                               int argb_h, int out_w, int degree) {
        int result = -1;
        if (nativeLoaded) {
            result = ImgProcessScan.grayRotateSub(dst, argb, dst_out, argb_w, argb_h,
                    out_w, degree);
        }
        return result;
    }

    public void release() {
        // Acts only while the libraries are loaded; clearing instance lets the next getInstance
        // load and initialise again, and the cleared flag makes a second release do nothing.
        if (true == nativeLoaded) {
            QbarNative.Release();
            ImgProcessScan.release();
            nativeLoaded = false;
            instance = null;
        }
    }
}
