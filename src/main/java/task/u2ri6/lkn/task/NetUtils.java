/*
 * Downloads URL contents into bitmaps, strings or files, and reads or writes whole local files as
 * strings. Each download wraps the URL stream in a buffer, pumps it through copy into memory or a
 * file, and closes both ends with closeStream in a finally block. No method throws; failure shows
 * up as null, an empty string or false.
 */
package task.u2ri6.lkn.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {
	private static final String TAG = "rt";
	/**
	 * 8 * 1024 = 8192 bytes, used for both buffered wrappers and for the chunk array in copy.
	 */
	private static final int IO_BUFFER_SIZE = 8*1024;
	
	public static Bitmap loadBitmap(String url){
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream out = null;
		try{
			in = new BufferedInputStream(new URL(url).openStream(),IO_BUFFER_SIZE);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			
			out = new BufferedOutputStream(dataStream,IO_BUFFER_SIZE);
			copy(in,out);
			// Must come before toByteArray, because the wrapper may still hold the last partial
			// chunk, such as the final 3616 bytes of a 20000-byte body.
			out.flush();
			final byte[] data = dataStream.toByteArray();
			// Null when the bytes are not a decodable image, the same result as after a failed
			// download or an out-of-memory error.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}catch(IOException e){
			Log.e(TAG, "Could not load Bitmap from: " + url);
		}catch (OutOfMemoryError e) {
			Log.e(TAG, "Out of memory error!");
		}finally{
			closeStream(in);
			closeStream(out);
		}
		return bitmap;
	}
	public static String loadString(String url){
		String retval = "";
		InputStream in = null;
		BufferedOutputStream out = null;
		try{
			in = new BufferedInputStream(new URL(url).openStream(),IO_BUFFER_SIZE);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			
			out = new BufferedOutputStream(dataStream,IO_BUFFER_SIZE);
			copy(in,out);
			out.flush();
			final byte[] data = dataStream.toByteArray();
			// Uses the platform default charset; an IOException leaves the empty string.
			retval = new String(data);
		}catch(IOException e){}
		finally{
			closeStream(in);
			closeStream(out);
		}
		return retval;
	}
	public static String loadStringAsPC(String url){
		String retval = "";
		InputStream in = null;
		BufferedOutputStream out = null;
		try{
			URL reqURL = new URL(url);
			HttpURLConnection urlConn = (HttpURLConnection)reqURL.openConnection();
			// Sends a desktop-browser User-Agent; unlike loadString, any Exception here yields the
			// empty string.
			urlConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
			urlConn.setDoInput(true);
			in = new BufferedInputStream(urlConn.getInputStream(),IO_BUFFER_SIZE);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			
			out = new BufferedOutputStream(dataStream,IO_BUFFER_SIZE);
			copy(in,out);
			out.flush();
			final byte[] data = dataStream.toByteArray();
			retval = new String(data);
		}catch (Exception e) {
		}finally{
			closeStream(in);
			closeStream(out);
		}
		return retval;
	}
	/**
	 * Saves the bytes at url to filePath. Returns false, leaving no file behind, when the download
	 * fails.
	 */
	public static boolean saveURL2File(String url, String filePath){
		boolean saved = false;
		InputStream in = null;
		OutputStream out = null;
		try{
			in = new BufferedInputStream(new URL(url).openStream(),IO_BUFFER_SIZE);
			out = new BufferedOutputStream(new FileOutputStream(filePath),IO_BUFFER_SIZE);
			copy(in,out);
			out.flush();
			saved = true;
		}catch(IOException e){
			Log.e(TAG, "Could not download: " + url);
		}finally{
			closeStream(in);
			closeStream(out);
		}
		if(!saved){
			new File(filePath).delete();
		}
		return saved;
	}
	/**
	 * Accepts null and swallows IOException, so a failed close never skips closing the other
	 * stream in the finally blocks.
	 */
	private static void closeStream(Closeable stream){
		if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {}
        }
	}
	private static void copy(InputStream in,OutputStream out)throws IOException{
		byte[] buffer = new byte[IO_BUFFER_SIZE];
		int bytesRead;
		// Writes exactly bytesRead per pass until read returns -1, so 20000 bytes go out as 8192,
		// 8192 and 3616.
		while((bytesRead = in.read(buffer))!=-1){
			out.write(buffer, 0, bytesRead);
		}
	}
	
	public static String loadFileAsString(String filePath){
		// The buffer is sized from the file length and filled by one read; the result is null only
		// if the file cannot be opened, while other IOExceptions still return the buffer as filled
		// so far.
		byte[] buffer = new byte[(int) new File(filePath).length()];
		String f = null;
		FileInputStream f_in = null;
		try {
			f_in = new FileInputStream(filePath);
			f_in.read(buffer);
		} catch (FileNotFoundException e) {
			return f;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(f_in);
		}

		f = new String(buffer);
		return f;
	}
	public static void saveString2File(String filePath,String dat){
		File f = new File(filePath);
		FileWriter fw = null;
		try{
			// Replaces any existing regular file; exceptions are ignored, and closing the writer
			// in finally is what flushes the text.
			if(f.exists() && f.isFile()){
				f.delete();
			}
			f.createNewFile();
			fw = new FileWriter(f);
			fw.write(dat);
		}catch(Exception e){
		}finally{
			closeStream(fw);
		}
	}
}
