/*
 * Sends a DataPackage as a form-encoded HTTP POST and returns it with the reply text filled in, or
 * null on failure. The target URL is the app's internet_ip string resource followed by the
 * package's request address. processPackage drives every step. disconnect clears handles left from
 * an earlier call, and creatURL rebuilds the shared url buffer. The connection is then opened,
 * written and checked for status 200, and the body is read through a short-lived TempDataCache.
 * The single instance comes from the holder class, and its connection, streams, url and connected
 * flag are plain shared fields in unsynchronized methods.
 */
package com.video.android.network;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.video.android.data.DataPackage;
import com.video.android.data.RegisterPackage;
import com.renlario.im.R;
import com.renlario.im.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Network {
    private HttpURLConnection connection;
    private OutputStream outputStream;
    private InputStream inputStream;
    private StringBuffer url = new StringBuffer();
    /**
     * Set true only after the input stream is open, and reset by disconnect and after a completed
     * read, so each processPackage call normally opens a fresh connection.
     */
    private boolean connected = false;
    private int responseCode;

    private Network() {
    }

    /**
     * The instance is created once, when the JVM first initializes NetworkInstance on this call.
     */
    public static Network getInstance() {
        return NetworkInstance.instance;
    }

    public DataPackage processPackage(DataPackage pack) {
        try {
            if (!connected) {
                // Clears any streams or connection left by an earlier failed call before the url
                // buffer is rebuilt.
                disconnect();
                creatURL(pack);
                try {
                    URL urlpath = new URL(url.toString());
                    connection = (HttpURLConnection) urlpath.openConnection();
                    connection.setConnectTimeout(3000);
                    if (connection == null) {
                        throw new IOException();
                    }
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.connect();
                    byte[] requestData = pack.getRequestData();
                    // The body is written and closed before getResponseCode, which is the call
                    // that completes the request and waits for the status.
                    outputStream = connection.getOutputStream();
                    outputStream.write(requestData);
                    outputStream.flush();
                    outputStream.close();

                    responseCode = connection.getResponseCode();
                    // Any status other than 200 is treated as failure, which leads to the toast
                    // branch.
                    if (HttpURLConnection.HTTP_OK != responseCode) {
                        throw new IOException();
                    }
                    String header = connection.getHeaderField("Content-Type");
                    if (header != null) {
                        // A Content-Type containing wml (case-insensitive) sends the same package
                        // again by recursion. connected is still false, so the inner call opens a
                        // new connection, and its result, possibly null, is returned directly.
                        if (header.toLowerCase().indexOf("wml") != -1) {
                            pack = processPackage(pack);
                            return pack;
                        }
                    }
                    inputStream = connection.getInputStream();
                    if (inputStream == null) {
                        throw new IOException();
                    }
                    connection.setReadTimeout(3000);
                    connected = true;
                } catch (Exception e) {
                    // Toasts must be shown on the main thread, so the message is posted to a
                    // Handler on the main Looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(
                                    MyApplication.getContext(),
                                    " 连接失败,请稍候再试!", 5000).show();
                        }
                    });

                    disconnect();
                }
            }
            if (connected) {
                try {
                    // The cache holds the decoded text only for this read and is cleared on both
                    // success and failure.
                    tempDataCache = new TempDataCache();
                    StringBuffer sb = new StringBuffer();
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // Each read takes at most 200 bytes into the 1024-byte buffer. At -1 (end
                        // of stream), every double quote is removed from the gathered text, so
                        // {"a":1} becomes {a:1}.
                        int len = inputStream.read(buffer, 0, 200);
                        if (-1 == len) {
                            String responseData = sb.toString().replaceAll("\"",
                                    "");
                            tempDataCache.responseData = responseData;
                            break;
                        }
                        String chunk = new String(buffer, 0, len, "UTF-8");
                        sb.append(chunk);
                    }
                    // The text is copied into the package only when it is a RegisterPackage; other
                    // package types come back without response data.
                    tempDataCache.setDataToPack(pack);
                    connected = false;
                    tempDataCache = null;
                    return pack;
                } catch (Exception e) {
                    tempDataCache = null;
                    disconnect();
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            disconnect();
        }
        try {
            // Reached only on failure, and it delays the null result by 200 ms.
            Thread.sleep(200);
        } catch (Exception e) {
        }
        pack = null;
        return pack;

    }

    /**
     * Close errors are ignored, and the finally block still nulls every handle, so the next call
     * starts from empty fields.
     */
    private void disconnect() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {

        } finally {
            outputStream = null;
            inputStream = null;
            connection = null;
        }
        connected = false;
    }

    private void creatURL(DataPackage pack) {
        // Empties the shared buffer, then appends the resource and the request address with no
        // separator, so any slash between them must come from one of the two strings.
        url.delete(0, url.length());
        StringBuffer urlBuilder = new StringBuffer();
        urlBuilder.append(MyApplication.getContext().getString(
                R.string.internet_ip));
        urlBuilder.append(pack.getReqAddress());
        url.append(urlBuilder);
    }

    TempDataCache tempDataCache = null;

    private class TempDataCache {
        String responseData = null;

        void setDataToPack(DataPackage pack) {
            if (pack instanceof RegisterPackage) {
                RegisterPackage registerPackage = (RegisterPackage) pack;
                registerPackage.setResponseData(responseData);
            }
        }
    }

    /**
     * Holder idiom: the instance is created when this class is first used, which happens on the
     * first getInstance call.
     */
    private static class NetworkInstance {
        private static final Network instance = new Network();
    }
}
