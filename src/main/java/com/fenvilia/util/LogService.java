/*
 * Passes log messages to android.util.Log, splitting any text longer than MAX_LENGTH characters
 * into consecutive chunks and sending each chunk as its own Log call. Each level method hands the
 * message to saveLog before logging; println goes straight to Log. Messages of MAX_LENGTH
 * characters or fewer pass through whole, and Log's result is returned. For longer messages the
 * result is the start index of the first chunk whose Log call returned zero or less, or the full
 * message length if every chunk was written. A null message throws NullPointerException at
 * msg.length().
 */
package com.fenvilia.util;

import android.util.Log;

public final class LogService
{
	/**
	 * The largest number of characters sent in one Log call; a message of exactly 4048 characters
	 * is not split.
	 */
	private static final int MAX_LENGTH = 4048;
	
	public static int println(int priority, String tag, String msg){
		// Example: 10000 characters go out as chunks of 4048, 4048 and 1904, starting at 0, 4048
		// and 8096.
		if(msg.length() > MAX_LENGTH) {
			int i;
			int length;
			for(i=0; i < msg.length(); i+=length) {
				
				// Only the final, shorter remainder gets a chunk smaller than MAX_LENGTH; a
				// remainder of exactly 4048 still takes the else branch.
				if((msg.length()-i) < MAX_LENGTH) {
					length = msg.length()-i;
				}else{
					length = MAX_LENGTH;
				}
				
				String str = msg.substring(i, i+length);
				int ret = Log.println(priority, tag, str);
				// Later chunks are not sent once one call reports that nothing was written, and
				// the caller can tell how many characters went out from the returned offset.
				if(ret <= 0){
					return i;
				}
			}
			// After the loop, i equals msg.length(), such as 10000 in the example above.
			return i;
		}
		
		return Log.println(priority, tag, msg);
	}
	
    /**
     * Logs at debug level, with the same chunking and return rule as println.
     */
    public static int d(String tag, String msg) 
    {
    	saveLog(tag, msg);
    	
        if(msg.length() > MAX_LENGTH) {
        	int i;
        	int length;
        	for(i=0; i < msg.length(); i+=length) {
        		
        		if((msg.length()-i) < MAX_LENGTH) {
        			length = msg.length()-i;
        		}else{
        			length = MAX_LENGTH;
        		}
        		
                String str = msg.substring(i, i+length);
                int ret = Log.d(tag, str);
                if(ret <= 0){
                	return i;
                }
            }
        	return i;
        }
        
        return Log.d(tag, msg);
    }
    /**
     * The Throwable is passed with every chunk, so its stack trace is logged once for each chunk.
     */
    public static int d(String tag, String msg, Throwable tr) 
    {
    	saveLog(tag, msg);
    	
        if(msg.length() > MAX_LENGTH) {
        	int i;
        	int length;
        	for(i=0; i < msg.length(); i+=length) {
                
                if((msg.length()-i) < MAX_LENGTH) {
                    length = msg.length()-i;
                }else{
                    length = MAX_LENGTH;
                }
                
                String str = msg.substring(i, i+length);
                int ret = Log.d(tag, str, tr);
                if(ret <= 0){
                	return i;
                }
            }
        	return i;
        }
        
        return Log.d(tag, msg, tr);
    }
    
    /**
     * Logs at error level, with the same chunking and return rule as println.
     */
    public static int e(String tag, String msg) 
    {
    	saveLog(tag, msg);
    	
        if(msg.length() > MAX_LENGTH) {
        	int i;
        	int length;
        	for(i=0; i < msg.length(); i+=length) {
        		
        		if((msg.length()-i) < MAX_LENGTH) {
        			length = msg.length()-i;
        		}else{
        			length = MAX_LENGTH;
        		}
        		
        		String str = msg.substring(i, i+length);
                int ret = Log.e(tag, str);
                if(ret <= 0){
                	return i;
                }
            }
        	return i;
        }
        
        return Log.e(tag, msg);
    }
    
    /**
     * As with the debug variant, tr goes out with each chunk of the error message.
     */
    public static int e(String tag, String msg, Throwable tr) 
    {
    	saveLog(tag, msg);
    	
        if(msg.length() > MAX_LENGTH) {
        	int i;
        	int length;
        	for(i=0; i < msg.length(); i+=length) {
        		
        		if((msg.length()-i) < MAX_LENGTH) {
        			length = msg.length()-i;
        		}else{
        			length = MAX_LENGTH;
        		}
        		
        		String str = msg.substring(i, i+length);
                int ret = Log.e(tag, str, tr);
                if(ret <= 0){
                	return i;
                }
            }
        	return i;
        }
        
        return Log.e(tag, msg, tr);
    }
    
    /**
     * Logs at info level, with the same chunking and return rule as println.
     */
    public static int i(String tag, String msg) 
    {
    	saveLog(tag, msg);
    	
        if(msg.length() > MAX_LENGTH) {
        	int i;
        	int length;
        	for(i=0; i < msg.length(); i+=length) {
        		
        		if((msg.length()-i) < MAX_LENGTH) {
        			length = msg.length()-i;
        		}else{
        			length = MAX_LENGTH;
        		}
        		
        		String str = msg.substring(i, i+length);
                int ret = Log.i(tag, str);
                if(ret <= 0){
                	return i;
                }
            }
        	return i;
        }
        
        return Log.i(tag, msg);
    }
    
    /**
     * Logs at verbose level, with the same chunking and return rule as println.
     */
    public static int v(String tag, String msg) 
    {
    	saveLog(tag, msg);
    	
        if(msg.length() > MAX_LENGTH) {
        	int i;
        	int length;
        	for(i=0; i < msg.length(); i+=length) {
        		
                if((msg.length()-i) < MAX_LENGTH) {
                    length = msg.length()-i;
                }else{
                    length = MAX_LENGTH;
                }
                
                String str = msg.substring(i, i+length);
                int ret = Log.v(tag, str);
                if(ret <= 0){
                	return i;
                }
            }
        	return i;
        }
        
        return Log.v(tag, msg);
    }
    
    /**
     * Logs at warning level, with the same chunking and return rule as println.
     */
    public static int w(String tag, String msg) 
    {
    	saveLog(tag, msg);
    	
        if(msg.length() > MAX_LENGTH) {
        	int i;
        	int length;
        	for(i=0; i < msg.length(); i+=length) {
        		
                if((msg.length()-i) < MAX_LENGTH) {
                    length = msg.length()-i;
                }else{
                    length = MAX_LENGTH;
                }
                
                String str = msg.substring(i, i+length);
                int ret = Log.w(tag, str);
                if(ret <= 0){
                	return i;
                }
            }
        	return i;
        }
        
        return Log.w(tag, msg);
    }
    

    /**
     * Each level method calls this with the whole message before any chunking; its body is empty.
     */
    public static void saveLog(String tag, String msg) {
    }
}
