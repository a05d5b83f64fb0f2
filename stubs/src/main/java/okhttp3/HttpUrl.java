// Stand-in for okhttp3's HttpUrl: an http(s) URL with a builder for path segments and query parameters.
package okhttp3;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

public final class HttpUrl {
    private final String url;

    private HttpUrl(String url) {
        this.url = url;
    }

    /** Parses an http or https URL; null when it is not one. */
    public static HttpUrl parse(String url) {
        try {
            final URI uri = URI.create(url);
            final String scheme = uri.getScheme();
            if (uri.getHost() == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                return null;
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
        // The text is kept as given, whereas okhttp3 normalizes it, for instance lowercasing the
        // host and giving an empty path a trailing slash.
        return new HttpUrl(url);
    }

    public Builder newBuilder() {
        final int query = url.indexOf('?');
        return new Builder(query < 0 ? url : url.substring(0, query), query < 0 ? "" : url.substring(query + 1));
    }

    @Override
    public String toString() {
        return url;
    }

    public static final class Builder {
        private final StringBuilder path;
        private final StringBuilder query;

        Builder(String base, String query) {
            this.path = new StringBuilder(base);
            this.query = new StringBuilder(query);
        }

        /** Adds the slash-separated path segments. */
        public Builder addPathSegments(String segments) {
            if (path.charAt(path.length() - 1) != '/') {
                path.append('/');
            }
            // The segments are appended unencoded, whereas okhttp3 percent-encodes each segment.
            path.append(segments);
            return this;
        }

        /** Adds an encoded query parameter; a null value adds the name alone. */
        public Builder addQueryParameter(String name, String value) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(name));
            if (value != null) {
                query.append('=').append(encode(value));
            }
            return this;
        }

        public HttpUrl build() {
            return new HttpUrl(query.length() == 0 ? path.toString() : path + "?" + query);
        }

        private static String encode(String text) {
            try {
                // URLEncoder writes a space as +, whereas okhttp3 writes it in a query as %20.
                return URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
    }
}
