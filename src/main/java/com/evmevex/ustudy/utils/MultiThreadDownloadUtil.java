/*
 * Downloads a file by splitting it into byte ranges that several threads fetch at once, then,
 * unless it is marked as a normal file, unpacks it as a zip archive. downloadFile sends one GET to
 * learn the length, creates a local file of that size and starts threadCount DownloadThread
 * workers. Each worker sends a Range request, seeks to its offset in the shared file, and saves
 * its byte count in its own .temp file so a later run can resume. The workers share
 * downloadCurrentSize, runningThreadCount and isStop, and the last worker to finish without a stop
 * deletes the temp files, unzips, sets a preference flag and calls onSuccess. setThreadCount and
 * setCacheSize only affect downloads started after they are called.
 */
package com.evmevex.ustudy.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.model.DownloadInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class MultiThreadDownloadUtil {

	String TAG = "MultiThreadDownloadUtil";

	private Context mContext;
	private String path;
	private DownloadResponseHandler responseHandler;
	private DownloadInfo info;
	/**
	 * Starts at 3, the same value as getDefaultThreadCount, and setThreadCount can replace it.
	 */
	private int threadCount = 3;
	/**
	 * downloadFile sets this to threadCount, and each worker that ends while isStop is false
	 * lowers it by one; the worker that takes it below 1 does the wrap-up.
	 */
	private int runningThreadCount;
	private int defaultBuff = 1024 * 20; //缓存初始化空间
	private int downloadSign;
	/**
	 * downloadCurrentSize is the sum of bytes written by all workers plus any resumed bytes,
	 * changed only under the outer instance's lock; downloadTotalSize is the server's
	 * Content-Length.
	 */
	private long downloadCurrentSize,downloadTotalSize;

	private long blocksize;
	private MultiThreadDownloadReceiver receiver;

	/**
	 * Set by stop() and by socket or I/O failures. Workers check it before they start and after
	 * each read, and failed() stays silent while it is true.
	 */
	private boolean isStop = false;

	private boolean isDownloadTimeOut = false;
	private int timeOutCount = 0;

	/**
	 * When true, the finished file is kept as it is and not unzipped.
	 */
	private boolean isNormalFile = false;

	public MultiThreadDownloadUtil(Context ctx) {
		// Holds the application context rather than the caller's, so this object never keeps an
		// Activity alive.
		mContext = ctx.getApplicationContext();
	}

	public void setNormalFile(boolean isNormalFile){
		this.isNormalFile = isNormalFile;
	}

	/**
	 * Adds a timestamp and appends one line to a GBK-encoded log file under ROOT_FILE_PATH. It
	 * returns true after a write and flush, and false with the exception logged when opening or
	 * writing fails.
	 */
	public boolean addLog(String userMsg){
		userMsg = CommonTools.dateToStrLong(System.currentTimeMillis()) + " : " + userMsg;
		BufferedWriter bw = null;
		String strPath = "";
		strPath = Constants.ROOT_FILE_PATH;
		strPath += "首页下载Log.txt";
		if (strPath != null) {
			try {
				// The true argument opens the file in append mode, so earlier log lines are kept.
				OutputStreamWriter osw = new OutputStreamWriter(
						new FileOutputStream(strPath, true),  Charset.forName("gbk"));
				bw = new BufferedWriter(osw, 10 * 1024);
			} catch (Exception e1) {
				bw = null;
			}
		}
		try {
			bw.write(userMsg); // 这里的userMsg可以是要存到日志中的数据
			bw.write("\n");
			bw.flush();
			bw.close();
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e); // 记录log到Android系统中
		}
		return false;
	}


	/**
	 * onReceive does nothing; stop() unregisters the receiver only when the field has been set.
	 */
	class MultiThreadDownloadReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * The probe connection is kept as a field so that stop() can disconnect it while downloadFile
	 * is still waiting on the server.
	 */
	HttpURLConnection conn = null;
	/**
	 * The probe request blocks the calling thread, so this must not run on Android's main thread.
	 * The worker threads it starts keep running after it returns.
	 */
	public void downloadFile(Context ctx, String downloadUrl, DownloadInfo downloadInfo, DownloadResponseHandler downloadResponseHandler)  {
		try{
			String downRealUrl = downloadUrl;
			// Clears any earlier stop() so that a new download is not refused at once.
			isStop = false;
			path = downloadUrl;
			info = downloadInfo;
			responseHandler = downloadResponseHandler;

			try{
				if (downloadUrl.startsWith("https://")){
					downRealUrl = downloadUrl;
				}

				if (!downRealUrl.startsWith("http://") && !downRealUrl.startsWith("https://")){
					downRealUrl = "http://" + downRealUrl;
				}
				//区分国内和国际，国内用户在4.4及以下版本做url编码
				boolean isLowSdk = (CommonTools.getAndroidSDKVersion() <= Build.VERSION_CODES.KITKAT);
				boolean isCNUser = SharedPreferencesTools.getIsCnUser(ctx);
				if ((isLowSdk) && (isCNUser)){
					downRealUrl = URLEncoder.encode(downRealUrl, "utf-8");
					downRealUrl = downRealUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
				}
				conn = (HttpURLConnection) new URL(downRealUrl).openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(1000 * 30);
				conn.setReadTimeout(1000 * 20);

				int code = conn.getResponseCode();
				Log.i(TAG, "code:" + code);
				// Only status 200 goes on; every other code is reported through failed().
				if(code==200){  //表示能连接服务器
					if(isStop)return;
					long length = conn.getContentLength();  //得到服务器返回的文件大小
					downloadTotalSize = length;
					Log.d("mtdl", "服务器文件的大小:"+length);
					// Uses integer division, and the last thread takes the remainder. Example: a
					// length of 10 with 3 threads gives a blocksize of 3 and the ranges 0-2, 3-5
					// and 6-9.
					blocksize = length / threadCount;     //计算每个线程要下载的数据量。注意blockSize可能会有余数
					runningThreadCount = threadCount;
					File file = new File(getFileSavePath(downloadInfo),getFileName(downloadInfo.fileName));    //在本地创建
					//创建一个与服务器大小一样的本地文件
					RandomAccessFile raf = new RandomAccessFile(file,"rw");
					try {
						// Makes the file full size first so each worker can seek to its own offset
						// and write without waiting on the others.
						raf.setLength(length);
					} finally {
						raf.close();
					}

					timeOutCount = 0;

					for(int i=1;i<=threadCount;i++){    //开启threadcount个线程
						long startIndex = (i-1)*blocksize;    //threadid为1的线程从0开始下载
						long endIndex = i*blocksize -1;    //线程1下载到blocksize-1处
						if(i == threadCount){    //当将要开启最后一个线程时
							endIndex = length -1;    //不论最后一个线程需要下载的文件量应该为多少都让它下载到最后
						}
						Log.d("mtdl", "开启线程:"+i+"下载的位置"+startIndex+"~"+endIndex);
						// Every worker gets the resolved URL, after the scheme prefix and
						// encoding, not the raw argument.
						new DownloadThread(info,downRealUrl, i, startIndex, endIndex, responseHandler).start();
					}
				}
				else{
					failed(responseHandler, "网络连接失败,请稍后重试");
				}
			}catch(SocketException e){
				e.printStackTrace();
				isDownloadTimeOut = true;
				// failed() runs before isStop is set, because failed() says nothing once isStop is
				// true.
				failed(responseHandler, "网络连接失败,请稍后重试");
				Log.i(TAG, "下载监控:网络连接失败,请稍后重试1");
				isStop = true;
				return;
			}
			catch(MalformedURLException e1){
				e1.printStackTrace();
				failed(responseHandler, "网络连接失败,请稍后重试");
				Log.i(TAG, "下载监控:网络连接失败,请稍后重试2");
			}catch(ProtocolException e1){
				e1.printStackTrace();
				failed(responseHandler, "网络连接失败,请稍后重试");
				Log.i(TAG, "下载监控:网络连接失败,请稍后重试3");
			}catch(FileNotFoundException e1){
				e1.printStackTrace();
				Log.i(TAG, "下载监控:网络连接失败,请稍后重试4");
				failed(responseHandler, "网络连接失败,请稍后重试");
			}catch(IOException e1){
				e1.printStackTrace();
				failed(responseHandler, "网络连接失败,请稍后重试");
				Log.i(TAG, "下载监控:网络连接失败,请稍后重试5");
			}

		}finally {
			// Closes only the probe connection; each worker opens its own connection.
			if(conn != null) {
				conn.disconnect(); 
				conn = null; 
				System.gc();
			} 
		}
	}

	/**
	 * Does nothing for an empty message or after a stop. Exceptions thrown by the handler are
	 * caught so they never reach the worker's own catch blocks.
	 */
	public void failed(DownloadResponseHandler
							   responseHandler, String msg){
		if(!TextUtils.isEmpty(msg)){
			if(!isStop){
				try {
					responseHandler.onFailed(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	//定义一个内部类继承Thread ，根据http协议读取流中的指定的位置的内容
	private class DownloadThread extends Thread{

		/**
		 * Numbered from 1. The number names the .temp file, and the number minus one is passed as
		 * the progress index.
		 */
		private int threadId;       //线程的id
		private DownloadResponseHandler
				downloadResponseHandler;
		private long startIndex;
		private long endIndex;
		private boolean isReconnection;
		/**
		 * Shadows the outer path field and holds the resolved URL.
		 */
		private String path;

		private DownloadInfo downloadInfo;

		public DownloadThread(DownloadInfo downloadInfo, String path, int threadid, long startIndex, long endIndex, DownloadResponseHandler downloadResponseHandler) {
			this.path = path;
			this.threadId = threadid;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.downloadResponseHandler = downloadResponseHandler;
			this.downloadInfo = downloadInfo;
		}
        @Override
        public void run() {
        	if(isStop)return;
        	HttpURLConnection connection = null;
        	InputStream is = null;
        	RandomAccessFile rad = null;
        	try{
        		// The temp name uses the raw fileName, while the data file uses getFileName. For
        		// "Unit 1" and thread 2 that gives "Unit 12.temp" and "unit1.zip".
        		File f = new File(getFileSavePath(downloadInfo),downloadInfo.fileName+threadId+".temp");
        		URL url = new URL(path);
        		connection = (HttpURLConnection) url.openConnection();
        		connection.setRequestMethod("GET");
                int total=0;                    //保存该线程已经下载的文件的大小

                // Resumes an earlier run. The temp file holds the decimal byte count already
                // written, so startIndex moves forward. Example: a range of 3-5 with "2" saved
                // asks for bytes=5-5.
                if(f.exists()&&f.length()>0){    //如果该线程已经下载过文件了
                	FileInputStream fis = new FileInputStream(f);
                	BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                	String lasttotal = br.readLine();    //文件中保存的是上次该线程已下载的字节数
                	total = Integer.parseInt(lasttotal);
                	Log.d("mtdl", "上次线程"+threadId+"下载的总大小:"+total);
                	startIndex+=total;
                	fis.close();
                }
                // The Range header has to be set before getResponseCode, because that call sends
                // the request.
                connection.setRequestProperty("Range", "bytes="+startIndex+"-"+endIndex);    //设置从服务器获取的文件的范围 是从startIndex到endIndex的文件
        		connection.setConnectTimeout(5000);
        		// The code is only logged; the body is read whatever the code is.
        		int code = connection.getResponseCode();
        		Log.d("mtdl", "服务器返回码code="+code);
        		is = connection.getInputStream();        //获取http请求返回的输入流
        		File file = new File(getFileSavePath(downloadInfo),getFileName(downloadInfo.fileName));
        		rad = new RandomAccessFile(file,"rw");    //定义一个可以读取和写方式的文件
        		rad.seek(startIndex);	//从该线程的开始位置进行写入
        		synchronized (MultiThreadDownloadUtil.this) {
        			// Counts resumed bytes in the shared total so progress goes on from where the
        			// last run stopped.
        			downloadCurrentSize += total;
        		}
        		Log.d("mtdl", "第"+threadId+"个线程写文件的开始位置"+String.valueOf(startIndex));
        		int len = 0;
        		byte[] buffer = new byte[defaultBuff];    //定义读取流的缓存buffer
        		while((len = is.read(buffer))!=-1){    //开始读取http输入流中的内容 并写入到本地对应的位置
        			// The stop check runs once per buffer. Returning here leaves
        			// runningThreadCount as it is, and the finally block skips the wrap-up because
        			// isStop is true.
        			if(isStop){
        				is.close();
        				rad.close();
        				return;
        			}
        			rad.write(buffer, 0, len);        
        			total += len;
        			long currentSize;
        			// Reads the total inside the same lock so the progress value matches this
        			// thread's update.
        			synchronized (MultiThreadDownloadUtil.this) {
        				downloadCurrentSize += len;
        				currentSize = downloadCurrentSize;
        			}
        			// Writes the count from offset 0 each time in "rwd" mode so it is saved before
        			// the next read. A count never loses digits, so no stale tail is left (for
        			// example "999" is overwritten by "1023").
        			RandomAccessFile ras = new RandomAccessFile(f, "rwd");
        			try {
        				ras.write(String.valueOf(total).getBytes());
        			} finally {
        				ras.close();
        			}
        			// Called on this worker thread, not on the UI thread.
        			downloadResponseHandler.onProgress(threadId-1, threadCount, downloadTotalSize, currentSize);    //进度
        		}
        		is.close();
        		rad.close();
        	}catch(SocketException e){
				e.printStackTrace();
				isDownloadTimeOut = true;
				failed(downloadResponseHandler,
						"网络连接失败,请稍后重试");
				Log.i(TAG, "下载监控:网络连接失败,请稍后重试6");
				isStop = true;
			}
			catch(MalformedURLException e1){
				e1.printStackTrace();
				failed(downloadResponseHandler,
						"网络连接失败,请稍后重试");
				Log.i(TAG, "下载监控:网络连接失败,请稍后重试7");
			}catch(ProtocolException e1){
				e1.printStackTrace();
				failed(downloadResponseHandler,
						"网络连接失败,请稍后重试");
				Log.i(TAG, "下载监控:网络连接失败,请稍后重试8");
			}catch(IOException e1){
				e1.printStackTrace();
				failed(downloadResponseHandler,
						"网络连接失败,请稍后重试");
				Log.i(TAG, "下载监控:网络连接失败,请稍后重试9");
				isStop = true;
			}finally{
				if(is != null){
					try { is.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				if(rad != null){
					try { rad.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				// Only workers that were not stopped count down. The count is changed while
				// holding the class lock.
				if(!isStop){
        			synchronized (MultiThreadDownloadUtil.class) {
						Log.d("mtdl", "线程"+threadId+"下载完毕了");
        				runningThreadCount--;
        				if(runningThreadCount<1){    //最后一个结束的线程负责收尾
							Log.d("mtdl", "所有的线程都工作完毕了,删除临时文件");
        					// Deletes every worker's temp file and clears is_count_setted, so
        					// setThreadCount takes a new count after this download.
        					for(int i=1;i<=threadCount;i++){
        						File ff = new File(getFileSavePath(downloadInfo),downloadInfo.fileName+i+".temp");
        						boolean delResult = ff.delete();
        						Log.d("mtdl", "删除临时文件成功与否"+delResult);
        						//清除线程数已设置的标记
        						mContext.getSharedPreferences(sp_name, 0)
        								.edit().putBoolean("is_count_setted", false).commit();
        					}

							File file = new File(getFileSavePath(downloadInfo),getFileName(downloadInfo.fileName));
							// On a successful unzip it stores true under
							// "bookId<id>:unitName<fileName>". An IOException here is only
							// printed, and onSuccess is still called.
							if(!isNormalFile){
								try {
									unZipFile(file, getFileSavePath(downloadInfo));
									SharedPreferences sharedPreferences = mContext.getSharedPreferences("downloadInfo",
											Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putBoolean("bookId" + downloadInfo.bookId + ":unitName"+downloadInfo.fileName, true);
									editor.commit();
									Log.i("upZipFile", "getFileSavePath():" + getFileSavePath(downloadInfo));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
        					downloadResponseHandler.onSuccess(downloadInfo, "下载完成");
        					if(connection!=null){
        						connection.disconnect();
        						connection = null;
        						System.gc();
        					}
        				}
        			}
				}
			}
        }
    }
	
	private static final String sp_name = "threadCount_sp_name";
	/**
	 * The first call with a positive count saves it and sets is_count_setted. While that flag
	 * stays set, until a download finishes, the count argument is ignored and the saved count
	 * (default 3) is used. It shows a Toast, so it needs a thread with a Looper.
	 */
	public void setThreadCount(Context ctx, int count){

		SharedPreferences preferences = ctx.getSharedPreferences(sp_name, ctx.MODE_PRIVATE);
		boolean is_count_setted = preferences.getBoolean("is_count_setted",
				false);
		Log.d("mtdl", "是否已经设置过下载线程数"+is_count_setted);
		if (count > 0&&is_count_setted==false) {
			this.threadCount = count;
			SharedPreferences.Editor et = preferences.edit();
			et.putInt("thread_count", count);
			et.putBoolean("is_count_setted", true).commit();
		}   else{
			//提示线程数
			int default_threadCount = preferences.getInt("thread_count",
					getDefaultThreadCount());
			Toast.makeText(ctx, "你上次设置的下载线程数是:"+default_threadCount+"当前任务现在完毕后可重新设置线程数", Toast.LENGTH_LONG).show();
			this.threadCount = default_threadCount;
		}
	}
	
	public static void setDownloadDir(String fileDir){
		if(TextUtils.isEmpty(fileDir)){
			
		}
	}
	
	
	/**
	 * Extracts each entry into folderPath and always returns 0. Directory paths are joined as
	 * plain strings, so folderPath must end with a separator, as getFileSavePath's result does.
	 * The zip is closed in finally even when an entry fails.
	 */
	public static int unZipFile(File zipFile, String folderPath)throws ZipException,IOException {  
		  ZipFile zfile=new ZipFile(zipFile);  
		  try {
		  Enumeration zList=zfile.entries();  
		  ZipEntry ze=null;  
		  byte[] buf=new byte[1024];  
		  while(zList.hasMoreElements()){  
		   ze=(ZipEntry)zList.nextElement();       
		   // Skips entries whose canonical path falls outside folderPath, such as "../x".
		   if(!isInsideDir(folderPath, new File(folderPath, ze.getName()))){
			   Log.w("upZipFile", "skip entry outside target folder: " + ze.getName());
			   continue;
		   }
		   if(ze.isDirectory()){
			   Log.d("upZipFile", "ze.getName() = "+ze.getName());
		    String dirstr = folderPath + ze.getName();  
			dirstr = new String(dirstr.getBytes("UTF-8"), "UTF-8");  
			Log.d("upZipFile", "str = "+dirstr);
		    File f=new File(dirstr);  
		    f.mkdir();  
		    continue;   
		   }
		   Log.d("upZipFile", "ze.getName() = "+ze.getName());
		   OutputStream os=new BufferedOutputStream(new FileOutputStream(getRealFileName(folderPath, ze.getName())));  
		   InputStream is=null;
		   try {
		   is=new BufferedInputStream(zfile.getInputStream(ze));  
		   int readLen=0;  
		   while ((readLen=is.read(buf, 0, 1024))!=-1) {  
		    os.write(buf, 0, readLen);  
		   }  
		   } finally {
		   try { if (is != null) is.close(); } finally { os.close(); }
		   }
		  }  
		  } finally {
		  zfile.close();  
		  }
		  Log.d("upZipFile", "finish");  
		  return 0;  
		 }  

		/**
		 * Compares canonical paths, and adds a separator to the base so that "/a/b" does not
		 * accept "/a/bc/x".
		 */
		private static boolean isInsideDir(String baseDir, File target) throws IOException {
			String base = new File(baseDir).getCanonicalPath();
			String path = target.getCanonicalPath();
			return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		  
		  
		/**
		 * Splits the entry name on '/', builds the nested path under baseDir and creates the
		 * parent folders. Example: "img/p/1.png" creates baseDir/img/p and returns
		 * baseDir/img/p/1.png, while "a.txt" returns baseDir/a.txt.
		 */
		public static File getRealFileName(String baseDir, String absFileName){  
		   String[] dirs=absFileName.split("/");

		   File ret = new File(baseDir);
		   String substr = "";
		   if(dirs.length>1){  
		    for (int i = 0; i < dirs.length-1;i++) {  
		     substr = dirs[i];  
			 try {  
			  substr = new String( substr.getBytes("UTF-8"),"UTF-8");  
			 } catch (UnsupportedEncodingException e) {  
			  e.printStackTrace();  
			 }  
			 ret=new File(ret, substr);  
		    }
			Log.d("upZipFile", "1ret = "+ret);
			if(!ret.exists())
				ret.mkdirs();
			Log.d("upZipFile", "1ret = "+ret.getAbsolutePath());
		    substr = dirs[dirs.length-1];  
		    try {  
				Log.d("upZipFile", "substr = "+substr);
			} catch (Exception e) {
			    e.printStackTrace();
			}  
		    ret=new File(ret, substr);
			Log.d("upZipFile", "2ret = "+ret);
		    return ret;  
		   }  
		   else{  
		    //顶层文件直接放在目标目录下
		    return new File(ret, absFileName);  
		   }  
		} 

	   /**
	    * Disconnects the probe and sets isStop. Running workers return after their current buffer
	    * and keep their .temp files, so the next downloadFile resumes from them.
	    */
	   public void stop() {
		   try{
			   if(conn != null) {  
				   conn.disconnect(); 
				   conn = null; 
				   System.gc();
			   } 
		   }catch(Exception e){
			   e.printStackTrace();
		   }
		   isStop = true; 
		   try {
			   if(receiver != null){
				   Log.i(TAG, "广播注销了");
				   mContext.unregisterReceiver(receiver);
			   }
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
	   }



	  //设置下载缓存空间
     public void setCacheSize(int bufSize){
    	 // Ignores values of 0 or less. The size is read when each worker allocates its buffer, so
    	 // only workers started afterwards use it.
    	 if(bufSize>0){
    		 defaultBuff = bufSize;
    	 }
     }


     //下载文件的保存路径
     public static String getFileSavePath(DownloadInfo downloadInfo){
    	 // Returns null when downloadInfo is null or external storage is not mounted.
    	 if(downloadInfo==null)return null;
    	 String dir = "";
    	 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			 // Creates ROOT_FILE_PATH/<bookId>/ when needed and returns its absolute path ending
			 // in "/".
			 dir = Constants.ROOT_FILE_PATH + downloadInfo.bookId + "/";
    		 File cacheDir = new File(dir); 
    		 if(!cacheDir.exists()){
    			 cacheDir.mkdirs();
    		 }
    		 dir = cacheDir.getAbsolutePath() + "/";
    		 return dir;
    		 
    	 }
		 return null;
	 }


	  //生成文件名,转化为小写、去掉空格并加上.zip后缀
     public static String getFileName(String fileName){
    	 // Lowercases the name, removes the spaces and adds ".zip", e.g. "Unit 1" becomes
    	 // "unit1.zip".
    	 return fileName.toLowerCase().replace(" ", "") + ".zip";
	 }

    //默认下载线程数量
  	public static int getDefaultThreadCount() {
  		return 3;
  	}
     
  	//下载响应监听器
	public interface DownloadResponseHandler {  	
		/**
		 * onSuccess and onProgress run on worker threads. onFailed can run on a worker or on the
		 * thread that called downloadFile. threadIndex starts at 0.
		 */
		public void onSuccess(DownloadInfo downloadInfo, String successMsg); //完成
		public void onFailed(String failMsg);
		public void onProgress(int threadIndex, int threadCount, long totalSize, long currentSize); 
	}
}
