/*
 * Records microphone audio to an AAC file on a background thread, measures its length, then
 * Base64-encodes the file and POSTs it to an upload service; downloadByXutil does the reverse,
 * fetching a Base64 payload, writing it to a new local file and measuring it. Results reach the
 * caller only as Handler messages: 7 when recording starts, 8 for an empty or discarded recording,
 * 3 after upload and 4 after download. The static isRecording flag is shared by startReco,
 * stopReco and the recording thread. The content field carries the file path, then
 * "path,duration", from startReco through to uploadByXutil.
 */
package com.Calvibex.parentApp.chatRecord;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder.AudioSource;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.Calvibex.parentApp.YouAnTongApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sinaapp.bashell.VoAACEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordUtil {
	
	/**
	 * Static, so it is shared by every RecordUtil instance, and volatile so the recording thread
	 * sees the write made by stopReco on another thread.
	 */
	private static volatile boolean isRecording=false;// 开始/停止录音的判断条件
	private static final int RECORDFINISH = 1;	
	private static final int SAMPLERATE = 8000;//取样率
	private static final String PATH = "/sdcard/MyVoiceForder/Record/";
	/**
	 * Set by startReco to the file path, then given ",duration" on the recording thread;
	 * uploadByXutil splits it on commas to recover both.
	 */
	private String content;
	private YouAnTongApp app;
	private static final String UploadImage="http://upload.example/Service.asmx/UploadImage";//上传
	
	
	public RecordUtil(YouAnTongApp app) {
		
		Log.i("MainActivity", RecordUtil.this.toString());
		Log.i("MainActivity", "isrecording"+RecordUtil.isRecording);
		this.app=app;
		
	}
	
	//停止录音
	public void stopReco(){
		
		// Clearing the flag ends the read loop in the recording thread, which then closes,
		// measures and uploads the file. If it is cleared before that thread gets past its checks,
		// the recording is discarded with message 8.
		isRecording=false;
	}
	
	
	
	//开始录音
	
	public void startReco(String rid,String sid,String sname,final Handler handler) throws Exception{
		
		
		// Set before the thread starts, so the thread's first check sees true unless stopReco runs
		// in between.
		isRecording=true;
		final String mFileName=PATH+UUID.randomUUID().toString()+".aac";//录音文件
	
		content=mFileName;
		// A missing or unmounted card is only logged; the FileOutputStream below then fails and
		// the exception leaves startReco through its throws clause.
		String state = Environment.getExternalStorageState();// 判断SDcard是否存在并且是可用的 
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Log.i("MainActivity", "SD Card is not mounted,It is  " + state + ".");
		}
			
		File directory = new File(mFileName).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			Log.i("MainActivity", "Path to file could not be created");

		}
		// Opened on the caller's thread and handed to the worker thread, which closes it on each
		// of its three exit paths.
		FileOutputStream fos = new FileOutputStream(mFileName);
		
		new Thread(new Runnable() {
			
			@SuppressLint("NewApi") 
			@Override
			public void run() {
				Log.i("MainActivity", this.getClass().getName());
				// Three outcomes: stopped before setup (discard, message 8), stopped during
				// encoder and recorder setup (discard and delete, message 8), or recorded.
				if(isRecording){
				//aac编码处理
				Log.i("RecordActivity", "0");
				VoAACEncoder  aac = new VoAACEncoder();
				aac.Init(8000, 16000, (short) 1, (short) 1);
				
				int AudioRecMinBuf = AudioRecord.getMinBufferSize(SAMPLERATE,AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);				
				// Raises the recorder's buffer to at least the 2048 bytes taken by each read
				// below.
				if(AudioRecMinBuf<2048){
					AudioRecMinBuf=2048;
				}
				AudioRecord recorder = new AudioRecord(AudioSource.MIC, SAMPLERATE,AudioFormat.CHANNEL_IN_MONO , AudioFormat.ENCODING_PCM_16BIT,AudioRecMinBuf);
				recorder.startRecording();
				
				// 2048 bytes of 16-bit mono PCM is 1024 samples, which is 128 ms at 8000 Hz.
				byte[] tempBuffer = new byte[2048];
				// Second check catches a stopReco call made while the encoder and recorder were
				// being set up.
				if(!isRecording){
					//录音已被停止，丢弃文件
					Log.i("RecordActivity", "2");
					recorder.stop();
					recorder.release();
					aac.Uninit();
					try {
						fos.close();// 关闭写入流
					} catch (IOException e) {
						Log.w("RecordActivity", e.getMessage());
					}
					File file = new File(mFileName);
					file.delete();
					handler.sendEmptyMessage(8);
				}else{
				// Tells the caller that capture has actually begun.
				handler.sendEmptyMessage(7);
				Log.i("MainActivity", "开始录音");
				//录音过程
				while(isRecording){	
					Log.w("RecordActivity", "1");
					int bufferRead = recorder.read(tempBuffer, 0, tempBuffer.length);
					
					// The chunk is encoded before the read count is checked; encoded output is
					// written only when the read returned data.
					byte[] encoded=  aac.Enc(tempBuffer);
					
					if (bufferRead > 0) {
						try {
							fos.write(encoded);
						} catch (IOException e) {
							Log.w("RecordActivity", e.getMessage());
							
						}
						
					}
					
				}
				Log.i("MainActivity", "录音结束");
				recorder.stop();
				recorder.release();
				aac.Uninit();
				try {
					fos.close();// 关闭写入流
				} catch (IOException e) {
					Log.w("RecordActivity", e.getMessage());					 
				}
				// Duration is in whole seconds, so a clip under half a second (for example 400 ms
				// rounds to 0) counts as empty and is deleted.
				int duration = getDuration(mFileName);//获取录音文件时长
				if(duration<=0){
					handler.sendEmptyMessage(8);//空录音
					File file = new File(mFileName);//删除空文件
					file.delete();
					
				}else{
					// For example ".../abc.aac" becomes ".../abc.aac,3" for a three-second clip.
					content=content+","+duration;
					// Runs on the recording thread, so the file read and the upload request both
					// start from here.
					setContent(mFileName,rid,sid,sname,handler);
				}
				}
				
				}else{
					Log.i("RecordActivity", "3");
					try {
						fos.close();// 关闭写入流
					} catch (IOException e) {
						Log.w("RecordActivity", e.getMessage());
					}
					handler.sendEmptyMessage(8);//空录音
				}
				
			}
		}).start();
	
	}

	
	//设置发送音频参数
	private void setContent(String filename,String rid,String sid,String sname,Handler handler) {
		
		
		try {  
			File file = new File(filename);
			FileInputStream in;
			in = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			// Reads the whole file into memory in 1 KB chunks before encoding.
			while ((count = in.read(buffer)) != -1) {  				
			    baos.write(buffer, 0, count);  
			}	
			// Base64.DEFAULT inserts line breaks into the encoded text.
			String uploadBuffer = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));  
			baos.close();  
			in.close();
			Log.i(this.getClass().toString(), "文件解析完成");
			uploadByXutil(uploadBuffer,rid,sid,sname,handler);
		} catch (Exception e) {  
		     e.printStackTrace();  
		     
		}  
		
	}
	
	
	
	
	//上传文件
	private void uploadByXutil(String uploadBuffer,String rid,String sid,String sname,final Handler handler){
		
		HttpUtils httpUtils = new HttpUtils();
		final RequestParams params = new RequestParams();
		// Captured now so the message built in onSuccess uses this recording's path and duration.
		final String recorded=content;
		String[] parts=recorded.split(",");
		// Keeps the bare name: ".../abc.aac,3" gives parts[0] ".../abc.aac" and then "abc", which
		// is sent as "abc.mp3".
		String fileName =parts[0].substring(parts[0].lastIndexOf("/")+1, parts[0].lastIndexOf("."));
		
		params.addBodyParameter("ImagefileName", fileName+".mp3");
		params.addBodyParameter("byteFileStream", uploadBuffer);
		params.addBodyParameter("synnum", app.getPassword());
		httpUtils.send(HttpRequest.HttpMethod.POST,UploadImage, params,new RequestCallBack<String>(){


				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i(this.getClass().toString(), "上传成功,返回值"+responseInfo.result);
					String result = responseInfo.result;
					// The reply is expected to hold a JSON object between its first '[' and its
					// last ']'; its "imageurl" is forwarded. A reply with no '[' is ignored
					// without any message.
					if(result.indexOf("[")!=-1){
					result = result.substring(result.indexOf("[")+1, result.lastIndexOf("]"));
					try {
						JSONObject json = new JSONObject(result);
						result = json.getString("imageurl");
						Message message=new Message();
						// Message 3 carries "path,duration,url".
						message.obj=recorded+","+result;
						message.what=3;
						handler.sendMessage(message);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
					
				}
				
			    // Failure is only logged; the caller receives no message.
			    public void onFailure(HttpException error, String msg) {
			        Log.i(this.getClass().toString(), "访问失败"+msg);
			    }    
		});
	}
	
		
	//下载文件
		@SuppressLint("NewApi") public void downloadByXutil(String rString,final Handler handler){
			HttpUtils httpUtils = new HttpUtils();
			final RequestParams params = new RequestParams();
			// rString must be "url,position"; the URL is fetched with GET and the position is
			// echoed back in arg1.
			String[] parts = rString.split(",");
			final String position=parts[1];
			final String netUrl = parts[0];
			params.addBodyParameter("id", parts[0]);
			params.addBodyParameter("synnum", app.getPassword());
			httpUtils.send(HttpRequest.HttpMethod.GET,parts[0],new RequestCallBack<String>(){


					public void onSuccess(ResponseInfo<String> responseInfo) {
						String pm = responseInfo.result;
						// Drops the text up to the first two '>' and from the last '<' on, so
						// "<?xml ...?><string>QUJD</string>" leaves "QUJD".
						pm=pm.substring(pm.indexOf(">")+1);
						pm=pm.substring(pm.indexOf(">")+1);
						pm = pm.substring(0, pm.lastIndexOf("<")).trim();
						Log.i(this.getClass().toString(), "返回值"+pm);
						FileOutputStream mediaOut = null;
						
						try {
							byte[] deco = Base64.decode(pm, Base64.DEFAULT);
							// 文件路径，注意相应的权限操作
							File musicFile = new File("/sdcard/MyVoiceForder/Record/",UUID.randomUUID().toString()+".aac");
							String fileName = musicFile.getAbsolutePath();
							musicFile.getParentFile().mkdirs();
							
							// 一个输出流相应文件路径
							mediaOut = new FileOutputStream(musicFile);
							mediaOut.write(deco); // 输出
							mediaOut.flush(); // 刷新
							mediaOut.close(); // 执行完毕，关闭流
							int duration = getDuration(fileName);
							Message message=new Message();
							// Message 4 carries "path,duration,url", with arg1 the list position
							// parsed from rString.
							message.obj=fileName+","+duration+","+netUrl;
							message.arg1=new Integer(position);
							message.what=4;
							handler.sendMessage(message);
							Log.i(this.getClass().toString(), "fileName"+fileName);
							
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (mediaOut != null) {
								try {
									mediaOut.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						
					}
					
				    public void onFailure(HttpException error, String msg) {
				        Log.i(this.getClass().toString(), "访问失败"+msg);
				    }    
			});
		}
	
	
		/**
		 * 获取录音时长
		 */
		public int getDuration(String filename) {
			// prepare() runs synchronously; if it throws, the error is printed and the duration is
			// still requested.
			MediaPlayer mediaPlayer=new MediaPlayer();
			try {
				mediaPlayer.setDataSource(filename);
				mediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			int temp = mediaPlayer.getDuration();
			mediaPlayer.release();
			// Milliseconds to seconds with half-up rounding: 2499 ms gives 2 and 2500 ms gives 3.
			return Math.round(temp / 1000f);
		}
	
}
