/*
 * Static helpers shared by the app's screens. They cover debug memory snapshots with deltas, root
 * and CyanogenMod checks based on build tags, files and /proc/version, and external storage state
 * and free space. They also show a blocking alert closed through a FinishActivityListener, decode
 * bitmaps upright using EXIF data, start media scans and unshift chars by position. The class has
 * no fields, so calls share no state; the memory helper instead returns a snapshot for the caller
 * to pass into its next call.
 */
package com.seltania.photosequence;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Debug;
import android.os.Debug.MemoryInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.integrity.IntegrityGuard;
import com.seltania.utils.DebugLog;

public final class AndroidUtils {

	/**
	 * Takes a fresh Debug memory snapshot and logs its Dalvik, native and other figures. When
	 * given the previous snapshot, it also logs each field as new minus old. It returns the new
	 * snapshot for chaining into the next call, or null when debug logging is off, in which case
	 * nothing is read or logged. Example: dalvikPss at 5000 before and 5400 now logs a Dalvik Pss
	 * delta of 400.
	 */
	public static MemoryInfo logMemoryDelta(MemoryInfo oldinfo) {

		MemoryInfo info = null;
		
		if(DebugLog.isEnabled()) {

			info = new MemoryInfo();
			Debug.getMemoryInfo(info);

			Log.d("PhotoSequence.AndroidUtils", "Available memory (in kb):");
			Log.d("PhotoSequence.AndroidUtils", "Dalvik: Private ["
					+ info.dalvikPrivateDirty + "] Pss [" + info.dalvikPss
					+ "] Shared [" + info.dalvikSharedDirty + "]");
			Log.d("PhotoSequence.AndroidUtils", "Native: Private ["
					+ info.nativePrivateDirty + "] Pss [" + info.nativePss
					+ "] Shared [" + info.nativeSharedDirty + "]");
			Log.d("PhotoSequence.AndroidUtils", "Other: Private ["
					+ info.otherPrivateDirty + "] Pss [" + info.otherPss
					+ "] Shared [" + info.otherSharedDirty + "]");

			// A null oldinfo, such as on the first call or after a run with logging disabled,
			// skips the comparison.
			if (oldinfo != null) {

				Log.d("PhotoSequence.AndroidUtils", "Comparing memory (in kb):");

				MemoryInfo memdelta = new MemoryInfo();

				memdelta.dalvikPrivateDirty = (info.dalvikPrivateDirty - oldinfo.dalvikPrivateDirty);
				memdelta.dalvikPss = (info.dalvikPss - oldinfo.dalvikPss);
				memdelta.dalvikSharedDirty = (info.dalvikSharedDirty - oldinfo.dalvikSharedDirty);
				memdelta.nativePrivateDirty = (info.nativePrivateDirty - oldinfo.nativePrivateDirty);
				memdelta.nativePss = (info.nativePss - oldinfo.nativePss);
				memdelta.nativeSharedDirty = (info.nativeSharedDirty - oldinfo.nativeSharedDirty);
				memdelta.otherPrivateDirty = (info.otherPrivateDirty - oldinfo.otherPrivateDirty);
				memdelta.otherPss = (info.otherPss - oldinfo.otherPss);
				memdelta.otherSharedDirty = (info.otherSharedDirty - oldinfo.otherSharedDirty);

				Log.d("PhotoSequence.AndroidUtils", "Comparing Dalvik: Private ["
						+ memdelta.dalvikPrivateDirty + "] Pss ["
						+ memdelta.dalvikPss + "] Shared ["
						+ memdelta.dalvikSharedDirty + "]");
				Log.d("PhotoSequence.AndroidUtils", "Comparing Native: Private ["
						+ memdelta.nativePrivateDirty + "] Pss ["
						+ memdelta.nativePss + "] Shared ["
						+ memdelta.nativeSharedDirty + "]");
				Log.d("PhotoSequence.AndroidUtils", "Comparing Other: Private ["
						+ memdelta.otherPrivateDirty + "] Pss ["
						+ memdelta.otherPss + "] Shared ["
						+ memdelta.otherSharedDirty + "]");

			}

		}

		return info;
	}
	
	// A simplified method of checking for root without
	// having a root shell.
	public static boolean isRooted() {
		
	    // get from build info
	    String buildTags = android.os.Build.TAGS;
	    // Build.TAGS containing test-keys counts as rooted without checking the file system.
	    if (buildTags != null && buildTags.contains("test-keys")) {
	        return true;
	    }
	    // check if /system/app/Superuser.apk is present
	    
	    // Expect an exception, but ignore it
	    try {
	        File file = new File("/system/app/Superuser.apk");
	        if (file.exists()) {
	            return true;
	        }
	    } 
	    
	    catch (Throwable ignored) {
	        // ignore
	    }
	    
	    // Reached when neither check matches or the file probe threw.
	    return false;
	}
	
	/**
	 * Runs cat on /proc/version and appends the buffer contents after each read until the stream
	 * ends. Returns an empty string when the command cannot start or a read fails. The process is
	 * destroyed in the finally block either way.
	 */
	private static String readProcVersion() {
		
		String version = "";

		Process process = null;
		try {
			
			String[] cmd = {
				"/system/bin/cat",
				"/proc/version"
					
			};

			ProcessBuilder pb = new ProcessBuilder(cmd);
			process = pb.start();

			byte buffer[] = new byte[1024];
			InputStream inputstream = process.getInputStream();

			while(true) {
				
				IntegrityGuard.recordStream(inputstream);
				
				if(inputstream.read(buffer) == -1) {
					break;
				}
				
			    version += new String(buffer);
			
			}
			
			inputstream.close();
			
		} catch (IOException ex) {
			
			if(DebugLog.isEnabled()) {
				
				IntegrityGuard.dumpThrowableToLog(ex);
				
			}
		} finally {
			// Ends the process and closes its streams, also after a failed read.
			if (process != null) {
				process.destroy();
			}
		}

		return version;
		
	}
	
	// A simplified method of checking for CyanogenMod.
	public static boolean isCyanogenMod() {
		
	    boolean isDeviceCyanogen = false;
	    
	    // check if /proc/version is present
	    
	    // Expect an exception, but ignore it
	    try {
	        File file = new File("/proc/version");
	        
	        if (file.exists()) {
	            
	        	// Lowercasing first makes the match case-insensitive, so CyanogenMod or CYANOGEN
	        	// in the kernel string also matches.
	        	String prvoutput = AndroidUtils.readProcVersion().toLowerCase();
	
	        	if(prvoutput.indexOf("cyanogen") != -1) {
	        		
	        		isDeviceCyanogen = true;
	        		
	        	}
	        }
	    } 
	    
	    catch (Exception ex) {
	        // Any exception, including one from the version read, reports false.
	        isDeviceCyanogen = false;
	    }
	    
	    return isDeviceCyanogen;
	}
	
	/**
	 * A writable mount always qualifies, and a read-only mount qualifies only when needWriteAccess
	 * is false. Every other storage state returns false.
	 */
	public static boolean isExternalStorageMounted(boolean needWriteAccess) {

        boolean available = false;
        
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)){
        
        	available = true;
        
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) && 
        		                                    !needWriteAccess) {
        	available = true;
        
        }

        return available;
	    
	}
	

	public static float getAvailableMegabytes(String absoluteFilePath) {

        // Zero is returned whenever external storage is not mounted writable, even if
        // absoluteFilePath lies elsewhere.
        if(!AndroidUtils.isExternalStorageMounted(true)) {
        	
        	return 0;
        
        }

        StatFs stat = new StatFs(absoluteFilePath);
        
        long availableBlocks = stat.getAvailableBlocks();
        long size = stat.getBlockSize();
        
        // Free bytes are available blocks times block size, multiplied as longs, then divided by
        // 1048576. Example: 2560 blocks of 4096 bytes give 10485760 bytes, which is 10.0
        // megabytes.
        return (float) (availableBlocks * size)
        		    /
        		    (1024 * 1024);

    }
	
	/**
	 * Shows a non-cancelable alert with the system alert icon and a single neutral close button.
	 * The button's click goes to a FinishActivityListener built on parent.
	 */
	public static void showAlertDialog(Activity parent, String title, String message)
	{
		DialogInterface.OnClickListener closeListener = new FinishActivityListener(parent);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(parent);
        
        builder.setCancelable(false);
        
        builder.setIcon(android.R.drawable.ic_dialog_alert); 
        
        // Set alert title
        builder.setTitle(title);
        
        // Set message
        builder.setMessage(message);
        
        // Add a close button to alert dialog
        builder.setNeutralButton(StringIds.closeButton, closeListener); 
        
        // Create the alert dialog
        builder.create();
        
        // Show the alert dialog
        builder.show();
	}
	
	/**
	 * Decodes fileName into a bitmap turned upright by its EXIF orientation tag. For rotations of
	 * 90, 180 and 270 degrees, it copies the decoded bitmap through a rotation matrix and recycles
	 * the unrotated one. Every other tag value, a missing tag or an EXIF read error returns the
	 * bitmap exactly as decoded.
	 */
	public static Bitmap decodeOrientedBitmap(String fileName) {
		
	      Options options = new Options();
	      
	      // Indicate the bitmap is purgeable so
	      // we can sync to disk and get rid of
	      // the image from system memory. This
	      // is important if you're starting to
	      // work with large images (3 mpx and up)
	      options.inPurgeable = true;
	      
	      // RGB_565 stores two bytes per pixel and no alpha, which is half the memory of
	      // ARGB_8888.
	      options.inPreferredConfig = Bitmap.Config.RGB_565;
	      
	      // Create a matrix to maps the points
	      // on image file.
	      Matrix matrix = new Matrix();
	      
	      int orientation = 0;

	      try {
	    	  	
		      ExifInterface exif = new ExifInterface(fileName);
		      
	  	      // A missing orientation tag defaults to 1, the normal orientation.
	  	      orientation = 
	  	    		  exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
	  	    				               	   1);
	      
	      } catch(IOException e) {
	    	  
	    	  DebugLog.warn("PhotoSequence.AndroidUtils", "Unable to decode bitmap. Error fetching exif data.");
	    	  
	    	  // Zero is not a listed case, so after a read error the switch takes the default
	    	  // branch and no rotation is applied.
	    	  orientation = 0;
	    	  
	      }
	      
	      boolean flip = false;
	      
	      // Flip and transpose tag values are not listed and also fall to default, so they are
	      // returned unrotated.
	      switch(orientation) {

	          case ExifInterface.ORIENTATION_NORMAL:
	          default:
	              break;

	          case ExifInterface.ORIENTATION_ROTATE_270:
	              matrix.postRotate(270);
	              flip = true;
	              break;

	          case ExifInterface.ORIENTATION_ROTATE_180:
	              matrix.postRotate(180);
	              flip = true;
	              break;

	          case ExifInterface.ORIENTATION_ROTATE_90: 
	              matrix.postRotate(90);
	              flip = true;
	          	  break;
	          	  
	      }

	      Bitmap bitmap = null;
	      
	      // Just decode the bitmap if 
	      // orientation is normal.
	      if(!flip) {

	    	  bitmap = BitmapFactory.decodeFile(fileName, 
		              							options);

    	  }
	      else {
		      
	    	  // Other wise create oriented
	    	  // bitmap from decoded bitmap.
		      
	          bitmap = BitmapFactory.decodeFile(fileName, 
  											    options);

	          Bitmap oldBitmap = bitmap;
	          
		      // The true flag requests filtering while the matrix rotates. Width and height are
		      // taken from the source, so a 90 or 270 degree rotation swaps them in the result.
		      // Example: a 3264 by 2448 source rotated 90 degrees becomes 2448 by 3264.
		      bitmap = Bitmap.createBitmap(oldBitmap, 
		    		                       0, 
		    		                       0, 
		    		                       oldBitmap.getWidth(), 
		    		                       oldBitmap.getHeight(),
		    		                       matrix, 
		    		                       true);
		      
		      // The source is recycled only after the rotated copy exists, which frees its pixel
		      // memory at once.
		      oldBitmap.recycle();
		      
	      }
	      
	      return bitmap;
	}
	
	/**
	 * Starts a media scan of filePath through a MediaScanClient that owns the connection.
	 */
	public static void scanMediaFile(Context context, String filePath) {
		
	    MediaScanClient scanClient = new MediaScanClient(filePath);
	    
	    // The connection is stored on the client before connect(), so the client can reach the
	    // connection it was created with.
	    scanClient.scanner = new MediaScannerConnection(context, scanClient);
	    scanClient.scanner.connect();
	}
	
	/**
	 * Builds a string by lowering each char code by an amount that depends on its position: 5 for
	 * indices 0 through 10, and 3 from index 11 on. Example: a char code of 70 becomes 65 at index
	 * 10 but 67 at index 11. An empty array gives an empty string.
	 */
	public static String reverseShiftChars(char data[]) {
		
		char oldchars[] = new char[data.length];
		
		for(int i = 0; i < data.length; ++i) {
			
			oldchars[i] = 0;
			
		}
		
		for(int i = 0; i < data.length; ++i) {
			
			int unshiftAmount = (i > 10 ? 3 : 5);
			oldchars[i] = (char) ((int)(data[i]) - unshiftAmount);
		}
		return new String(oldchars);
		
	}
}
