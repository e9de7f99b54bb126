/*
 * Finds usable storage paths once per process and reports which one has room to write. The first
 * getInstance call builds the single instance, whose init reads the volume list through reflection
 * on StorageManager and keeps mounted, writable directories. A removable path containing "sd"
 * becomes the external path and a non-removable one the internal path. Both live in static fields,
 * so the static space checks and getMemoryAvailable use whatever init last found, giving false, -1
 * or null while a path is unset. Free space comes from StatFs and is compared in whole megabytes.
 */
package com.tortador.f25.model;

import android.content.Context;
import android.os.StatFs;
import android.os.storage.IStorageManager;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DevMountInfo {
	private static final int ERROR = -1;
	private static final String TAG = DevMountInfo.class.getSimpleName();
    private IStorageManager mMountService = null;
    private static DevMountInfo INSTANCE;
    private static String internalPath = null;
    private static String externalPath = null;
    private Context context;
    private StorageList list;
	private DevMountInfo(Context context) {
		init(context);
		
	}

	/**
	 * Synchronized on the class so that concurrent first calls build one instance; the context
	 * matters only on the first call.
	 */
	public static DevMountInfo getInstance(Context context) {
		synchronized (DevMountInfo.class) {
			if (INSTANCE == null) {
				INSTANCE = new DevMountInfo(context);
			}
			return INSTANCE;
		}
	}
    /**
     * Returns entries for volumes whose path exists, is a writable directory and reports the state
     * "mounted". A reflection failure in the loop ends the scan and returns what was collected so
     * far, possibly nothing.
     */
    public List listAvaliableStorage(Context context) {  
        ArrayList<StorageInfo> storagges = new ArrayList<StorageInfo>();  
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);    
        try {  
        	Class<StorageManager> storageManagerClass = StorageManager.class;  
			Method getVolumeList = storageManagerClass.getMethod("getVolumeList");  
			getVolumeList.setAccessible(true);  
            // getVolumeList is not public StorageManager API, so it and the per-volume getPath,
            // isRemovable and getVolumeState calls all go through reflection.
            Object[] volumes = (Object[]) getVolumeList.invoke(storageManager, new Object[] {});  

            if (volumes != null) {  
            	StorageInfo info = null; 
                for (int i = 0; i < volumes.length; i++) {  
                    Object volume = volumes[i];  
                    Method getPath = volume.getClass().getMethod("getPath");  
                    String path = (String) getPath.invoke(volume);  

                    info = new StorageInfo(path);  
                    Log.e(TAG, "info.path = "+info.path);
                    File file = new File(info.path);  
                    if ((file.exists()) && (file.isDirectory())&&(file.canWrite())) { 
                    	Method isRemovable = volume.getClass().getMethod("isRemovable");
                    	// A failure here leaves state null, so isMounted is false and the volume
                    	// is skipped without ending the loop.
                    	try{
                        	Method mGetVolumeState = StorageManager.class.getMethod("getVolumeState",new Class[] {String.class});
                        	String state = (String)mGetVolumeState.invoke(storageManager, new Object[] {info.path});
                        	info.state =state;
                        	Log.e(TAG, "info.path11 = "+info.path);
                        	Log.e(TAG, "info.state = "+info.state);
                        }
                        catch (Exception e) {
                        	e.printStackTrace();
        				}
                    	if(info.isMounted()){
                    		// isRemovable is invoked only for mounted volumes, but it was looked
                    		// up earlier, so a missing method ends the whole scan through the
                    		// outer catch.
                    		info.isRemoveable = ((Boolean) isRemovable.invoke(volume)).booleanValue();  
                            Log.e(TAG, "info.path222 = "+info.path);
                            Log.e(TAG, "info.state = "+info.state);
                            Log.e(TAG, "info.isRemoveable = "+info.isRemoveable);
                            storagges.add(info);
                    	}
                        
                    }
                }  
            }  
        } catch (NoSuchMethodException e1) {  
            e1.printStackTrace();  
        } catch (IllegalArgumentException e) {  
            e.printStackTrace();  
        } catch (IllegalAccessException e) {  
            e.printStackTrace();  
        } catch (InvocationTargetException e) {  
            e.printStackTrace();  
        }  
        storagges.trimToSize();  
        return storagges;  
    }  

    public class StorageInfo {  
  
        public String path;  
  
        public String state;  
  
        public boolean isRemoveable;  
  
        public StorageInfo(String path) {  
            this.path = path;  
        }  
  
        /**
         * Only the exact string "mounted" counts, and a null state is not mounted.
         */
        public boolean isMounted() {  
            return "mounted".equals(state);  
        }  
    }  
    /**
     * Java runs this initializer before the constructor body, so the list that init assigns during
     * construction is not overwritten.
     */
    private ArrayList<StorageInfo> storaggeArrayList = new ArrayList<StorageInfo>();
	/**
	 * Later volumes overwrite earlier ones, so with two non-removable volumes the second one wins.
	 * A removable volume without "sd" in its path is ignored. Paths are only written when a
	 * matching volume is found, so a second call keeps the old static value for a volume that has
	 * gone.
	 */
	public boolean init(Context context){
		storaggeArrayList = (ArrayList<StorageInfo>) listAvaliableStorage(context);
		String path = null;
		for(int i=0;i<storaggeArrayList.size();i++){
	    	Log.e(TAG, "init"+storaggeArrayList.get(i).isRemoveable);
			if(storaggeArrayList.get(i).isRemoveable){
				path = storaggeArrayList.get(i).path;
				if (path.contains("sd")) {
					externalPath = isWrite(path);
				}
			}else {
				internalPath = isWrite(storaggeArrayList.get(i).path);
			}
		}
		Log.e(TAG,"internalPath = "+internalPath);
		Log.e(TAG,"externalPath = "+externalPath);
        return true;
        
	}
	/**
	 * Probes writability by creating a marker file, which the finally block deletes whether or not
	 * creation throws. If the file already exists, no probe runs and the path is returned. Gives
	 * null for a null path or when creation throws.
	 */
	public String isWrite(String path){
		Log.e(TAG,"isWrite");
		if (path == null) {
			return null;
		} else {
			File testFile = new File(path + File.separator + "isFVPWrite_test.text");
			if (!testFile.exists()) {
				try {
					testFile.createNewFile();
				} catch (Exception e) {
					Log.e(TAG, "createNewFile e:" + e.toString());
					return null;
				}finally{
					if(testFile.exists())
					testFile.delete();
				}
			} 
			return path;
		}
	}
	
    public String getInternalPath() {  
    	 return internalPath;
	}  
  
    public String getExternalPath() {
		return externalPath;
	}  
    /**
     * External storage wins when it has room: with 100 MB free externally, 500 MB internally and
     * isRestart false, the external path fails the 150 MB test, so the internal path is returned.
     */
    public String getMemoryAvailable(boolean isRestart){
    	if(externalAvailable(isRestart)){
    		return externalPath;
    	}else if(internalAvailable(isRestart)){
    		return internalPath;
    	}else{
			return null;//无可用存储设备
			
		}
    }
	/**
	 * isRestart lowers the required free space from 150 MB to 1 MB.
	 */
	public static boolean externalAvailable(boolean isRestart){
		boolean isPath = false;
		if(!TextUtils.isEmpty(externalPath)){
			if(isRestart){
				isPath = bigDecimal(getAvailableExternalMemorySize())>=1;
			}else{
				isPath = bigDecimal(getAvailableExternalMemorySize())>=150;
			}
			
		}
		return isPath;
	}
	/**
	 * Checks only whether an external path was found, not how much space it has.
	 */
	public static boolean externalAvailable(){
		boolean isPath = true;
		if(TextUtils.isEmpty(externalPath)){
			isPath = false;
		}
		return isPath;
	}
	public static boolean internalAvailable(){
		boolean isPath = true;
		if(TextUtils.isEmpty(internalPath)){
			isPath = false;
		}
		return isPath;
	}
	public static boolean internalAvailable(boolean isRestart){
		boolean isPath = false;
		if(!TextUtils.isEmpty(internalPath)){
			if(isRestart){
				isPath = bigDecimal(getAvailableInternalMemorySize())>=1;
			}else{
				isPath = bigDecimal(getAvailableInternalMemorySize())>=150;
			}
			
		}
		return isPath;
	}
	/**
	 * Bytes become whole megabytes through long division before BigDecimal, so fractions are
	 * dropped: 157,286,400 bytes gives 150.0 and 1,048,575 gives 0.0. The ERROR value -1 also
	 * becomes 0, which fails both thresholds.
	 */
	private static float bigDecimal(long avaliable) {
		Log.d(TAG, "bigDecimal:"+avaliable+" setScale:"+new BigDecimal(avaliable / 1024 / 1024).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue());
		return new BigDecimal(avaliable / 1024 / 1024).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
/*
 * 内存
 */
	 public static long getAvailableInternalMemorySize() {
		    long returnSize = ERROR;
			if(!TextUtils.isEmpty(internalPath)){
				// Free bytes are available blocks times block size; for example, 38,400 blocks of
				// 4,096 bytes give 157,286,400 bytes.
				StatFs stat = new StatFs(internalPath);
			    long blockSize = stat.getBlockSize();
			    long availableBlocks = stat.getAvailableBlocks();
			    returnSize = availableBlocks * blockSize;
			  }
		    return returnSize;
	 }
	public static long getTotalInternalMemorySize() {
		long returnSize = ERROR;
		if(!TextUtils.isEmpty(internalPath)){
			StatFs stat = new StatFs(internalPath);
		    long blockSize = stat.getBlockSize();
		    long totalBlocks = stat.getBlockCount();
		    returnSize = totalBlocks * blockSize;
		  }
		return returnSize;

	}

	public static long getAvailableExternalMemorySize() {
		long returnSize = ERROR;
		if(!TextUtils.isEmpty(externalPath)){
			StatFs stat = new StatFs(externalPath);
		    long blockSize = stat.getBlockSize();
		    long availableBlocks = stat.getAvailableBlocks();
		    returnSize =  availableBlocks * blockSize;
		  }
		return returnSize;
	}
	public static long getTotalExternalMemorySize() {
		long returnSize = ERROR;
		if(!TextUtils.isEmpty(externalPath)){
			StatFs stat = new StatFs(externalPath);
		    long blockSize = stat.getBlockSize();
		    long totalBlocks = stat.getBlockCount();
		    returnSize = totalBlocks * blockSize;
		}
		return returnSize;
	}
	/**
	 * Looks up the getVolumePaths Method by reflection once in the constructor and reuses it on
	 * each call.
	 */
	public class StorageList {  
		private StorageManager mStorageManager = null;  
		private Method mMethodGetPaths = null;  
		private Context mContext = null;  


		public StorageList(Context context) {  
			mContext = context;    
			if (mContext != null) {  
				mStorageManager = 
						(StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE); 
				try {  
					mMethodGetPaths =
							mStorageManager.getClass().getMethod("getVolumePaths");  
				} 
				catch (NoSuchMethodException e) { 
					e.printStackTrace(); 
				} 
			}    
		}  

		/**
		 * Returns null when the invocation throws.
		 */
		public String[] getVolumePaths() {  
			String[] paths = null;  
			try {  
				paths = (String[]) mMethodGetPaths.invoke(mStorageManager);  
			} catch (IllegalArgumentException e) {  
				e.printStackTrace();  
			} catch (IllegalAccessException e) {  
				e.printStackTrace();  
			} catch (InvocationTargetException e) {  
				e.printStackTrace();  
			}  
			return paths;  
		}    
	}
}
