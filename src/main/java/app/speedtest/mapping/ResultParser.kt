package app.speedtest.mapping

/** Handed to the speed-test controller, which reads results through its job factory's mappers instead. */
class ResultParser
