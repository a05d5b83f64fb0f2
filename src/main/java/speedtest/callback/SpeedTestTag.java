/*
 * Empty marker interface with no members.
 */
package speedtest.callback;

public interface SpeedTestTag {
}
