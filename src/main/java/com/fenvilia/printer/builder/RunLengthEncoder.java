/*
 * Packs a 1-bit-per-dot raster into a byte stream of graphic blocks, each made of the 8-byte
 * RLE_COMMAND1 header, width in dots and block height as low-byte-first pairs, compressed row
 * data, and the 5-byte RLE_COMMAND3 trailer. encode walks the image from the top, taking at most
 * 600 rows for the first block and 200 for each later one. Unless orgMode is set,
 * searchPositionForCuttingAvailable may shorten a block so that it ends on all-zero rows. compress
 * writes bytes as they are, except that runs of 0x00 or 0xFF become the byte plus a count from
 * getCodeCount.
 */
package com.fenvilia.printer.builder;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class RunLengthEncoder {
	private static final String TAG = RunLengthEncoder.class.getSimpleName();
	
	//最初にprint graphic命令
	private static byte[] RLE_COMMAND1 = {0x08,0x43,0x52,0x00,0x00,0x00,0x00,0x00};
	private static byte[] RLE_COMMAND3 = {0x08,0x43,0x52,(byte)0xFF,0x00};
	private static int FIRST_HEIGHT = 600;//最初にprint graphic命令で出す高さ
	private static int HEIGHT = 200;//２ブロック目以降にprint graphic命令で出す高さ
	/**
	 * Size of the buffer allocated when the caller passes none.
	 */
	static int BUFFER_CAPACITY = 172032;
	private static boolean orgMode = false;//trueなら高さをそのまま使い、falseなら区切り可能な位置を探して高さを決める

	/**
	 * implements of the matrix encoding.
	 * @param inputRasterData
	 * @param width Number of horizontal dots
	 * @param height Number of vertical dots
	 * @param printBuffer the buffer to write into; when given, null is returned
	 * @return data which was run-length-encoded
	 */
	public static byte[] encode(byte inputRasterData[], int width , int height /*高さ*/, ByteBuffer printBuffer){
		ByteBuffer buffer;
		if(printBuffer == null){
			buffer = ByteBuffer.allocate(BUFFER_CAPACITY);
		}else{
			buffer = printBuffer;
		}

		int rasterWidth;//幅バイト
		
		int input_counter = 0;//byte[]のカウンタ
		int split_counter = 0;
		
		int height_counter = FIRST_HEIGHT;//一回のprint graphicで送る縦幅のカウンタ
		// Rows are padded to whole bytes, so a width of 100 dots gives 13 bytes per row.
		if(width%8 == 0){
			rasterWidth = width/8;
		}else{
			rasterWidth = width/8 +1;
		}
			
		try{
			while(height > 0){//縦幅が減っていくだけ
				// A block is cut only when more rows remain than the current limit allows;
				// otherwise the else branch sends every remaining row as the final block.
				if(height > height_counter){
					buffer.put(RLE_COMMAND1);//コマンド
					// The width is resent in dots after rounding, so 13 bytes gives 104, written
					// as 104 then 0.
					buffer.put((byte)((rasterWidth*8)%256));
					buffer.put((byte)((rasterWidth*8)/256));
					if(orgMode){
						buffer.put((byte)(height_counter%256));
						buffer.put((byte)(height_counter/256));
						split_counter += rasterWidth*height_counter;
					}else{
						// input_counter is the byte offset where this block starts, and 150 is the
						// lowest cut height the search may pick.
						int cutHeight = searchPositionForCuttingAvailable(inputRasterData, buffer, rasterWidth, input_counter, height_counter, 150);//縦幅のlimitを決める
						buffer.put((byte)(cutHeight%256));
						buffer.put((byte)(cutHeight/256));
						split_counter += rasterWidth*cutHeight;
						// The chosen cut height replaces the limit so that compress and the height
						// decrement below both use the shortened block.
						height_counter = cutHeight;
					}

					// split_counter now marks the end offset of this block in the input, which
					// keeps any run from reaching into the next block; for example, 13 bytes by
					// 600 rows gives a limit of 7800.
					input_counter += compress(inputRasterData, buffer, rasterWidth*height_counter, input_counter, split_counter);
					buffer.put(RLE_COMMAND3);//コマンド
					height -= height_counter;//縦幅残量を減らす
					height_counter = HEIGHT;
				}else{
					buffer.put(RLE_COMMAND1);//コマンド
					buffer.put((byte)((rasterWidth*8)%256));
					buffer.put((byte)((rasterWidth*8)/256));
					buffer.put((byte)(height%256));
					buffer.put((byte)(height/256));
					split_counter += rasterWidth*height;

					input_counter += compress(inputRasterData, buffer, rasterWidth*height, input_counter, split_counter);
					buffer.put(RLE_COMMAND3);//コマンド
					height = 0;
				}
			}
		}catch(Exception e2){
			// Output that overflows the buffer is not returned as if it were complete.
			throw e2;
		}
		// A caller-supplied buffer keeps the output at its position and gets null back; otherwise
		// only the bytes written so far are copied out.
		if(printBuffer == null){
			return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
		}else{
			return null;
		}
	}

	/**
	 * Walks limitLength bytes from inputCount and returns how far m advanced, which encode adds to
	 * its input offset.
	 */
	private static int compress(byte[] inputRasterData, ByteBuffer buffer, int limitLength, int inputCount, int splitCount){
		int m;
		int e;
		for(m=0; m < limitLength; m++){
			// A run of zero bytes becomes 0x00 followed by its length, so five zeros are written
			// as 0x00 0x05; m then skips the rest of the run.
			if(inputRasterData[m+inputCount] == (byte)0x00 ){
				e = getCodeCount(inputRasterData, (byte)0x00, m+inputCount, splitCount);
				buffer.put((byte)0x00);
				buffer.put((byte)e);
				m += e-1; //カウンタを同期
			}
			else if( (inputRasterData[m+inputCount] & 0xFF) == 0xFF){
				e = getCodeCount(inputRasterData, (byte)0xFF, m+inputCount, splitCount);
				buffer.put((byte)0xFF);
				buffer.put((byte)e);
				m += e-1; //カウンタを同期
			}
			else{
				buffer.put(inputRasterData[m+inputCount]);
			}
		}
		return m;
	}
	
	//縦幅の上限を返す
	private static int searchPositionForCuttingAvailable(byte[] inputRasterData, ByteBuffer buffer, int rasterWidth, int split_counter, int height, int minimumHeight){
		// At or below minimumHeight no search is done and the full height is kept.
		if(height > minimumHeight){
			byte[] dotObserver = new byte[height+1];
			// Scans candidate heights from the bottom of the block upward, checking row
			// fromUpper-1 each time, for minimumHeight+1 rows in all.
			for(int fromUpper=height; fromUpper >= height-minimumHeight; fromUpper--){
				int widthCounter = rasterWidth;
				boolean cuttingAvailable = true;
				while(widthCounter>0){
					int location = (fromUpper-1)*rasterWidth+split_counter+widthCounter-1;
					widthCounter--;
					if(inputRasterData[location] != (byte)0x00){
						cuttingAvailable = false;
					}
				}
				if(fromUpper <= height){
					
					if(cuttingAvailable){//RLE圧縮するのに適しているかどうか
						// Counts consecutive blank rows, so the block can end on row fromUpper-1
						// when three blank rows lie beneath it. For calls of 600 or 200 rows with
						// a minimum of 150, the height tests in the looser +100 and +50 rules
						// fail, leaving only the three-row rule.
						dotObserver[fromUpper-1] = (byte)(dotObserver[fromUpper]+1);
							if(dotObserver[fromUpper] >= 3 || 
									( (height>minimumHeight+100) && (fromUpper<minimumHeight+100) && dotObserver[fromUpper] >= 2) || 
									((height>minimumHeight+50) && (fromUpper<minimumHeight+50) && dotObserver[fromUpper] >= 1)){
							
							return fromUpper; 
						}
					}else{
						dotObserver[fromUpper] = (byte)-1;
					}
				}
			}
		}
		
		// When no blank stretch is found, the block keeps its full height.
		return height;
	}


	/**
	 * Counts matching bytes from startCounter and stops at the first different byte, at
	 * split_counter, or at 255 so that the count fits in one byte.
	 */
	private static int getCodeCount(byte[] inputRasterData , byte code , int startCounter, int split_counter){
		int i = 0;
		for(int k=startCounter; k<split_counter; k++){
			if(code == inputRasterData[k]){
				i++;
				if(i == 255){
					break;
				}
			}else{
				break;
			}
		}
		return i;
	}
	
}
