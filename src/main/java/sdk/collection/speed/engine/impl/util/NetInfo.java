package sdk.collection.speed.engine.impl.util;

/** The network details a speed test may be handed; the tests read none of them. */
public final class NetInfo {
}
