// Stand-in for okhttp3's ResponseBody: the bytes a response carried.
package okhttp3;

import java.io.Closeable;
import java.io.IOException;

public final class ResponseBody implements Closeable {
    private final byte[] bytes;

    ResponseBody(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] bytes() throws IOException {
        // Returns the same array on every call, whereas okhttp3's body can be read only once.
        return bytes;
    }

    @Override
    public void close() {
    }
}
