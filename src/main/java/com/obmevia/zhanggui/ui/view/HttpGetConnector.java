/*
 * Sends an HTTP GET to the URL built from an ImageRequest and returns the body as a stream,
 * unwrapped when it starts with the gzip header. getGetResponse makes up to REPEATS attempts on
 * the shared connection field and stops at the first 200 response.
 */
package com.obmevia.zhanggui.ui.view;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpGetConnector {
    private final int REPEATS = 3;
    private final int CONNECT_TIMEOUT = 5000;
    private final int READ_TIMEOUT = 10000;

    private String urlStr;

    private URL url;
    private boolean isCached = false;
    private int pro = 0;


    private HttpGetConnector() {

    }

    /**
     * A malformed URL is swallowed and leaves url null; each attempt then throws
     * NullPointerException, counted as a retry, so getGetResponse returns null.
     */
    public HttpGetConnector(final ImageRequest request, final boolean is_cached) {
        try {
            urlStr = request.executeToREST();
            url = new URL(urlStr);
            isCached = is_cached;
        } catch (MalformedURLException e) {
        }
    }

    private HttpURLConnection connection = null;
    /**
     * One day in seconds, sent as the max-stale limit when cached data is allowed.
     */
    private final int MAX_STALE = 60 * 60 * 24;

    public InputStream getGetResponse() {
        InputStream inputStream = null;
        int n = 0;
        // An IOException retries at once; a RuntimeException (non-200 status or null stream) waits
        // 100ms first; success sets n to REPEATS to leave the loop.
        while (n < REPEATS) {
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                // 在网络请求时使用服务器返回的数据是否使用压缩
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                if (!isCached) {
                    // 不使用从缓存里获取数据
                    connection.addRequestProperty("Cache-Control", "no-cache");
                } else {
                    // 从缓存里获取数据
                    connection.addRequestProperty("Cache-Control", "max-stale=" + MAX_STALE);
                }
                int responseCode = connection.getResponseCode();
                // 如果状态不为OK则重试
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    throw new RuntimeException();
                }
                inputStream = connection.getInputStream();
                final BufferedInputStream bis = new BufferedInputStream(inputStream);

                // Marking and resetting lets the two header bytes be peeked without consuming
                // them, so the gzip reader or caller still gets the whole body.
                bis.mark(2);
                // 取前两个字节
                final byte[] header = new byte[2];
                final int result = bis.read(header);
                // reset输入流到开始位置
                bis.reset();
                // 判断是否是GZIP格式
                final int headerData = this.getShort(header);
                // Gzip 流 的前两个字节是 0x1f8b
                if (result != -1 && headerData == 0x1f8b) {
                    inputStream = new GZIPInputStream(bis);
                } else {
                    inputStream = bis;
                }
                if (null == inputStream) {
                    throw new RuntimeException();
                }
                n = REPEATS;
            } catch (IOException e) {
                n++;
                continue;
            } catch (RuntimeException e) {
                n++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    // Thrown inside a catch block, this escapes the method instead of reaching the
                    // sibling catch clauses.
                    throw new RuntimeException();
                }
                continue;
            } catch (Exception e) {
                throw new RuntimeException();
            }
        }
        return inputStream;
    }

    /**
     * Combines two bytes big-endian; the mask stops sign extension of the second byte, so
     * 0x1f,0x8b gives 0x1f00|0x8b = 0x1f8b, not a negative value.
     */
    private int getShort(byte data[]) {
        return (data[0] << 8) | (data[1] & 0xff);
    }

}
