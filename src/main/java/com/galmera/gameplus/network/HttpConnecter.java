/*
 * Sends the SDK's HTTP requests and returns response bodies as text: GET through the shared OkHttp
 * client, string and multipart POST through HttpURLConnection, form and single-file POST through
 * Apache HttpClient, and file download to disk. Every request carries app, token, version, area
 * and channel headers read from Config and ManifestUtil. The OkHttp methods build these headers
 * inline, and the other paths share the two setHeader overloads. Proxy setup through
 * CheckNetWork.setAgent runs before any body is written, and a failure there is only printed.
 * String-returning methods give null for a status they treat as failure, while I/O errors
 * propagate to the caller.
 */
package com.galmera.gameplus.network;

import com.galmera.gameplus.GamePlus;
import com.galmera.gameplus.api.impl.network.OkHttpClientInstance;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.log.LogDebugger;
import com.galmera.gameplus.utils.CheckNetWork;
import com.galmera.gameplus.utils.ManifestUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 完成收发Http对象
 *  get post download
 * 
 */
public class HttpConnecter {

    /**
     * Connect timeout in milliseconds (10000 ms = 10 s), applied only to the HttpURLConnection
     * paths; their read timeout is fixed separately at 5 * 1000 = 5 s.
     */
    public static final int httpTimeout = 10000;

    /**
     * Builds a request with the full header set and runs it synchronously on the client from
     * OkHttpClientInstance. It returns the body text only when isSuccessful (status 200-299); any
     * other status yields null. X-APPLICATION-CHANNEL here comes from
     * GamePlus.getCPSChildChannelCode, not from ManifestUtil.getApplicationChannel as in
     * setHeader.
     */
    public static String get(String url) throws ClientProtocolException, IOException {

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder = requestBuilder.url(url);

        requestBuilder = requestBuilder.addHeader("X-APP-ID", Config.APP_ID);
        requestBuilder = requestBuilder.addHeader("X-Channel", ManifestUtil.getApplicationSuperChannel());
        requestBuilder = requestBuilder.addHeader("X-APPLICATION-CHANNEL", GamePlus.getCPSChildChannelCode());
        requestBuilder = requestBuilder.addHeader("X-TOKEN", Config.TOKEN);
        requestBuilder = requestBuilder.addHeader("X-APP-VERSION", Config.APP_VERSION);
        requestBuilder = requestBuilder.addHeader("X-SDK-VERSION", Config.SDK_VERSION);
        requestBuilder = requestBuilder.addHeader("X-CHANNEL-INFO", Config.CHANNEL_SDK_VERSION);
        requestBuilder = requestBuilder.addHeader("X-HTTP-ENGINE", Config.GAME_ENGINE);
        requestBuilder = requestBuilder.addHeader("X-AREA", Config.AREA_ID);
        // Config.GROUP_ID must be non-null because length() is called on it; an empty id just
        // omits the header. The header is named X_GROUPID here, while setHeader sends X-GROUPID.
        if (Config.GROUP_ID.length() > 0) {
            requestBuilder = requestBuilder.addHeader("X_GROUPID", Config.GROUP_ID);
        }

        Request request = requestBuilder.build();
        Call call = OkHttpClientInstance.getInstance().newCall(request);
        // execute() blocks the calling thread until the response headers arrive, and it throws
        // IOException on network failure instead of returning null.
        Response response = call.execute();

        if (response != null && response.isSuccessful()) {


            // string() reads the whole body into memory and closes the response, so this path
            // needs no explicit close.
            return response.body().string();
        } else {
            if (response != null) {
                // Closing a non-successful response releases its connection back to the shared
                // client's pool.
                response.close();
            }
            return null;
        }

    }

    /**
     * Same flow as get, but without the X-Channel and X-APPLICATION-CHANNEL headers; the success
     * rule and null result are identical.
     */
    public static String getNoHead(String url) throws ClientProtocolException, IOException {

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder = requestBuilder.url(url);

        requestBuilder = requestBuilder.addHeader("X-APP-ID", Config.APP_ID);
        requestBuilder = requestBuilder.addHeader("X-TOKEN", Config.TOKEN);
        requestBuilder = requestBuilder.addHeader("X-APP-VERSION", Config.APP_VERSION);
        requestBuilder = requestBuilder.addHeader("X-SDK-VERSION", Config.SDK_VERSION);
        requestBuilder = requestBuilder.addHeader("X-CHANNEL-INFO", Config.CHANNEL_SDK_VERSION);
        requestBuilder = requestBuilder.addHeader("X-HTTP-ENGINE", Config.GAME_ENGINE);
        requestBuilder = requestBuilder.addHeader("X-AREA", Config.AREA_ID);
        if (Config.GROUP_ID.length() > 0) {
            requestBuilder = requestBuilder.addHeader("X_GROUPID", Config.GROUP_ID);
        }

        Request request = requestBuilder.build();
        Call call = OkHttpClientInstance.getInstance().newCall(request);
        Response response = call.execute();

        if (response != null && response.isSuccessful()) {
            return response.body().string();
        }
        if (response != null) {
            response.close();
        }
        return null;
    }



    /**
     * Posts postStr as the raw body with its signature in X-Signature. It returns the body for
     * status 200-399 and null otherwise, without reading the error stream.
     */
    public static String post(String urlStr, String postStr, String sign) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(httpTimeout);
        conn.setReadTimeout(5 * 1000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charsert", "UTF-8");

        try {
            // All request properties, the proxy included, must be set before getOutputStream opens
            // the connection. If setAgent throws, the request goes ahead without a proxy.
            CheckNetWork.setAgent(conn, null, url);// 设置代理
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        setHeader(conn);
        // The signature goes in after setHeader, so it is the last header added before the
        // connection opens.
        conn.setRequestProperty("X-Signature", sign);

        // Opening the output stream connects and commits the headers; setting a request property
        // after this line throws IllegalStateException.
        BufferedOutputStream outputStream = new BufferedOutputStream(conn.getOutputStream());
        LogDebugger.println("HTTP postStr:" + postStr);
        LogDebugger.println("HTTP signStr " + sign);
        // getBytes() with no argument encodes using the platform default charset, not the
        // "Charsert" value set above.
        outputStream.write(postStr.getBytes());
        outputStream.flush();
        outputStream.close();

        int resultcode = conn.getResponseCode();
        LogDebugger.println("HTTP responseCode:" + resultcode);
        // Any status from 200 through 399 counts as success, so a 3xx that is not followed still
        // returns its body text.
        if (resultcode >= 200 && resultcode < 400) {
            InputStream instream = null;
            try {
                instream = conn.getInputStream();
                InputStreamReader reader = new InputStreamReader(instream, "UTF-8");
                StringBuilder sb = new StringBuilder();
                int ch;
                // Reads one decoded UTF-8 char at a time until -1, so the returned string keeps
                // the body's line breaks.
                while ((ch = reader.read()) != -1) {
                    sb.append((char) ch);
                }
                LogDebugger.println("HTTP POST:" + urlStr);
                LogDebugger.println("Response string:" + sb.toString());
                return sb.toString();
            } finally {
                if (instream != null) {
                    instream.close();
                }
            }
        }
        return null;
    }

    /**
     * Each call creates its own DefaultHttpClient and sends nameValuePairs as a UTF-8 form body,
     * for example a=1&b=x%20y. It shuts the client's connection manager down on both the success
     * path and the null path.
     */
    public static String post(String url, List<NameValuePair> nameValuePairs) throws ClientProtocolException, IOException {
        HttpClient httpClient = new DefaultHttpClient();
        HttpEntity httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
        HttpPost httpPost = new HttpPost(url);
        setHeader(httpPost);
        httpPost.setEntity(httpEntity);
        try {
            // The Apache overload of setAgent receives the client, not a connection, so the proxy
            // is set on the client before execute.
            CheckNetWork.setAgent(null, httpClient, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        HttpResponse httpResponse = httpClient.execute(httpPost);
        int resultcode = httpResponse.getStatusLine().getStatusCode();
        if (resultcode >= 200 && resultcode < 400) {
            StringBuilder respondText = new StringBuilder();
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
            String responseLine = null;
            // readLine strips line terminators, so a body "a\nb" comes back as "ab".
            while ((responseLine = responseReader.readLine()) != null) {
                respondText.append(responseLine);
            }
            responseReader.close();
            httpClient.getConnectionManager().shutdown();
            LogDebugger.println("HTTP POST:" + url);
            LogDebugger.println("Response:" + respondText.toString());
            return respondText.toString();
        }
        httpClient.getConnectionManager().shutdown();
        return null;
    }

    /**
     * 上传图片 文本混合
     *
     * @param urlstr
     * @param nameValuePairs
     * @param filelist
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static String post(String urlstr, List<NameValuePair> nameValuePairs, List<File> filelist) throws ClientProtocolException, IOException {
        // Writes a multipart/form-data body by hand: every text field as its own part, then one
        // part per file, then the closing delimiter, all separated by the boundary below.
        final String TWOHYPHENS = "--";
        final String LINEND = "\r\n";
        // A random UUID is used as the boundary, so a delimiter line reads "--" + uuid + CRLF and
        // the terminator reads "--" + uuid + "--" + CRLF.
        String BOUNDARY = UUID.randomUUID().toString();

        URL url = new URL(urlstr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(httpTimeout);
        conn.setReadTimeout(5 * 1000);
        conn.setDoInput(true);//设置允许输入
        conn.setDoOutput(true);//设置允许输出
        conn.setUseCaches(false);//不使用缓存
        conn.setRequestMethod("POST");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", "UTF-8");
        // The boundary declared here must match the bytes written below byte for byte, or the
        // server cannot split the parts.
        conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);


        try {
            CheckNetWork.setAgent(conn, null, url);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        setHeader(conn);

        StringBuilder postStr = new StringBuilder();

        //文本
        if (nameValuePairs != null) {
            // Each pair becomes a part with disposition, text/plain and 8bit headers, a blank
            // line, then the raw value and CRLF. A value is written as is, so it must not contain
            // the delimiter line.
            for (NameValuePair nameValuePair : nameValuePairs) {
                postStr.append(TWOHYPHENS).append(BOUNDARY).append(LINEND)
                        .append("Content-Disposition: form-data; name=\"" + nameValuePair.getName() + "\"" + LINEND)
                        .append("Content-Type: text/plain; charset=UTF-8" + LINEND)
                        .append("Content-Transfer-Encoding: 8bit" + LINEND)
                        .append(LINEND)
                        .append(nameValuePair.getValue())
                        .append(LINEND);
            }
        }
        // Like the string post, opening this stream commits the headers, so setHeader and the
        // Content-Type must already be set.
        DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
        //写入文本字段内容
        outputStream.write(postStr.toString().getBytes());

        //文件
        int count = 0;
        // The field names number the files in list order: the first file is sent as file0, the
        // second as file1, and so on. Each part's filename comes from f.getName().
        if (filelist != null) {
            for (File f : filelist) {
                //文件头部
                String fileContent = "Content-Disposition: form-data; name=\"file" + (count++) + "\"; filename=\"" + f.getName() + "\"" + LINEND;
                StringBuilder sb = new StringBuilder();
                sb.append(TWOHYPHENS).append(BOUNDARY).append(LINEND)
                        .append(fileContent)
                        .append("Content-Type: application/octet-stream; charset=" + "UTF-8" + LINEND)
                        .append(LINEND);
                outputStream.write(sb.toString().getBytes());

                //文件数据
                InputStream is = new FileInputStream(f);
                try {
                    // Copies the file in 1024-byte chunks; only the len bytes read are written, so
                    // the last partial chunk adds no padding.
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                } finally {
                    is.close();
                }
                // The CRLF ends the file part so the next delimiter starts on its own line.
                outputStream.write(LINEND.getBytes());
            }
        }

        // The trailing "--" after the boundary marks the end of the multipart body; without it the
        // server sees a truncated request.
        byte[] endData = (TWOHYPHENS + BOUNDARY + TWOHYPHENS + LINEND).getBytes();
        //请求结束标志
        outputStream.write(endData);
        // The stream is flushed, not closed; getResponseCode then finishes the request and waits
        // for the status.
        outputStream.flush();

        int resultcode = conn.getResponseCode();
        // Uses the same 200-399 success range as the string post and reads the body char by char
        // as UTF-8.
        if (resultcode >= 200 && resultcode < 400) {
            InputStreamReader instream = new InputStreamReader(conn.getInputStream(), "UTF-8");
            StringBuilder sb = new StringBuilder();
            int ch;
            while ((ch = instream.read()) != -1) {
                sb.append((char) ch);
            }
            instream.close();
            LogDebugger.println("HTTP POST:" + url.toString());
            LogDebugger.println("Response:" + sb.toString());
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Sends filelist.get(0) as the whole raw request body with type binary/octet-stream. filelist
     * must hold at least one file, or get(0) throws before any request is made.
     */
    public static String post_bak(String urlStr, List<NameValuePair> nameValuePairs, List<File> filelist) throws ClientProtocolException, IOException {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            CheckNetWork.setAgent(null, httpClient, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        FileEntity fe = new FileEntity(filelist.get(0), "binary/octet-stream");

        HttpPost httpPost = new HttpPost(urlStr);
        setHeader(httpPost);
        httpPost.setEntity(fe);

        HttpResponse httpResponse = httpClient.execute(httpPost);
        int resultcode = httpResponse.getStatusLine().getStatusCode();
        // Statuses 200-399 return the body joined line by line, and the client is shut down on
        // both branches.
        if (resultcode >= 200 && resultcode < 400) {
            StringBuilder respondText = new StringBuilder();
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
            String responseLine = null;
            while ((responseLine = responseReader.readLine()) != null) {
                respondText.append(responseLine);
            }
            responseReader.close();
            httpClient.getConnectionManager().shutdown();
            LogDebugger.println("HTTP POST:" + urlStr);
            LogDebugger.println("Response:" + respondText.toString());
            return respondText.toString();
        } else {
            httpClient.getConnectionManager().shutdown();
            return null;
        }

    }

    /**
     * 下载文件
     *
     * @param file 目标文件
     * @param url  下载地址
     * @return boolean 是否下载成功
     * @throws Exception
     */
    public static boolean download(File file, String url) throws Exception {
        // An existing directory at the target path fails at once with false, before any network
        // call.
        if (file.exists() && file.isDirectory()) {
            return false;
        }

        // getParentFile() returns null for a path with no parent, so file must have a parent
        // directory; mkdirs creates any missing ones.
        file.getParentFile().mkdirs();
        // The body is written to a sibling temp file, e.g. /data/a.zip is written as
        // /data/a.zip.tmp, and renamed only after the copy loop ends.
        File temp = new File(file.getAbsolutePath() + ".tmp");

        BufferedOutputStream out = null;
        InputStream is = null;

        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            setHeader(httpGet);
            HttpResponse httpResponse = httpClient.execute(httpGet);

            int resultcode = httpResponse.getStatusLine().getStatusCode();
            // Only 200 is accepted here, unlike the 200-399 range in the post methods; a 206 or a
            // redirect status returns false.
            if (resultcode != HttpStatus.SC_OK) {
                return false;
            }

            HttpEntity httpEntity = httpResponse.getEntity();
            temp.createNewFile();
            is = httpEntity.getContent();
            out = new BufferedOutputStream(new FileOutputStream(temp));
            // Copies the body in 4096-byte chunks, writing only the count that read returns each
            // time.
            byte[] b = new byte[4096];
            int read = is.read(b);
            while (read != -1) {
                out.write(b, 0, read);
                read = is.read(b);
            }

            temp.renameTo(file);
            return true;
        } catch (Exception e) {
            // Exceptions are rethrown unchanged; the finally block still closes both streams and
            // shuts the client down on every path.
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            if (is != null) {
                is.close();
            }
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * Sets each header with setHeader, which replaces any earlier value of the same name, then
     * logs every header as name=value lines. This set includes X-PROMOTERID but not
     * X-CHANNEL-INFO.
     */
    private static void setHeader(HttpRequestBase httpRequest) {
        httpRequest.setHeader("X-APP-ID", Config.APP_ID);
        httpRequest.setHeader("X-Channel", ManifestUtil.getApplicationSuperChannel());
        httpRequest.setHeader("X-APPLICATION-CHANNEL", ManifestUtil.getApplicationChannel());
        httpRequest.setHeader("X-TOKEN", Config.TOKEN);
        httpRequest.setHeader("X-APP-VERSION", Config.APP_VERSION);
        httpRequest.setHeader("X-SDK-VERSION", Config.SDK_VERSION);
        httpRequest.setHeader("X-HTTP-ENGINE", Config.GAME_ENGINE);
        httpRequest.setHeader("X-PROMOTERID", Config.PROMOTERID);
        httpRequest.setHeader("X-AREA", Config.AREA_ID);
        if (Config.GROUP_ID.length() > 0) {
            httpRequest.setHeader("X-GROUPID", Config.GROUP_ID);
        }
        // Logs every header on the request at this point, including the token value.
        Header[] headers = httpRequest.getAllHeaders();
        if (headers != null) {
            StringBuilder headerBuilder = new StringBuilder();
            for (Header header : headers) {
                headerBuilder.append(header.getName());
                headerBuilder.append("=");
                headerBuilder.append(header.getValue());
                headerBuilder.append("\n");
            }
            LogDebugger.println(headerBuilder.toString());
        }
    }

    /**
     * Gives HttpURLConnection requests the same header set, with X-CHANNEL-INFO added. It must run
     * before the connection opens, because getRequestProperties throws IllegalStateException once
     * connected.
     */
    private static void setHeader(HttpURLConnection httpRequest) {
        httpRequest.setRequestProperty("X-APP-ID", Config.APP_ID);
        httpRequest.setRequestProperty("X-Channel", ManifestUtil.getApplicationSuperChannel());
        httpRequest.setRequestProperty("X-APPLICATION-CHANNEL", ManifestUtil.getApplicationChannel());
        httpRequest.setRequestProperty("X-TOKEN", Config.TOKEN);
        httpRequest.setRequestProperty("X-APP-VERSION", Config.APP_VERSION);
        httpRequest.setRequestProperty("X-SDK-VERSION", Config.SDK_VERSION);
        httpRequest.setRequestProperty("X-CHANNEL-INFO", Config.CHANNEL_SDK_VERSION);
        httpRequest.setRequestProperty("X-HTTP-ENGINE", Config.GAME_ENGINE);
        httpRequest.setRequestProperty("X-AREA", Config.AREA_ID);
        httpRequest.setRequestProperty("X-PROMOTERID", Config.PROMOTERID);


        if (Config.GROUP_ID.length() > 0) {
            httpRequest.setRequestProperty("X-GROUPID", Config.GROUP_ID);
        }

        // Logs all request properties as the map's toString, including X-TOKEN.
        Map<String, List<String>> map = httpRequest.getRequestProperties();
        if (map != null) {
            LogDebugger.println(map.toString());
        }

    }

}
