/*
 * Uploads one file to a URL on a background thread as a multipart/form-data POST and tracks the
 * outcome on one UploadInfo entry. post writes the form fields from bulidFormText, then the file
 * part, then the closing boundary. It moves the entry at position and its database record through
 * upload states: 3 before the file bytes are sent, 2 on HTTP 200, and 1 on any other code or
 * exception. Each state change posts UPLOAD to mHandler, which refreshes the adapter on the thread
 * that built the object, so the list view picks up the info_list change.
 */
package com.video.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.SimpleAdapter;

import com.video.android.db.DBManager;
import com.video.android.entity.UploadInfo;
import com.renlario.im.service.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class PostFile {
	
	private static final String BOUNDARY = "****************fD4fH3gL0hK7aI6"; // 数据分隔线
    private static final String MUTIPART_FORMDATA = "multipart/form-data";
    private static final String CONTENTTYPE = "application/octet-stream";
    private static final String CHARSET = "utf-8";
    private static final String PREFIX = "--" , LINEND = "\r\n";
    private int progress;
    private static final int UPLOAD = 1;//上传
    private SimpleAdapter sAdapter;
    private ArrayList<UploadInfo> info_list;
    private int position;
    private Context context;
    /**
     * position indexes info_list and is read on the upload thread at every state change, so the
     * list must still hold an entry at that index for the whole upload.
     */
    public PostFile(SimpleAdapter sAdapter, ArrayList<UploadInfo> info_list, int position, Context context){
		
		this.sAdapter = sAdapter;
		this.info_list = info_list;
		this.position = position;
		this.context = context;
		
	}
    
    public void post(final String actionUrl, final Map<String, String> params, final FileInfo fileInfo,final int type){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
		            URL url = new URL(actionUrl);
		            // 创建连接
		            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		            conn.setDoOutput(true);// 打开输出流，往服务器写数据
		            conn.setDoInput(true);//  打开输入流，以便从服务器获取响应
		            conn.setUseCaches(false);// 不允许使用缓存
		            conn.setRequestMethod("POST");//以Post方式发送请求
		            conn.setChunkedStreamingMode(0); // sent as it is read, not held in memory whole
		            conn.setRequestProperty("connection", "Keep-Alive"); //一直保持通信管道
		            conn.setRequestProperty("Charset", CHARSET); // 设置编码
		            conn.setRequestProperty("Content-Type",MUTIPART_FORMDATA + ";boundary=" + BOUNDARY);  //  Content-Type: multipart/form-data;boundary=......
		            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		            // Form fields go first, each framed by its own boundary line, so the file part
		            // is always the last part of the body.
		            dos.write(bulidFormText(params).getBytes());// 发送表单字段数据
		            StringBuffer sb = new StringBuffer("");
		            sb.append(PREFIX).append(BOUNDARY).append(LINEND);
		            // The filename sent is the full absolute local path, not only its last
		            // segment; the blank line appended after the Content-Type line ends the part
		            // headers.
		            sb.append("Content-Disposition: form-data; name=\"androidUpload\"; filename=\""+ fileInfo.getFile().getAbsolutePath() +"\"" + LINEND);// name参数对应后台接收参数“androidUpload”
		            sb.append("Content-Type: "+ CONTENTTYPE +";" + LINEND);
		            sb.append(LINEND);
		            dos.write(sb.toString().getBytes());
		            InputStream is = new FileInputStream(fileInfo.getFile());
		            int total =fileInfo.getLength();
		            int msg = 0;
		            byte[] buffer = new byte[512];
		            // State 3 is set in the list and stored in the database before any file byte
		            // is written, so it shows even when the copy later fails and the catch sets 1.
		            info_list.get(position).setUpLoad(3);
		            mHandler.sendEmptyMessage(UPLOAD);
		            int len = 0;
		            int dataId = info_list.get(position).getDataId();
		            DBManager dbManager = new DBManager(context);
		            dbManager.updateUserRecord(dataId,type,3);
		            // Copies in 512-byte reads until read returns -1; an empty file still sends
		            // the part headers and the closing boundary.
		            while ((len = is.read(buffer)) != -1) {
		                 msg += len;
		            	dos.write(buffer, 0, len);
		            }
		            is.close();
		            // CRLF ends the file content, then --BOUNDARY-- closes the body; the trailing
		            // -- marks the last boundary as the multipart standard requires.
		            dos.write(LINEND.getBytes());
		            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		            dos.write(end_data);
		            dos.flush();
		   
		            // getResponseCode waits for the server after the whole body is flushed; only
		            // 200 counts as success, so a 201 or 204 also ends in state 1.
		            int code = conn.getResponseCode();
		            info_list.get(position).setUpLoad(code == HttpURLConnection.HTTP_OK ? 2 : 1);
		            mHandler.sendEmptyMessage(UPLOAD);
		            if (code !=HttpURLConnection.HTTP_OK) {
		            	conn.disconnect();
		            	Logger.v("xdyLog.KG", "code != 200");
		            	dbManager.updateUserRecord(dataId,type,1);
		                return ;
		            }
		            StringBuffer sb1 = new StringBuffer();
		            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		            String s = "";  
		            while ((s = br.readLine()) != null) {
		            	sb1.append(s);
		            }
		          
		            // Always true here, since every other code returned above; it repeats state 2
		            // and stores 2 in the database.
		            if (code == HttpURLConnection.HTTP_OK) {
		            	Logger.v("xdyLog.KG", "上传完成");
		            	info_list.get(position).setUpLoad(2);
		            	mHandler.sendEmptyMessage(UPLOAD);
		            	dbManager.updateUserRecord(dataId,type,2);
		            	return ;
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		            info_list.get(position).setUpLoad(1);
	            	mHandler.sendEmptyMessage(UPLOAD);
	            	int dataId = info_list.get(position).getDataId();
	            	DBManager dbManager = new DBManager(context);
	            	dbManager.updateUserRecord(dataId,type,1);
		            return ;
		        }
			}
		}).start();
    	
    }
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs PostFile; that thread must have a Looper, and notifyDataSetChanged runs there,
     * not on the upload thread.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD:
				sAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
    	
    /**
     * Builds one part per entry: for {uid=7} it yields --BOUNDARY, CRLF, Content-Disposition:
     * form-data; name="uid", CRLF, a blank CRLF, 7, CRLF. A null or empty map gives "", so the
     * body starts with the file part. Keys and values are written unescaped.
     */
    private String bulidFormText(Map<String, String> param){
    	if (param == null || param.isEmpty()) {
    		return "";
		}
    	StringBuffer sb = new StringBuffer("");
    	for (Map.Entry<String, String> map : param.entrySet()) {
			sb.append(PREFIX).append(BOUNDARY).append(LINEND);
			sb.append("Content-Disposition: form-data; name=\""+ map.getKey() +"\""+LINEND);
			sb.append(LINEND);
			sb.append(map.getValue());
			sb.append(LINEND);
		}
    	return sb.toString();
    }
    
}
