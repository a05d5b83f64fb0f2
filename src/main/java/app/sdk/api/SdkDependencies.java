package app.sdk.api;

import com.raltatia.sdk.domain.network.Downloader;

/**
 * Exposes the Downloader and the Uploader used by the SDK.
 */
public interface SdkDependencies {
  Downloader getDownloader();

  Uploader getUploader();
}
