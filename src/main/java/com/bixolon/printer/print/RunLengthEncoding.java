package com.bixolon.printer.print;

import android.util.Log;

import com.bixolon.printer.BixolonPrinter;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Encodes packed one-bit-per-pixel rows into run-length blocks; each block is a header, the
 * compressed rows, then a trailer.
 */
public class RunLengthEncoding {
	
	private static final String TAG = RunLengthEncoding.class.getSimpleName();
	
	/**
	 * RLE Compression Command
	 */
	private static byte[] RLE_COMMAND1 = {0x08, 0x43, 0x52, 0x00, 0x00, 0x00, 0x00, 0x00};
	private static byte[] RLE_COMMAND3 = {0x08, 0x43, 0x52, (byte)0xff, 0x00};
	
	private static int HEIGHT_OFFSET = 600;
	/**
	 * Fixed output buffer size; encode throws BufferOverflowException if headers plus compressed
	 * data exceed it.
	 */
	private static int CAPACITY = 172032;
	
	/**
	 * Encode a alpha image to RLE format data.
	 * @param image 8-bit Bitmap
	 * @param width Width in pixels, rounded up to a whole byte
	 * @param height Height
	 * @return RLE format data
	 */
	public static byte[] encode(byte[] image, int width, int height) {
		ByteBuffer data = ByteBuffer.allocate(CAPACITY);
		int total = 0;
		int length = 0;
		int length2 = 0;
		int ver_offset = HEIGHT_OFFSET;
		boolean isFirst = true;
		// Width in bytes, rounded up: 100 pixels gives 12 bytes, which the header sends back as
		// 96.
		if(width % 8 == 0) {
			length = width / 8;
		} else {
			length = width / 8 + 1;
		}
		while(height > 0) {
			if(height > ver_offset) {
				data.put(RLE_COMMAND1);
				// Width and height go into the header as little-endian 16-bit values; for example
				// 600 is written as 0x58, 0x02.
				data.put((byte) ((length * 8) % 256));
				data.put((byte) ((length * 8) / 256));
				data.put((byte) (ver_offset % 256));
				data.put((byte) (ver_offset / 256));
				length2 = length * ver_offset;
				if(BixolonPrinter.D) Log.d(TAG, "compress("+image+", "+data.position()+", "+length2+", "+total+", "+(total+length2)+")");
				// Each block's image slice starts where the previous block ended, so total must
				// grow by exactly the bytes consumed.
				total += compress(image, data, length2, total, total+length2);
				data.put(RLE_COMMAND3);
				height -= ver_offset;
				
				// After the first block, the remaining image is sent in smaller blocks
				if(isFirst) {
					isFirst = false;
					ver_offset = 300;
				}
				
			} else {
				data.put(RLE_COMMAND1);
				data.put((byte) ((length * 8) % 256));
				data.put((byte) ((length * 8) / 256));
				data.put((byte) (height % 256));
				data.put((byte) (height / 256));
				length2 = length * height;
				total += compress(image, data, length2, total, total+length2);
				data.put(RLE_COMMAND3);
				height = 0;
			}
		}
		byte[] byte_array = Arrays.copyOfRange(data.array(), 0, data.position());
		if(BixolonPrinter.D) Log.i(TAG, "New array lenght: "+byte_array.length);
		return byte_array;
	}
	
	/**
	 * Writes the count bytes starting at start; a run of 0x00 or 0xFF becomes the value followed
	 * by its length, and any other byte is copied unchanged. Returns the number of input bytes
	 * consumed.
	 */
	private static int compress(byte[] data, ByteBuffer buffer, int count, int start, int limit) {
		int codeCount;
		int i = 0;
		while(i < count) {
			
			// Compression for 0x00 values
			if(data[i + start] == 0) {
				codeCount = getCodeCount(data, (byte)0x00, i + start, limit);
				buffer.put((byte) 0x00);
				buffer.put((byte) codeCount);
				// Skips the rest of the run; the i++ below covers its first byte.
				i += (codeCount-1);
				
			}
			// Compression for 0xff values
			else if(((int) data[i + start] & 0xFF) == 0xFF) {
				codeCount = getCodeCount(data, (byte)0xFF, i + start, limit);
				buffer.put((byte) 0xFF);
				buffer.put((byte) codeCount);
				i += (codeCount-1);
				
			} else {
				buffer.put((byte) data[i + start]);
			}
			i++;
		}
		return i;
	}

	/**
	 * Get a count of continuous code, at most 255
	 */
	private static int getCodeCount(byte[] image, byte code, int start, int limit) {
		int codeCount = 0;
		for(int i = start; i < limit; i++) {
			if(code == image[i]) codeCount++;
			else break;
			if(codeCount == 255) break;
		}
		return codeCount;
	}
}
