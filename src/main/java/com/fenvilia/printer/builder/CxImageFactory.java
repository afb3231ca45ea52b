package com.fenvilia.printer.builder;

import android.webkit.MimeTypeMap;

import com.fenvilia.cximage.CxImage;
import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.util.BXLUtility;

import java.io.File;
import java.nio.ByteBuffer;

import jpos.POSPrinter;

public final class CxImageFactory {
    /**
     * The class name of a class for decoding bitmap
     */
    private static final String TAG = CxImageFactory.class.getSimpleName();
    /**
     * The height of a decode bitmap
     */
    private static int height;

    /**
     * Determines the CxImage format type of the file from its extension
     *
     * @param file The file to check
     * @return The format type, or -1 if the extension is not supported
     */
    private static int getType(String file) {
        int type = -1;

        int len = file.lastIndexOf('.');
        // A name with no dot gives the whole name, which has no extension, so the type stays -1.
        String fileExtension = file.substring(Math.max(len, 0));
        String mime = MimeTypeMap.getFileExtensionFromUrl(fileExtension);

        if (mime != null) {
            if (mime.equalsIgnoreCase("bmp")) {
                type = 1;
            } else if (mime.equalsIgnoreCase("gif")) {
                type = 2;
            } else if (mime.equalsIgnoreCase("ico")) {
                type = 5;
            } else if (mime.equalsIgnoreCase("tga")) {
                type = 7;
            } else if (mime.equalsIgnoreCase("jpg")) {
                type = 3;
            } else if (mime.equalsIgnoreCase("tif") || mime.equalsIgnoreCase("tiff")) {
                type = 6;
            } else if (mime.equalsIgnoreCase("png")) {
                type = 4;
            } else if (mime.equalsIgnoreCase("wbmp")) {
                type = 9;
            } else if (mime.equalsIgnoreCase("pcx")) {
                type = 8;
            } else if (mime.equalsIgnoreCase("j2k") || mime.equalsIgnoreCase("jp2")) {
                type = 11;
            } else if (mime.equalsIgnoreCase("jpc")) {
                type = 12;
            } else if (mime.equalsIgnoreCase("pgx")) {
                type = 13;
            } else if (mime.equalsIgnoreCase("pnm")) {
                type = 14;
            } else if (mime.equalsIgnoreCase("ras")) {
                type = 15;
            }
        }

        return type;
    }

    /**
     * do decode
     *
     * @param file       The file to decode
     * @param width      The width of the image
     * @param alignment  The alignment of the image to print
     * @param inOption   options
     * @return The decoded image data, or null if the image could not be loaded
     * @throws IllegalArgumentException if an option value is invalid
     */
    private static byte[] decodeFile(final String file, int width, int alignment, POSPrinter.BitmapOptions inOption) throws IllegalArgumentException {
        byte[] bitmapData = null;
        CxImage cximage = new CxImage();

        // An unsupported extension passes -1 to load.
        int type = getType(file);
        boolean isLoaded = cximage.load(file, type);

        if (isLoaded && cximage.isValid()) {
            cximage.flip();

            int origWidth = cximage.getWidth();
            int origHeight = cximage.getHeight();

            // The resize mode is checked only when the width changes, so an invalid mode is
            // accepted for an image that is already the target width.
            if (width != origWidth) {
                if ((inOption.inResizeMode < 0) || (inOption.inResizeMode > 2)) {
                    throw new IllegalArgumentException("Invalid resize mode.");
                } else {
                    // Keeps the aspect ratio. For example, an image of 200 by 100 resampled to a
                    // width of 50 becomes 50 by 25, with the fraction cut off.
                    cximage.resample(width, (int) ((double) width / origWidth * origHeight), inOption.inResizeMode);
                }
            }

            // The brightness and contrast ranges are checked only after the file has loaded, so
            // bad values with an unreadable file return null instead of throwing.
            if ((inOption.inBrightness < -255) || (inOption.inBrightness > 255)) {
                throw new IllegalArgumentException("Invalid brightness value.");
            }
            if ((inOption.inContrast < -100) || (inOption.inContrast > 100)) {
                throw new IllegalArgumentException("Invalid contrast value.");
            }
            cximage.light(inOption.inBrightness, inOption.inContrast);

            // BXL_BITMAP or non printer driver bit map
            if (inOption.inGrayScale != true) {
                // Inverts the image before it is reduced to one bit per pixel, so the set bits
                // that reach the printer come from what was dark in the source.
                cximage.negative();
                // A negative dither method means no dithering, and an image above 1 bit per pixel
                // is reduced straight to 1 bit per pixel. Values 0 to 6 select a dither, and any
                // higher value is rejected.
                if (inOption.inDitherMethod < 0) {
                    int bpp = cximage.getBpp();
                    if (bpp > 1) {
                        cximage.decreaseBpp(1, false, null, 2);
                    }
                } else if (inOption.inDitherMethod < 7) {
                    cximage.dither(inOption.inDitherMethod);
                } else {
                    throw new IllegalArgumentException("Invalid dither method.");
                }

                int widthData = width;
                int heightData = cximage.getHeight();
                // Stored in a static field so that decode can pass it to the run length encoder;
                // decode is synchronized, so two threads decoding at once can't overwrite it.
                height = heightData;

                // Rounds the width up to whole bytes at one bit per pixel, e.g. a width of 100
                // gives 12 full bytes plus 1, so 13 bytes per row.
                int widthRawData = (widthData / 8) + ((widthData % 8 == 0) ? 0 : 1);
                int bitmapDataSize = widthRawData * heightData;
                ByteBuffer bb = ByteBuffer.allocate(bitmapDataSize);

                // The buffer is sized from the rounded width, so each row from getBits must fit
                // that row size, or put throws an overflow.
                for (int i = 0; i < heightData; i++) {
                    bb.put(cximage.getBits(i));
                }
                bitmapData = bb.array();
            } else {
                // BXL_GRAPHIC
                bitmapData = cximage.grayScale();
            }
        }

        // Frees the native image on every path that returns normally, including when loading
        // fails. A thrown option error skips it.
        cximage.destroy();

        return bitmapData;
    }

    /**
     * Decode the color image to a BXL_BITMAP or a monochrome image.
     *
     * @param file      The image to decode to print
     * @param width     The width of image to print
     * @param alignment The side you want to align the image
     * @param inOption  options
     * @return The print data for the image, or null if the image could not be decoded
     * @throws IllegalArgumentException if the file name, alignment or an option value is invalid
     */
    public static synchronized byte[] decode(String file, int width, int alignment, POSPrinter.BitmapOptions inOption) throws ClassNotFoundException, IllegalArgumentException {

        try {
            Class.forName("com.fenvilia.cximage.CxImage");
        } catch (ClassNotFoundException e) {
            throw e;
        }

        int expectedSize = 0;

        // prepares data
        if ((file == null) || file.length() == 0
                || (new File(file)).exists() == false) {
            throw new IllegalArgumentException("Invalid file name.");
        }

        byte[] bitmapData = decodeFile(file, width, alignment, inOption);
        if (bitmapData == null) {
            return null;
        } else {
            // The monochrome path writes into a buffer with the fixed run length capacity, and
            // only the written part is copied out at the end.
            if (!inOption.inGrayScale) {
                expectedSize = RunLengthEncoder.BUFFER_CAPACITY;
            } else {
                // Left alignment is used for the size, which assumes all three alignment commands
                // have the same length.
                expectedSize = PrinterCommand.LEFT_ALIGNMENT.length + bitmapData.length;
            }
        }

        ByteBuffer bb = ByteBuffer.allocate(expectedSize);

        // sets alignment param.
        switch (alignment) {
            case -1: // left
                bb.put(PrinterCommand.LEFT_ALIGNMENT);
                break;
            case -2: // center
                bb.put(PrinterCommand.CENTER_ALIGNMENT);
                break;
            case -3: // right
                bb.put(PrinterCommand.RIGHT_ALIGNMENT);
                break;
            default:
                final String msg = "Alignment is invalid or too big";
                throw new IllegalArgumentException(msg);
        }

        if (inOption.inGrayScale) {
            // BXL_GRAPHIC
            bb.put(bitmapData);
            return bb.array();
        } else {
            // run length encoder
            RunLengthEncoder.encode(bitmapData, width, height, bb);
            return BXLUtility.copyOfRange(bb.array(), 0, bb.position());
        }
    }
}
