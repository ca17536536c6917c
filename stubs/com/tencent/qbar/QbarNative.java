// Stand-in for the QR camera SDK's QbarNative (the maker's native QR library, not served): a small
// working replacement over ZXing (com.google.zxing:core). It decodes QR codes and bar codes from
// 8-bit grayscale planes and encodes text as a QR bitmap.
package com.tencent.qbar;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QbarNative {
    private MultiFormatReader reader;
    private String charset = "UTF-8";
    private Result lastResult;

    public static String getVersion() {
        return "zxing-3.5.3";
    }

    /** Prepares the decoder; answers 0 (ready). */
    public int init(int searchMode, int inputMode, String readerName, String charset) {
        this.charset = charset == null ? "UTF-8" : charset;
        reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, this.charset);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        return 0;
    }

    /** Chooses the symbologies (1 one-dimensional codes, 2 QR codes); ZXing reads both. */
    public int setReaders(int[] readers, int count) {
        return reader == null ? -1 : 0;
    }

    /** Scans a grayscale plane; answers 1 when a code was found (then GetOneResult reads it), else 0. */
    public int scanImage(byte[] gray, int width, int height, int mode) {
        lastResult = null;
        if (reader == null || gray == null || width <= 0 || height <= 0 || gray.length < width * height) {
            return -1;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(gray, width, height, 0, 0,
                    width, height, false);
            lastResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return 1;
        } catch (NotFoundException e) {
            return 0;
        } finally {
            reader.reset();
        }
    }

    /** Gives the last code found: its type, its text, the raw text and the QR version. */
    public int GetOneResult(StringBuilder type, StringBuilder data, StringBuilder rawData, StringBuilder version,
                            int[] extra) {
        if (lastResult == null) {
            return -1;
        }
        type.append(lastResult.getBarcodeFormat() == BarcodeFormat.QR_CODE ? "QR_CODE" : lastResult.getBarcodeFormat().name());
        data.append(lastResult.getText());
        rawData.append(lastResult.getText());
        version.append(getVersion());
        if (extra != null && extra.length > 0) {
            extra[0] = lastResult.getText().length();
        }
        return 0;
    }

    public int release() {
        reader = null;
        lastResult = null;
        return 0;
    }

    /**
     * Cuts a cropWidth x cropHeight window at (skipX, skipY) out of the luminance plane of a
     * width x height camera frame (NV21: the first width*height bytes), turned clockwise by 90 degrees
     * when rotate is non-zero. croppedSize gets the output's width and height.
     */
    public static int gray_rotate_crop_sub(byte[] out, int[] croppedSize, byte[] in, int width, int height,
                                           int skipX, int skipY, int cropWidth, int cropHeight, int rotate,
                                           int scale) {
        if (out == null || in == null || skipX < 0 || skipY < 0 || skipX + cropWidth > width
                || skipY + cropHeight > height || out.length < cropWidth * cropHeight) {
            return -1;
        }
        for (int y = 0; y < cropHeight; y++) {
            for (int x = 0; x < cropWidth; x++) {
                byte v = in[(skipY + y) * width + skipX + x];
                if (rotate == 0) {
                    out[y * cropWidth + x] = v;
                } else {
                    out[x * cropHeight + (cropHeight - 1 - y)] = v;
                }
            }
        }
        if (croppedSize != null && croppedSize.length >= 2) {
            croppedSize[0] = rotate == 0 ? cropWidth : cropHeight;
            croppedSize[1] = rotate == 0 ? cropHeight : cropWidth;
        }
        return 0;
    }

    /**
     * Encodes content as a QR code drawn into a width x height bitmap, dark modules in foreground
     * and the rest in background. The margin counts modules of quiet zone; the two other numbers
     * the callers pass (12, and -1) set nothing here.
     */
    public static Bitmap encode(String content, int width, int height, int codeParam, int margin, String charset,
                                int maskParam, int foreground, int background) {
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, charset == null ? "UTF-8" : charset);
        hints.put(EncodeHintType.MARGIN, Math.max(0, margin));
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? foreground : background;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }

    /**
     * Draws content as a QR code, black on white, into out (width x height, no quiet zone: the
     * caller crops and recolours it). errorLevel 0..3 picks L, M, Q, H; a version of 1..40 fixes
     * the symbol size, any other value lets it follow the content. Returns 1 when drawn, 0 when
     * the content can't be encoded.
     */
    public static int encodeBitmap(String content, Bitmap out, int width, int height, int format, int errorLevel,
                                   String charset, int version) {
        if (content == null || content.isEmpty() || out == null || width <= 0 || height <= 0) {
            return 0;
        }
        ErrorCorrectionLevel[] levels = {ErrorCorrectionLevel.L, ErrorCorrectionLevel.M, ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, charset == null ? "UTF-8" : charset);
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, levels[Math.max(0, Math.min(errorLevel, 3))]);
        if (version >= 1 && version <= 40) {
            hints.put(EncodeHintType.QR_VERSION, version);
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            out.setPixels(pixels, 0, width, 0, 0, width, height);
            return 1;
        } catch (WriterException | IllegalArgumentException e) {
            return 0;
        }
    }
}
