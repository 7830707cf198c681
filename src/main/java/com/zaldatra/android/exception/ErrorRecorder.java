/*
 * Sends crash reports as a JSON form post and keeps the ones that cannot be sent. Upload picks a
 * path from two facts: whether an error is held and whether the network is up. With an error it
 * posts or caches the report; without one it resends cached reports; in these cases it then ends
 * the process. Reports are cached as timestamped files in an external-storage directory, or as
 * SharedPreferences entries when writing the file fails. The resend path reads the files when
 * storage is mounted and the SharedPreferences entries otherwise.
 */
package com.zaldatra.android.exception;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.renlario.im.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorRecorder
{
  /**
   * Report to send; when null, Upload resends cached reports instead.
   */
  private Error error = null;
  /**
   * Target of every post; a null or empty value makes each post fail, so reports go to the cache.
   */
  private String uploadUrl;
  
  /**
   * 构造函数
   */
  public ErrorRecorder()
  {
    this.uploadUrl = DefaultSetting.getInstance().getDEFAULT_UPLOAD_URL();
  }
  
  /**
   * @param _error 错误对象
   */
  public ErrorRecorder(Error _error)
  {
    this.uploadUrl = DefaultSetting.getInstance().getDEFAULT_UPLOAD_URL();
    this.error = _error;
  }
  
  /**
   * @param _uploadUrl 上传路径
   */
  public ErrorRecorder(String _uploadUrl)
  {
    this.uploadUrl = _uploadUrl;
  }
  
  /**
   * @param _uploadUrl 上传路径
   * @param _error 错误对象
   */ 
  public ErrorRecorder(String _uploadUrl, Error _error)
  {
    this.uploadUrl = _uploadUrl;
    this.error = _error;
  }
  
  public void Upload(Context _context)
  {
    // Requires the application object to be MyApplication with user info set; the uid goes into
    // each new report.
    MyApplication ctx = (MyApplication)_context.getApplicationContext(); 
    String uid = ctx.getUserInfoVo().getUid();
    
    boolean connectionState = isActive(_context);
    
    // Error and network up: try one post, cache the report if it fails, and delete all cached
    // files if it succeeds.
    if(error != null && connectionState == true ){
      String errorMsg = getError(_context, uid);
      boolean responseState = false;
      try{
        responseState = postData(uploadUrl, errorMsg);
      }catch(Exception e){}
      
      if(responseState == false){
        // A report that cannot be written to a file falls back to SharedPreferences, keyed by the
        // error prefix plus the current Date text. Two reports in the same second share a key, and
        // the later one wins.
        if( saveCache(errorMsg.getBytes()) == false ){
          SharedPreferences settings = _context.getSharedPreferences(DefaultSetting.getInstance().getDEFAULT_SHAREDPREFERENCES_NAME(), Context.MODE_PRIVATE);
          settings.edit().putString(DefaultSetting.getInstance().getDEFAULT_ERROR_PREFIX() + new Date(), errorMsg).commit();
        }
      }else
        clearCache();
      
      // The process is killed whether or not the post succeeded.
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(1);
      
    }else if(error != null &&  connectionState == false){
      // Error but no network: cache the report without trying to send it.
      String errorMsg = getError(_context, uid);
      
      if( saveCache(errorMsg.getBytes()) == false ){
        SharedPreferences settings = _context.getSharedPreferences(DefaultSetting.getInstance().getDEFAULT_SHAREDPREFERENCES_NAME(), Context.MODE_PRIVATE);
        settings.edit().putString(DefaultSetting.getInstance().getDEFAULT_ERROR_PREFIX() + new Date(), errorMsg.toString()).commit();
      }
   
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(1);
      
    }else if(error == null && connectionState == true){
      // No error and network up: resend cached reports, from files when external storage is
      // mounted and from SharedPreferences otherwise. Each report is removed only after a 200
      // reply.
      boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

      if(sdCardExist){	      
	      String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/xiaodiandian/" ;
	      File filePath = new File(filepath);
	      File[] files = filePath.listFiles();
	      // 缓存目录不存在时 listFiles 返回 null
	      if(files != null){
	        for(File file : files){
	          String errorMsg = new String(FileUtil.read(file.getAbsolutePath()));
	          boolean responseState = false;
	          try{
	            responseState = postData(uploadUrl, errorMsg);
	          }catch(Exception e){}
	          
	          if(responseState == true)
	            file.delete();
	        }
	      }
	      }else{
	
		      SharedPreferences sp = _context.getSharedPreferences(DefaultSetting.getInstance().getDEFAULT_SHAREDPREFERENCES_NAME(), Context.MODE_PRIVATE);
		      Map<String,?> errors = sp.getAll();
		      // Nothing cached: return without killing the process, unlike the rest of this path.
		      if(errors.isEmpty()) {
		        return;
		      }
		      
		      for(Map.Entry<String,?> entity:errors.entrySet())
		      {
		          String errorMsg = entity.getValue().toString();
		          boolean responseState = false;
		          try{
		            responseState = postData(uploadUrl, errorMsg);
		          }catch(Exception e){}
		          
		          if(responseState == true)
		            sp.edit().remove(entity.getKey()).commit();
		      }
	      }
	      
	      // The resend path also ends the process, even when every report was sent. With no error
	      // and no network, Upload does nothing.
	      android.os.Process.killProcess(android.os.Process.myPid());
	      System.exit(1);
	      
      }
  }
  
  private boolean postData(String url, String json){
    boolean result = false;
    // No request is made for a null or empty url.
    if(url == null || url.equals(""))  return result;
    
    HttpEntityEnclosingRequestBase httpRequest = new HttpPost(url);
    List<NameValuePair> params = new ArrayList<NameValuePair>();  
    // The report travels as one form field named json, URL-encoded as UTF-8.
    params.add(new BasicNameValuePair("json",json));
    try{
      httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
      HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
      // Only HTTP 200 counts as sent; any other status or any exception gives false.
      if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
        result = true;
      else
        result = false;
    }catch(Exception e) {}
    return result;
  }
  
  
  private boolean isActive(Context _context){
    boolean active = false;
    try{
     ConnectivityManager connectivity = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE); 
     NetworkInfo activityInfo = connectivity.getActiveNetworkInfo();
     // Online only when there is an active network, it reports connected, and its state is
     // CONNECTED. Any exception, such as a missing network-state permission, reads as offline.
     if(activityInfo != null && activityInfo.isConnected()) {
        if(activityInfo.getState() == NetworkInfo.State.CONNECTED){
          active = true;
        }
     }
    }catch(Exception e){}
    return active;
  }
  
  /**
   * @param mCtx   应用程序上下文
   * @param _uid   用户编号
   */
  private String getError(Context mCtx, String _uid){
    // Builds a JSON object with uid and error keys; on a JSONException the partly filled object is
    // still returned.
    JSONObject errorObject = new JSONObject();
    try{
      errorObject.put("uid", _uid);
      errorObject.put("error", this.error.getContent()); 
    }catch(JSONException e){
      e.printStackTrace();
    }
    return errorObject.toString();
  }
  
  private String getDateTime()
  {
    // Zero-padded underscore fields from year to second, so file names sort in time order and two
    // saves in the same second get the same name.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    return sdf.format(new Date());
  }
  /**
   * 缓存错误报告
   * @param _data   错误报告
   */
  private boolean saveCache(byte[] _data){
	  boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	  boolean result=false;
	  // Returns true only when storage is mounted and both FileUtil.mkdir and FileUtil.save report
	  // true; false sends the caller to SharedPreferences.
	  if(sdCardExist){
	      String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/xiaodiandian/" ;
	      String filename=filepath+getDateTime()+".txt";
	      result = FileUtil.mkdir(filepath);
	      if(result)
	      {
		      result = FileUtil.save(_data, filename);
		    
	      }
	
	  }
	  return result;
	  
  } 
  
  /**
   * @return 获取缓存的错误报告
   */
  private List<String> getCache(){
    return null;
  }
  /**
   * 清空缓存的错误报告
   */
  private void clearCache(){
	  boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	  if(sdCardExist){
		  String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/xiaodiandian/" ;
	      File filePath = new File(filepath);
	      // Deletes every file in the cache directory, including reports left by earlier runs.
	      File[] files = filePath.listFiles();
	      if(files != null){
	        for(File file : files){
	    	  file.delete();
	        }
	      }
	  }     
  }
}
