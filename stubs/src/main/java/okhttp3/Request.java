// Stand-in for okhttp3's Request: URL, method, headers and body of one HTTP request.
package okhttp3;

import java.util.ArrayList;
import java.util.List;

public final class Request {
    public final HttpUrl url;
    public final String method;
    public final List<String[]> headers;
    public final byte[] body;

    Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public static final class Builder {
        HttpUrl url;
        String method = "GET";
        final List<String[]> headers = new ArrayList<>();
        byte[] body;

        public Builder url(HttpUrl url) {
            this.url = url;
            return this;
        }

        /** Adds a header. */
        public Builder addHeader(String name, String value) {
            headers.add(new String[] {name, value});
            return this;
        }

        public Builder method(String method, byte[] body) {
            // Any method and body are accepted together, whereas okhttp3 rejects a body for GET or
            // HEAD and requires one for POST, PUT and PATCH.
            this.method = method;
            this.body = body;
            return this;
        }

        public Request build() {
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
