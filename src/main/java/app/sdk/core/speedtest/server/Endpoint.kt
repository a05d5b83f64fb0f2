package app.sdk.core.speedtest.server

/** The server a test runs against, by name, and the URL of the test on it. */
data class Endpoint(val name: String, val url: String)
