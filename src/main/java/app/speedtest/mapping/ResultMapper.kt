package app.speedtest.mapping

/** Handed to the speed-test controller, which maps results onto the held result itself. */
class ResultMapper
