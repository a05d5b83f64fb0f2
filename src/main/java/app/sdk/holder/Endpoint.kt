/*
 * It is a data class, so endpoints with equal host and port are equal.
 */
package app.sdk.holder

/** A speed-test server's address; its name is "host:port". */
data class Endpoint(val host: String, val port: Int) {
    val name: String get() = "$host:$port"
}
