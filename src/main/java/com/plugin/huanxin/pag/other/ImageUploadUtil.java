/*
 * Builds a multipart/form-data body by hand over HttpURLConnection: text fields first, then one
 * JPEG part per bitmap, then the closing boundary. It returns the answer's body as UTF-8 text.
 * Failures in connecting, writing or reading all come back as "", the same as an empty answer.
 */
package com.plugin.huanxin.pag.other;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Posts bitmaps and fields as one multipart/form-data request. Blocks: call it off the UI thread.
 */
public class ImageUploadUtil {

    private static final String LINE_END = "\r\n";

    /**
     * Each bitmap goes as a JPEG part under fileKey, each param as a field. Returns the answer's
     * body, or "" when there is none.
     */
    public static String uploadFile(List<Bitmap> bitmaps, String fileKey, String url, Map<String, String> params) {
        // A random UUID is very unlikely to appear inside a field value or the JPEG bytes, so it
        // is used as the boundary.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Each part is written as "--boundary", its headers, a blank line, the value, then
                // CRLF.
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END + LINE_END
                        + param.getValue() + LINE_END).getBytes("UTF-8"));
            }
            for (int i = 0; i < bitmaps.size(); i++) {
                // All file parts share the name fileKey and differ only by index: with fileKey
                // "img", two bitmaps go as img/0.jpg and img/1.jpg.
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\"" + i + ".jpg\"" + LINE_END
                        + "Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("UTF-8"));
                // The JPEG, at quality 90, is written straight into the request stream with no
                // copy in memory.
                bitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.write(LINE_END.getBytes("UTF-8"));
            }
            // The trailing "--" after the boundary closes the body; without it the server sees an
            // unfinished form.
            out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();
            // A 4xx or 5xx answer is still read, from the error stream, so the caller gets the
            // server's error body. That stream may be null, which returns "".
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
