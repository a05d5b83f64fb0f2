// Stand-in for okhttp3's OkHttpClient: holds the connect and read timeouts and makes calls.
package okhttp3;

public class OkHttpClient {
    public final int connectTimeout;
    public final int readTimeout;

    public OkHttpClient() {
        this(new Builder());
    }

    public OkHttpClient(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }

    public RealCall newCall(Request request) {
        return new RealCall(this, request);
    }

    public static final class Builder {
        /** Connect, read and write timeouts in milliseconds; the write timeout is not applied. */
        public int connectTimeout = 10_000;
        public int readTimeout = 10_000;
        public int writeTimeout = 10_000;

        public Builder() {
        }

        public Builder(OkHttpClient client) {
            connectTimeout = client.connectTimeout;
            readTimeout = client.readTimeout;
        }
    }
}
