package com.torvalia.venture.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

import com.github.kevinsawicki.http.HttpRequest;

public class MyHttpRequest {


    // 连接过期
    public static final int CONNECT_TIME_OUT = 10;
    // 读取过期
    public static final int READ_TIME_OUT = 10;


    private Context context;


    public MyHttpRequest(Context context){
        this.context = context;
    }


    public String doGet(String url) throws Exception{

        String respMsg = null;

        Log.i("http_get", url);
        

        try {
        	// Characters a URL may not hold (non-ASCII, spaces) are percent-encoded here, as Android's
        	// own HTTP stack does; '%' escapes and the URL's reserved characters stay as they are.
        	HttpRequest request = HttpRequest.get(Uri.encode(url, ":/?#[]@!$&'()*+,;=%"));
        	// The timeouts are set before code() reads the response.
        	request.readTimeout(READ_TIME_OUT * 1000);
        	request.connectTimeout(CONNECT_TIME_OUT * 1000);
            // A non-200 status returns null instead of throwing, so callers must check for null.
            // Request exceptions are logged and then rethrown.
            if (request.code() == HttpURLConnection.HTTP_OK ) {
                respMsg = request.body();
            }
        }catch (HttpRequest.HttpRequestException e){
            e.printStackTrace();
            throw e;
        }
        return respMsg;
    }


    public String doPost(String url, Map<String, String> param) throws Exception {

        String respMsg = null;
        
        try {
        	// Parameters are sent form-encoded in UTF-8.
        	HttpRequest request = HttpRequest.post(url).form(param,"UTF-8");
        	request.readTimeout(READ_TIME_OUT * 1000);
        	request.connectTimeout(CONNECT_TIME_OUT * 1000);

            if (request.code() == HttpURLConnection.HTTP_OK ) {

                respMsg = request.body();
            }
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }

        return respMsg;
    }

    
    public String doPost(String url, JSONObject param) throws Exception {

        String respMsg = null;
        
        try {
        	HttpRequest request = HttpRequest.post(url).form(param,"UTF-8");
        	request.readTimeout(READ_TIME_OUT * 1000);
        	request.connectTimeout(CONNECT_TIME_OUT * 1000);
            if (request.code() == HttpURLConnection.HTTP_OK ) {
                respMsg = request.body();
            }
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }

        return respMsg;
    }


    /**
     * The file at localPath is sent as the multipart part "image" under the name newName. Here
     * only a 200 status gives a body; anything else returns null.
     */
    public static String uploadImage(String localPath, String url,String newName) throws Exception {

        String respMsg = null;

        try {
        	HttpRequest request = HttpRequest.post(url);
        	request.part("image", newName, new File(localPath));
            if (request.code() == HttpURLConnection.HTTP_OK ) {

                respMsg = request.body();
            }
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }

        return respMsg;
    }
}
