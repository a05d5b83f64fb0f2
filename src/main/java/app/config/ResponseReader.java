/*
 * Reads the whole body of a fetched config response as one string.
 */
package app.config;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseReader {

    public final Response response;

    public ResponseReader(Response response) {
        this.response = response;
    }

    public String readBody() {
        // The body is closed in every case, so readBody works once per response. A read failure
        // returns an empty string, and bytes are decoded with the platform default charset.
        ResponseBody body = response.body;
        byte[] bytes = new byte[0];
        try {
            bytes = body.bytes();
        } catch (IOException e) {
        } finally {
            body.close();
        }
        return new String(bytes);
    }
}
