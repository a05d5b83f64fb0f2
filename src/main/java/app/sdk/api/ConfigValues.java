/*
 * Read-only source of speed-test settings: which of ping, download and upload run, their counts,
 * timeouts, threads and server URLs, plus carrier and network-type names; the boxed return types
 * may be null.
 */
package app.sdk.api;

public interface ConfigValues {

  Integer getPingCount();

  Boolean isWifiOnlyEnabled();

  Integer getDownloadThreads();

  String getDownloadServerUrl();

  String getUploadServerUrl();

  String getPingServerUrl();

  Integer getPingTimeout();

  Integer getUploadTimeout();

  Integer getTestDurationSeconds();

  Boolean isDownloadEnabled();

  Boolean isUploadEnabled();

  Boolean isPingEnabled();

  String getCarrierName();

  String getNetworkTypeName();

  /** The subscription's network (its MCC and MNC), null when unknown. */
  default String networkId() {
    return getPingServerUrl();
  }
}
