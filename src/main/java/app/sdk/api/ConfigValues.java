package app.sdk.api;

/**
 * Every getter returns a boxed type, so an implementation may return null for any value.
 */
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
}
