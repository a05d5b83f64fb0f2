package app.sdk.parser

/**
 * Turns an input into an output, for example a JSON document into a config.
 */
interface ConfigParser<I, O> {
    fun parse(input: I): O
}
