/*
 * Implements ConfigValues with nothing configured: every getter answers null, whatever its return
 * type. The class has no fields, so its answers never change and one instance can serve any number
 * of callers. A caller that needs a number, a URL or a flag from it gets no default from here.
 */
package connectivity;

import app.sdk.api.ConfigValues;

/**
 * Every getter returns null, including the Boolean and Integer ones. Unboxing a result directly
 * throws NullPointerException, so callers must treat null as "not configured".
 */
public final class NullConfigValues implements ConfigValues {
  @Override
  public Integer getDownloadThreads() {
    return null;
  }

  @Override
  public String getDownloadServerUrl() {
    return null;
  }

  @Override
  public String getUploadServerUrl() {
    return null;
  }

  @Override
  public String getPingServerUrl() {
    return null;
  }

  @Override
  public Integer getPingTimeout() {
    return null;
  }

  @Override
  public Integer getUploadTimeout() {
    return null;
  }

  @Override
  public Integer getTestDurationSeconds() {
    return null;
  }

  /**
   * Boolean rather than boolean, so null can mean neither enabled nor disabled; the Integer
   * getters keep null the same way.
   */
  @Override
  public Boolean isWifiOnlyEnabled() {
    return null;
  }

  @Override
  public Boolean isDownloadEnabled() {
    return null;
  }

  @Override
  public Boolean isUploadEnabled() {
    return null;
  }

  @Override
  public Boolean isPingEnabled() {
    return null;
  }

  @Override
  public Integer getPingCount() {
    return null;
  }

  @Override
  public String getCarrierName() {
    return null;
  }

  @Override
  public String getNetworkTypeName() {
    return null;
  }
}
