package app.sdk.api;

import app.sdk.model.LocationConfig;
import com.raltatia.sdk.domain.network.Downloader;

/**
 * Exposes the Downloader and the LocationConfig used by the SDK.
 */
public interface SdkDependencies {
  Downloader getDownloader();

  LocationConfig getLocationConfig();
}
