// Stand-in for the QR plug-in's native scan and encode library (libQrMod, bound by com.tencent.qbar.QbarNative):
// hands the work on to com.google.zxing:core.
package com.tencent.qbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QbarNative {
    private static final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private static Result lastResult;

    /** Reader codes: 0 one-dimensional barcodes, 2 QR codes. 1 on success. */
    public static synchronized int Init(int reader, int mode, int flags, String formats, String charset) {
        hints.clear();
        hints.put(DecodeHintType.CHARACTER_SET, charset);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return 1;
    }

    public static synchronized int SetReaders(int[] readers, int count) {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        for (int i = 0; i < count && i < readers.length; i++) {
            if (readers[i] == 2) {
                formats.add(BarcodeFormat.QR_CODE);
            } else if (readers[i] == 0) {
                formats.add(BarcodeFormat.EAN_13);
                formats.add(BarcodeFormat.EAN_8);
                formats.add(BarcodeFormat.UPC_A);
                formats.add(BarcodeFormat.CODE_128);
                formats.add(BarcodeFormat.CODE_39);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        return 1;
    }

    /** Scans w x h gray bytes: the number of codes found (0 or 1), read back by getResults. */
    public static synchronized int ScanImage(byte[] gray, int w, int h, int flags) {
        lastResult = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(gray, w, h, 0, 0, w, h, false);
            lastResult = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The last scan's format name into type and its text into data. */
    public static synchronized int getResults(StringBuilder type, StringBuilder data) {
        if (lastResult == null) {
            return 0;
        }
        type.append(lastResult.getBarcodeFormat().name());
        data.append(lastResult.getText());
        return 1;
    }

    /**
     * Encodes content as a QR code: one byte a module (1 dark, 0 light) into data, its width and
     * height into outInfo. version is the QR version, or -1 for the smallest that fits. 1 on
     * success, 0 when the code does not fit into data.
     */
    public static int Encode(byte[] data, int[] outInfo, String content, int level, int mask, String charset, int version) {
        try {
            Map<EncodeHintType, Object> encodeHints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            encodeHints.put(EncodeHintType.CHARACTER_SET, charset);
            if (version > 0) {
                encodeHints.put(EncodeHintType.QR_VERSION, version);
            }
            QRCode code = Encoder.encode(content, ErrorCorrectionLevel.M, encodeHints);
            ByteMatrix matrix = code.getMatrix();
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            if (w * h > data.length) {
                return 0;
            }
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    data[y * w + x] = matrix.get(x, y) == 1 ? (byte) 1 : (byte) 0;
                }
            }
            outInfo[0] = w;
            outInfo[1] = h;
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public static synchronized int Release() {
        lastResult = null;
        hints.clear();
        return 0;
    }
}
