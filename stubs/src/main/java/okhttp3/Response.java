// Stand-in for okhttp3's Response: the request, status code and body.
package okhttp3;

public final class Response {
    public final Request request;
    public final int code;
    public final ResponseBody body;

    Response(Request request, int code, ResponseBody body) {
        this.request = request;
        this.code = code;
        this.body = body;
    }
}
