package com.fenvilia.printer.builder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.util.BXLUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Converts bitmaps into monochrome ESC/POS image data, either as raster rows (GS v 0) or as 8- or
 * 24-dot bit-image bands (ESC *).
 */
public final class BitmapBuilder {

	private static final String TAG = BitmapBuilder.class.getSimpleName();

	/**
	 * 8 and 24 select ESC * bands of that many dots; any other value, such as MODE_GSV0, selects
	 * raster rows.
	 */
	public static final int MODE_ESC_8DOT = 8;
	private static final int MODE_ESC_24DOT = 24;
	private static final int MODE_GSV0 = 0;

	/**
	 * Create print data (Raster) from a bitmap to byte array for printing.
	 * 
	 * @param bitmap
	 *            Bitmap object
	 * @param width
	 *            bitmap desired to print width; values below 0 or above
	 *            pageWidth are replaced by pageWidth, -11 keeps the size of the
	 *            bitmap
	 * @param alignment
	 *            -1 for left, -2 for center or -3 for right alignment
	 * @param pageWidth
	 *            print page width
	 * @param compress
	 *            True? use RunLength compression for faster communication; False
	 *            otherwise
	 * @param grayLevel
	 *            converting grayscale must be [0 - 100]; 0 is treated as level 1
	 *
	 * @return data along with printer command in byte array
	 * @throws IllegalArgumentException
	 *             when the bitmap is null or the alignment is invalid
	 */
	public static byte[] getBitmapData(final Bitmap bitmap, int width, int alignment, final int pageWidth,
			final boolean compress, final int grayLevel) throws IllegalArgumentException {
		byte[] data;

		if (bitmap == null) {
			throw new IllegalArgumentException("fileName was not found");
		}

		int height;

		// -11 prints at the bitmap's own size with no scaling, and pageWidth is not applied.
		if (width == -11) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else {
			if (width < 0 || width > pageWidth) {
				width = pageWidth;
			}
			height = getBitmapHeight(bitmap, width);
		}

		if (compress) {
			ByteBuffer imgData = ByteBuffer.allocate(RunLengthEncoder.BUFFER_CAPACITY);
			switch (alignment) {
			case -1:
				imgData.put(PrinterCommand.LEFT_ALIGNMENT);
				break;

			case -2:
				imgData.put(PrinterCommand.CENTER_ALIGNMENT);
				break;

			case -3:
				imgData.put(PrinterCommand.RIGHT_ALIGNMENT);
				break;

			default:
				throw new IllegalArgumentException("Alignment is invalid or too big");
			}

			// The raster rows carry no GS v 0 header here, since bitmap2printerData asks
			// makeMonoGsvData for none.
			final byte[] input = bitmap2printerData(bitmap, width, height, grayLevel, MODE_GSV0);
			RunLengthEncoder.encode(input, width, height, imgData);
			// Only the bytes written so far are returned, not the whole fixed-capacity buffer.
			data = BXLUtility.copyOfRange(imgData.array(), 0, imgData.position());

		} else {
			final byte[] input = bitmap2printerData(bitmap, width, height, grayLevel, MODE_GSV0);
			// The buffer is sized with the left alignment command, so the center and right
			// commands must not be longer. The 4 is for the xL xH yL yH bytes.
			final int imgSize = PrinterCommand.LEFT_ALIGNMENT.length
					+ PrinterCommand.PRINT_RASTER_BIT_IMAGE_NORMAL.length + 4 + input.length;
			final ByteBuffer imgData = ByteBuffer.allocate(imgSize);

			switch (alignment) {
			case -1:
				imgData.put(PrinterCommand.LEFT_ALIGNMENT);
				break;

			case -2:
				imgData.put(PrinterCommand.CENTER_ALIGNMENT);
				break;

			case -3:
				imgData.put(PrinterCommand.RIGHT_ALIGNMENT);
				break;

			default:
				throw new IllegalArgumentException("Alignment is invalid or too big");
			}

			final int widthBytes = bytesOfWidth(width);
			imgData.put(PrinterCommand.PRINT_RASTER_BIT_IMAGE_NORMAL);
			// Width in bytes and height in dots are sent low byte first, e.g. 48 bytes and 600
			// dots give 48, 0, 88, 2.
			imgData.put((byte) (widthBytes % 256));
			imgData.put((byte) (widthBytes / 256));
			imgData.put((byte) (height % 256));
			imgData.put((byte) (height / 256));
			imgData.put(input);
			data = imgData.array();
		}

		return data;
	}
	
	/**
	 * Create print data (Raster) from a bitmap file to byte array to printing.
	 
	 * @param pageWidth
	 *            print page width
	 * @param compress
	 *            True? use RunLength compression for faster communication; False
	 *            otherwise
	 * @param grayLevel
	 *            converting grayscale must be [0 - 100]; 0 is treated as level 1
	 * @return data along with printer command in byte array
	 * @throws IllegalArgumentException
	 *             when can't find file from fileName
	 */
	public static byte[] getBitmapData(String fileName, int width, int alignment, final int pageWidth,
			final boolean compress, final int grayLevel) throws IllegalArgumentException {
		Bitmap bitmap=null;
		if ((fileName == null) || fileName.length() == 0) {
			throw new IllegalArgumentException("fileName was not found");
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 uses half the memory of ARGB_8888. If the file cannot be decoded, bitmap is null
		// and the other overload throws IllegalArgumentException.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeFile(fileName, opts);
		return getBitmapData(bitmap, width, alignment, pageWidth,compress, grayLevel) ;
	}
	
	private static int getBitmapHeight(Bitmap bitmap, int width) {
		int widthOfImage = bitmap.getWidth();
		int heightOfImage = bitmap.getHeight();

		// Integer division truncates, e.g. an 800 x 600 bitmap at width 384 gives height 288. A
		// bitmap of width 0 throws ArithmeticException.
		int height = width * heightOfImage / widthOfImage;
		return height;
	}

	/**
	 * Create print data from a bitmap; the height follows the aspect ratio of
	 * the bitmap.
	 * 
	 * @param bitmap
	 *            Bitmap object
	 * @param width
	 *            bitmap desired to print
	 * @param grayLevel
	 *            converting grayscale must be [0 - 100]; 10000 added to the
	 *            level turns auto leveling on
	 * @param barGraphMode
	 *            {@link BitmapBuilder#MODE_ESC_8DOT} or
	 *            {@link BitmapBuilder#MODE_ESC_24DOT};
	 *            if not in these, the image data is for
	 *            Raster Bit Image
	 * @return image data in byte array
	 */
	public static byte[] bitmap2printerData(Bitmap bitmap, int width, int grayLevel, int barGraphMode) {
		boolean isAutoLevel;
		int monoColorDepth;
		// 10000 added to the level turns on auto levelling and quantizes to two greys. E.g. 10050
		// means level 50 with auto levels.
		if (grayLevel >= 10000) {
			isAutoLevel = true;
			monoColorDepth = 1;
			grayLevel -= 10000;
		} else {
			isAutoLevel = false;
			monoColorDepth = 2;
		}
		// Level 0 is raised to 1 because makeMonoGsvData prints every pixel black when its
		// threshold is 0.
		if (grayLevel == 0) {
			grayLevel = 1;
		}

		int height = getBitmapHeight(bitmap, width);
		byte[] imageData = bitmap2Bytes(bitmap, width, height);
		convertToGray(imageData, width, height, isAutoLevel);
		makeDiffusionImageData(imageData, width, height, monoColorDepth);

		switch (barGraphMode) {

		case MODE_ESC_8DOT:
		case MODE_ESC_24DOT:
			imageData = makeMonoImageData(imageData, width, height, grayLevel, barGraphMode);
			break;

		default:
			imageData = makeMonoGsvData(imageData, width, height, grayLevel, false);
			break;
		}

		return imageData;
	}

	/**
	 * Create print data from a bitmap to byte array.
	 * <br/>
	 * Note: pass width/height of image data for bar graphic/raster. 
	 * 
	 * @param bitmap
	 *            Bitmap object
	 * @param width
	 *            bitmap desired to print 
	 * @param height
	 *            bitmap desired to print
	 * @param grayLevel
	 *            converting grayscale must be [0 - 100]
	 *            This is the best converting grayscale level that make the
	 *            graphics look clear.
	 * @param barGraphMode
	 *            {@link BitmapBuilder#MODE_ESC_8DOT} or
	 *            {@link BitmapBuilder#MODE_ESC_24DOT}; 
	 *            if not in these, the image data is for
	 *            Raster Bit Image 
	 * @return image data in byte array
	 */
	public static byte[] bitmap2printerData(Bitmap bitmap, int width, int height, int grayLevel, int barGraphMode) {

		if (grayLevel == 0) {
			grayLevel = 1;
		}

		byte[] imageData = null;
		/** OpenCV is used when available */
		imageData = bitmap2BytesForOpenCV(bitmap, width, height);
			
		// Null means OpenCV could not be loaded or failed, so the plain Java conversion is used.
		if(imageData==null) {
			/** plain Java implementation */
			if(grayLevel < 13) {
				grayLevel = 13;
			}
			if(grayLevel > 88) {
				grayLevel = 88;
			}
			imageData = bitmap2Bytes(bitmap, width, height);
			/** diffusion algorithm to convert color image to grayscale than convert
				to monocolor */
			boolean isAutoLevel = false;
			int monoColorDepth = 2; // quantize to 4 gray levels
			convertToGray(imageData, width, height, isAutoLevel);
			makeDiffusionImageData(imageData, width, height, monoColorDepth);
		}

		/**
		 * the supported barGraphMode are ESC/POS 8 dots and 24 dots <br>
		 * if not in these, the image data is for Raster Bit Image
		 */
		switch (barGraphMode) {

		case MODE_ESC_24DOT:
		case MODE_ESC_8DOT:
			imageData = makeMonoImageData(imageData, width, height, grayLevel, barGraphMode);
			break;

		default:
			// Convert grayscale dot-data to monochrome bit data
			imageData = makeMonoGsvData(imageData, width, height, grayLevel, false);
			break;
		}

		return imageData;
	}
	
	/**
	 * convert bitmap to raw data in RGBA format and it also resizes the
	 * image to the given size
	 * 
	 * @param bitmap
	 * @param width
	 *            image width to resize, normalize this value to fit the
	 *            pagePrintWidth by using method getBitmapHeight()
	 * @return Byte array with R,G,B,A values in 4 bytes
	 */
	private static byte[] bitmap2Bytes(Bitmap bitmap, int width, int height) {
		
		// The bitmap is scaled to the target size with filtering, so width and height must be
		// positive.
		Bitmap rszBitmap = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
		
		// E.g. 384 x 288 needs 221,184 bytes, which matches what copyPixelsToBuffer writes.
		int bytes = width * height * 2; // RGB_565 uses 2 bytes per pixel
		
		Bitmap rgb565Bitmap = Bitmap.createBitmap(rszBitmap.getWidth(), rszBitmap.getHeight(), Bitmap.Config.RGB_565);
		Paint paint = new Paint();
		paint.setDither(false);
		Paint gPaint = new Paint();
		gPaint.setColor(Color.WHITE);
		
		Canvas canvas = new Canvas();
		canvas.setBitmap(rgb565Bitmap);
		
		/** Using following method to fill pixel by gPaint, avoid image become transparent **/
		canvas.drawRect(0, 0, width, height, gPaint);
		
		canvas.drawBitmap(rszBitmap, 0, 0, paint);
		
		if (rszBitmap.hashCode() != bitmap.hashCode()) {
			// Recycle resized bitmap, we done with it
			rszBitmap.recycle();
		}
		
		ByteBuffer buffer = ByteBuffer.allocate(bytes);
		rgb565Bitmap.copyPixelsToBuffer(buffer);
		
		if (bitmap.hashCode() != rgb565Bitmap.hashCode()) {
			rgb565Bitmap.recycle();
		}
		/** convert rgb565 bitmap to RGBA byte data **/
		buffer.position(0);
		byte[] bPixels = byteBuffer2Bytes(buffer.array(), buffer.remaining(), width, height);
		
		buffer.clear();

		return bPixels;
	}
	
	/**
	 * get byte array of RGBA in 4 bytes for each pixel by using OpenCV library
	 * @param bitmap
	 * @param width
	 * @return null when OpenCV is not available
	 */
	private static byte[] bitmap2BytesForOpenCV(Bitmap bitmap, int width, int height) {

		byte[] bPixels = null;

		try {

			// A missing OpenCV class or native library is caught below and yields null, not an
			// exception.
			Class.forName("org.opencv.android.OpenCVLoader");

			if (OpenCVLoader.initDebug()) {
				Mat imgSrc = new Mat();
				Mat imgDst = new Mat();
				Mat imgGray = new Mat();
				
				// Convert bitmap to Mat
				Utils.bitmapToMat(bitmap, imgSrc);
				int resizeHeight = (int) height;
				Size sz = new Size(width, resizeHeight);
				//resize
				Imgproc.resize( imgSrc, imgDst, sz,0,0,Imgproc.INTER_CUBIC);
				// convert to grayscale

				// gray can be in another format depends on the input format: COLOR_RGB2GRAY or COLOR_BGR2GRAY or others
				Imgproc.cvtColor(imgDst, imgGray, Imgproc.COLOR_RGB2GRAY);

				//must create ARGB_8888 config for bitmap
				Bitmap rgb8888Bitmap= Bitmap.createBitmap(imgGray.cols(), imgGray.rows(), Bitmap.Config.ARGB_8888);
				// convert to bitmap:
				Utils.matToBitmap(imgGray, rgb8888Bitmap);
				// Mats hold native memory, so they are released as soon as the bitmap copy exists.
				imgSrc.release();
				imgDst.release();
				imgGray.release();

				Bitmap rgb565Bitmap = Bitmap.createBitmap(rgb8888Bitmap.getWidth(),
						rgb8888Bitmap.getHeight(), Bitmap.Config.RGB_565);
				Paint paint = new Paint();
				paint.setDither(false);
				Paint gPaint = new Paint();
				gPaint.setColor(Color.WHITE);

				Canvas canvas = new Canvas();
				canvas.setBitmap(rgb565Bitmap);
				/** Using following method to fill pixel by gPaint, avoid image become transparent **/
				canvas.drawRect(0, 0, width, height, gPaint);

				canvas.drawBitmap(rgb8888Bitmap, 0, 0, paint);

				if (rgb8888Bitmap.hashCode() != bitmap.hashCode()) {
					//recycle argb8888 bitmap resized from OpenCV Mat , we done with it
					rgb8888Bitmap.recycle();
				}
				int bytes = width * height * 2; // RGB_565 uses 2 bytes per pixel
				ByteBuffer buffer = ByteBuffer.allocate(bytes);
				rgb565Bitmap.copyPixelsToBuffer(buffer);

				if (bitmap.hashCode() != rgb565Bitmap.hashCode()) {
					rgb565Bitmap.recycle();
				}
				/** convert rgb565 bitmap byte data **/
				buffer.position(0);
				bPixels = byteBuffer2Bytes(buffer.array(), buffer.remaining(),
						width, height);

				buffer.clear();
			}

		} catch (UnsatisfiedLinkError e) {
			
		} catch (Exception e) {
			
		}
		return bPixels;
	}

	/**
	 * apply Floyd Steinberg
	 * 
	 * @param bitmap
	 * @param threshold
	 *            percentage in [0-100]
	 */
	public static Bitmap floydSteinberg(Bitmap bitmap, int threshold) {
		
		Bitmap btm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		// Percentage to 0..255, e.g. 50 gives 127.
		threshold = threshold * 255 / 100;
		int x, y;
		// error is indexed [x][y] while pixel is [y][x]. The loops skip the first and last column
		// and the last row, so x - 1, x + 1 and y + 1 stay in bounds; those border pixels keep
		// their original colour from dstimg.
		int[][] error = new int[bitmap.getWidth()][bitmap.getHeight()];
		int[][] pixel = new int[bitmap.getHeight()][bitmap.getWidth()];
		int[] dstimg = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(dstimg, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (y = 0; y < bitmap.getHeight() - 1; y++) {

			bitmap.getPixels(pixel[y], 0, bitmap.getWidth(), 0, y, bitmap.getWidth(), 1);

		}
		for (y = 0; y < bitmap.getHeight() - 1; y++) {
			for (x = 1; x < bitmap.getWidth() - 1; x++) {
				// Image Processing for R,G,B:
				// Even simply using
				// R = G = B = (R + G + B) / 3
				// will work in most case.
				// Here we use Luminosity method.
				int A = (pixel[y][x] >>> 24);
				int R = ((pixel[y][x] >> 16) & 0xFF);
				int G = ((pixel[y][x] >> 8) & 0xFF);
				int B = (pixel[y][x] & 0xFF);
				int I = (int) (0.2126 * R + 0.7152 * G + 0.0722 * B);
				if (error[x][y] + I < threshold) {
					R = G = B = 0;
				} else {
					R = 255;
					B = 255;
					G = 255;

					I -= 255;
				}
				I += error[x][y];
				error[x + 1][y] += I * 7 / 16;
				error[x - 1][y + 1] += I * 3 / 16;
				error[x][y + 1] += I * 5 / 16;
				error[x + 1][y + 1] += I / 16;

				dstimg[y * bitmap.getWidth() + x] = Color.argb(A, R, G, B);

			}

		}
		btm.setPixels(dstimg, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		return btm;
	}

	/**
	 * RGB_565 pixel data (2 bytes each) to byte array RGBA of 4 bytes for each
	 * pixel
	 * 
	 * @param data
	 * @param imageWidth
	 *            result after resize to fit printer
	 * @param imageHeight
	 * @return
	 */
	private static byte[] byteBuffer2Bytes(final byte[] data, final int length, int imageWidth, int imageHeight) {
		/**
		 * width * heigh of image data array
		 */
		final byte[] newB = new byte[imageWidth * imageHeight * 4];

		/**
		 * rgb565 is 2 bytes(short) for each pixel
		 */
		short pixel;
		int alpha, red, green, blue;
		int i = 0, j = 0;
		// Reads 2 bytes per RGB_565 pixel and writes 4 RGBA bytes, so newB needs width * height *
		// 4 bytes.
		for (i = 0; i < length; i += 2) {
			// Make sure it is using unsigned 1 byte only

			pixel = (short) ((data[i + 1] & 0xFF) << 8 | (data[i] & 0xFF)); // RGB 565

			// Each 5- or 6-bit field is shifted into the top of an 8-bit channel. The offsets
			// added below centre the value in its step, so 0xFFFF becomes 252, 254, 252.
			red = ((pixel & 0xf800) >> 8);
			green = ((pixel & 0x07e0) >> 3);
			blue = ((pixel & 0x001f) << 3);

			alpha = 0xff;
			newB[j++] = (byte) (red + 4);
			newB[j++] = (byte) (green + 2);
			newB[j++] = (byte) (blue + 4);
			newB[j++] = (byte) alpha;

		}

		return newB;

	}

	/**
	 * to make grayscale [http://en.wikipedia.org/wiki/HSL_and_HSV] 
	 * image data 
	 * 
	 * @param data in RGBA format
	 * 			in bytes of RGBA, each channel is 8 bit
	 */
	private static void convertToGray(byte[] data, int imageWidth, int imageHeight, boolean isUseAutoLevel) {

		int pRed, pGreen, pBlue;
		byte pGrey;
		byte pNewGrey;

		int i, j;
		int[] histogram = new int[256];

		for (i = 0; i < imageHeight; i++) {
			for (j = 0; j < imageWidth; j++) {
				pRed = data[(imageWidth * i + j) * 4 + 0] & 0xFF;
				pGreen = data[(imageWidth * i + j) * 4 + 1] & 0xFF;
				pBlue = data[(imageWidth * i + j) * 4 + 2] & 0xFF;
				// The weights sum to 1.0, so the grey stays within 0..255. It is stored as a byte
				// and read back with & 0xFF.
				pGrey = (byte) (0.2125 * pRed 
						+ 0.7154 * pGreen + 0.0721 * pBlue);

				data[(imageWidth * i + j) * 4 + 0] = pGrey;
				data[(imageWidth * i + j) * 4 + 1] = pGrey;
				data[(imageWidth * i + j) * 4 + 2] = pGrey;

				histogram[pGrey & 0xFF] += 1;

			}
		}

		if (isUseAutoLevel) {
			// ------------ make auto levels ------
			int gap = imageWidth * imageHeight;
			// Maps the cumulative pixel count to 0..255, e.g. 100 pixels give 2.55, and a grey
			// whose cumulative count is 50 becomes 128.
			float coeff = (float) (255.0 / gap);

			for (i = 1; i < 256; i++) {
				histogram[i] += histogram[i - 1];// Cumulative Frequency
			}

			for (i = 0; i < imageHeight; i++) {
				for (j = 0; j < imageWidth; j++) {
					// Channel 0 already holds the grey written by the first pass.
					pGrey = data[(imageWidth * i + j) * 4 + 0];
					int g = pGrey & 0xFF;
					pNewGrey = (byte) Math.round(histogram[g] * coeff);
					data[(imageWidth * i + j) * 4 + 0] = (pNewGrey > 255) ? (byte) 255 : pNewGrey;
					data[(imageWidth * i + j) * 4 + 1] = data[(imageWidth * i + j) * 4 + 0];
					data[(imageWidth * i + j) * 4 + 2] = data[(imageWidth * i + j) * 4 + 0];

				}
			}
		}
	}

	/**
	 * 
	 * quantize contains some amount of error. To remove the error, simply
	 * distribute this error to the neighbor pixels as follow
	 * <table border="1">
	 * <tr>
	 * <td></td>
	 * <td width="30">*</td>
	 * <td>7/16</td>
	 * </tr>
	 * <tr>
	 * <td>3/16</td>
	 * <td>5/16</td>
	 * <td>1/16</td>
	 * </tr>
	 * </table>
	 * 
	 * The main idea of error diffusion is as follow: when at some pixel 
	 * quantization, then add this error to another pixels 
	 * (usually next pixel and next scan line).
	 * 
	 * <br>
	 * 7/16 means spread to the right pixel <br>
	 * 3/16, 5/16 and 1/16 means spread to the next scan line previous,
	 * centering and next pixel:
	 * <table>
	 * <tr>
	 * <td>column</td>
	 * <td>: 0</td>
	 * <td>1</td>
	 * <td>2</td>
	 * </tr>
	 * <tr>
	 * <td>row 1: </td>
	 * <td>3/16</td>
	 * <td>5/16</td>
	 * <td>1/16</td>
	 * </tr>
	 * </table>
	 * @param data
	 * @param imageWidth
	 * @param imageHeight
	 * @param depth
	 */
	private static void makeDiffusionImageData(byte[] data, int imageWidth, int imageHeight, int depth) {

		int row, column;

		int oldpixel;
		int newpixel;
		double error;
		for (row = 0; row < imageHeight; row++) {
			for (column = 0; column < imageWidth; column++) {
				int pos = row * imageWidth + column;
				final int i = pos * 4 + 0;

				oldpixel = data[i] & 0xFF;
				newpixel = 0;

				// gray-level(paints) reduce quantization
				switch (depth) {
				case 1: // 2 paints: 0, 255
					if (oldpixel < 128) {
						newpixel = 0;
					} else {
						newpixel = 255;
					}
					break;

				case 2: // 4 paints: 32, 96, 160, 224
					// oldpixel / 64 is 0..3, giving 32, 96, 160 or 224; e.g. 200 becomes 224 with
					// error -24.
					newpixel = (byte) (oldpixel / 64) * 64 + 32;
					break;

				case 3: // 8 paints: 16, 48, ..., 240
					// oldpixel / 32 is 0..7, giving 16, 48, ... 240.
					newpixel = (byte) (oldpixel / 32) * 32 + 16;
					break;

				default: // 2 paints: 0, 255
					if (oldpixel < 128) {
						newpixel = 0;
					} else {
						newpixel = 255;
					}
					break;
				}
				// The error is signed: a negative error darkens the neighbours and a positive one
				// lightens them.
				error = oldpixel - newpixel;
				data[i] = (byte) newpixel;

				// Floyd-Steinberg Dither
				// set 4 neighbor points
				if (column + 1 < imageWidth) { // right point : 7/16
					final int k = (row * imageWidth + column + 1) * 4;
					final double b = (data[k] & 0xFF) + (0.4375) * error;
					// Clamped to 0..255 before the byte cast, so a neighbour never wraps from
					// white to black or back.
					data[k] = (byte) ((b < 0.0 ? 0 : (b >= 0.0 && b < 255.0) ? Math.round(b) : 255));

				}
				if (row + 1 < imageHeight && column - 1 >= 0) { // next row left
																// point : 3/16
					final int k = ((row + 1) * imageWidth + column - 1) * 4;
					final double b = (data[k] & 0xFF) + (0.1875) * error;
					data[k] = (byte) ((b < 0.0 ? 0 : (b >= 0.0 && b < 255.0) ? Math.round(b) : 255));
				}

				if (row + 1 < imageHeight) { // row + 1 point : 5/16
					final int k = ((row + 1) * imageWidth + column) * 4;
					final double b = (data[k] & 0xFF) + (0.3125) * error;
					data[k] = (byte) ((b < 0.0 ? 0 : (b >= 0.0 && b < 255.0) ? Math.round(b) : 255));
				}

				if (row + 1 < imageHeight && column + 1 < imageWidth) { // next row
																		// right
																		// point
																		// : 1/16
					final int k = ((row + 1) * imageWidth + column + 1) * 4;
					final double b = (data[k] & 0xFF) + (0.0625) * error;
					data[k] = (byte) ((b < 0.0 ? 0 : (b >= 0.0 && b < 255.0) ? Math.round(b) : 255));
				}

				// All three channels get the quantized grey, because later thresholding compares
				// R, G and B separately.
				final int p = (row * imageWidth + column) * 4;
				data[p + 0] = (byte) newpixel;
				data[p + 1] = (byte) newpixel;
				data[p + 2] = (byte) newpixel;

			}
		}
		return;

	}

	private static byte getMonoDot(byte r, byte g, byte b, int _threshold) {

		// Percentage to 0..255, e.g. 60 gives 153.
		int threshold = _threshold * 255 / 100;
		// white: to skip the white section in bitmap to reduce the data size
		// that print to printer
		byte white = (byte) 0;
		// black: mono black
		byte black = (byte) 1;

		int pRed = byte2Int(r);
		int pGreen = byte2Int(g);
		int pBlue = byte2Int(b);
		// Print black unless all channels are above the threshold
		return ((pRed > threshold && pGreen > threshold && pBlue > threshold) ? white : black);

	}

	/**
	 * the supported barGraphMode are ESC/POS 8 dots and 24 dots
	 * 
	 * @param data
	 *            RGBA data bytes array that contains the gray level
	 *            associated with each pixel
	 * @param imageWidth
	 *            after resize
	 * @param imageHeight
	 *            result after resized
	 * @param threshold
	 *            gray-level to be applied to the bitmap
	 * @param imageMode
	 *            8 or 24 dots
	 * @return final result of ESC/POS command in monochrome data
	 */
	private static byte[] makeMonoImageData(byte[] data, int imageWidth, int imageHeight, int threshold,
			int imageMode) {
		final int n = imageMode;
		// Each block of n dot rows: ESC * m nL nH d1..dk followed by ESC J n
		byte[] imgData = null;
		// Holds one column of n vertical dots for the current band.
		byte[] mDot = new byte[n];

		int idx = 0;
		int i, j, k;

		// Number of n-dot bands, rounded up, e.g. height 50 with n = 24 gives 3 bands.
		int blockHeight = (imageHeight / n) + (imageHeight % n != 0 ? 1 : 0);
		// Per band: n/8 bytes per column, 5 header bytes (ESC * m nL nH) and 3 feed bytes (ESC J
		// n). E.g. width 384, n = 24, 3 bands gives (1152 + 8) * 3 = 3480.
		int len = ((n / 8) * imageWidth + 5 + 3) * blockHeight;

		imgData = new byte[len];

		for (j = 0; j < imageHeight; j += n) {
			imgData[idx++] = 0x1B; // ESC
			imgData[idx++] = 0x2A; // *

			if (n == 24) {
				imgData[idx++] = 0x21; // 24 dots double-density
			} else if (n == 8) {
				imgData[idx++] = 0x01; // 8 dots double-density
			}

			imgData[idx++] = (byte) (imageWidth % 256);
			imgData[idx++] = (byte) (imageWidth / 256);

			// Image Width
			for (i = 0; i < imageWidth; i++) {

				for (k = 0; k < n; k++) {
					if (j + k < imageHeight) {
						mDot[k] = getMonoDot(data[((j + k) * imageWidth + i) * 4 + 0],
								data[((j + k) * imageWidth + i) * 4 + 1], data[((j + k) * imageWidth + i) * 4 + 2],
								threshold);
					} else {
						// Rows below the image in the last band are padded as unprinted dots.
						mDot[k] = 0x00;
					}
				}

				// pack each 8 vertical dots into one byte, top dot is the highest bit
				for (k = 0; k < n / 8; k++) {
					final int bitVal = 0;
					int b = 0;

					// The top dot of each 8 goes into the highest bit.
					b |= ((mDot[k * 8 + 0] == 1) ? 0x80 : bitVal);
					b |= ((mDot[k * 8 + 1] == 1) ? 0x40 : bitVal);
					b |= ((mDot[k * 8 + 2] == 1) ? 0x20 : bitVal);
					b |= ((mDot[k * 8 + 3] == 1) ? 0x10 : bitVal);
					b |= ((mDot[k * 8 + 4] == 1) ? 0x08 : bitVal);
					b |= ((mDot[k * 8 + 5] == 1) ? 0x04 : bitVal);
					b |= ((mDot[k * 8 + 6] == 1) ? 0x02 : bitVal);
					b |= ((mDot[k * 8 + 7] == 1) ? 0x01 : bitVal);

					imgData[idx++] = (byte) b;
				}
			}

			imgData[idx++] = 0x1B; // ESC 'J' n : Print and feed paper.
			imgData[idx++] = 0x4A;
			// Feeds exactly one band height, so the next band starts directly below.
			if (n == 24) {
				imgData[idx++] = 0x18;
			} else if (n == 8) {
				imgData[idx++] = 0x08;
			}
		}
		return imgData;
	}

	static int byte2Int(byte n) {
		return n & 0xFF;
	}

	private static int bytesOfWidth(int imageWidth) {

		// Width in bytes rounded up, e.g. 380 dots give 48 bytes.
		int widthBytes = imageWidth / 8 + (imageWidth % 8 != 0 ? 1 : 0);

		return widthBytes;
	}

	/**
	 * to make the raster format from bitmap to printer data
	 * 
	 * @param data
	 *            in RGBA format.
	 * @param imageWidth
	 *            image width to resize, normalize this value to fit the
	 *            pagePrintWidth by using method getBitmapHeight()
	 * @return
	 */
	private static byte[] makeMonoGsvData(byte[] data, int imageWidth, int imageHeight, int threshold,
			boolean isWriteRasterImageCommand) {
		char pDot;
		int i, j;
		int idx = 0;

		int widthBytes = bytesOfWidth(imageWidth);

		int length;
		if (isWriteRasterImageCommand) {
			// GS v 0 m xL xH yL yH header takes 8 bytes
			length = 8 + widthBytes * imageHeight;
		} else {
			length = widthBytes * imageHeight;
		}
		byte[] imgData = null;
		imgData = new byte[length];

		// Create the ESC/POS command header for image: Mono image mode
		if (isWriteRasterImageCommand) {
			imgData[idx++] = 0x1D; // GS
			imgData[idx++] = 0x76; // v
			imgData[idx++] = 0x30; // 0
			imgData[idx++] = 0x00; // m: normal mode
			imgData[idx++] = (byte) (widthBytes % 256); // Aligned to byte, 1
														// bit/pixel (round it to
														// byte)
			imgData[idx++] = (byte) (widthBytes / 256); // Each 1 byte contains
														// 8 pixels of data
			imgData[idx++] = (byte) (imageHeight % 256);
			imgData[idx++] = (byte) (imageHeight / 256);

		}
		// Mono image mode
		int count = 0;
		for (j = 0; j < imageHeight; j++) {
			count = 0;
			for (i = 0; i < imageWidth; i++) {

				final int pRed = data[(imageWidth * j + i) * 4 + 0] & 0xFF;
				final int pGreen = data[(imageWidth * j + i) * 4 + 1] & 0xFF;
				final int pBlue = data[(imageWidth * j + i) * 4 + 2] & 0xFF;

				final int level = (int) (threshold * 255.0 / 100.0);

				// With threshold 0 every pixel is printed. Otherwise a pixel is printed when any
				// channel is below the level, e.g. threshold 50 gives level 127.
				int bit = ((threshold == 0 || (pRed < level || pGreen < level || pBlue < level)) ? 1 : 0);
				// The current byte is read back because 8 consecutive pixels accumulate into it;
				// the array starts zeroed, so unset bits stay white.
				pDot = (char) (imgData[idx] & 0xFF);

				// Set the bit where the dot appear in grey
				// printer don't print white pixel
				if (bit == 1) {
					// The leftmost pixel of each group of 8 goes into the highest bit, e.g. i = 10
					// sets bit 5 (0x20).
					pDot |= (1 << (7 - i % 8));
				}
				imgData[idx] = (byte) pDot;

				// go to next byte after 7 (7+1=8bit)= 1 byte
				if (count == 7) {
					idx++; 
					count = 0;
				} else {
					//move 1 bit
					count++;
				}

			}
			// A partial last byte is closed so every row holds exactly widthBytes bytes, e.g.
			// width 380 gives 48 bytes with 4 unused bits.
			if (count != 0) {
				// each line starts on a new byte when imageWidth is not a multiple of 8
				idx++;
			}
		}

		return imgData;
	}

	public static void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, String filename) {
		File file = new File(strFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		// strFilePath and filename are joined as-is, so strFilePath must end with a path
		// separator.
		file = new File(strFilePath + filename);

		OutputStream out = null;
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			// Failures are only printed; the caller gets no signal that the file was not written.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static void SaveBitmapToFileCache(byte[] byteArray, int imageWidth, int imageHeight, String strFilePath,
			String filename) {
		// byteArray must hold at least width * height * 4 bytes in ARGB_8888 pixel order, or
		// copyPixelsFromBuffer throws.
		Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		ByteBuffer buffer = ByteBuffer.wrap(byteArray);
		bitmap.copyPixelsFromBuffer(buffer);
		SaveBitmapToFileCache(bitmap, strFilePath, filename);

	}

}
