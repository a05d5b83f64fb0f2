/*
 * Supplies the SDK's HTTP downloader and uploader; each getter builds a fresh instance, and every
 * instance shares the one traffic tagger given at construction.
 */
package connectivity;

import com.raltatia.sdk.domain.network.Downloader;

import app.sdk.api.SdkDependencies;
import app.sdk.api.ThreadTrafficTagger;
import app.sdk.api.Uploader;

public final class ServiceFactory implements SdkDependencies {
  public final ThreadTrafficTagger trafficTagger;

  public ServiceFactory(ThreadTrafficTagger trafficTagger) {
    this.trafficTagger = trafficTagger;
  }

  @Override
  public Downloader getDownloader() {
    return new HttpDownloader(trafficTagger);
  }

  @Override
  public Uploader getUploader() {
    return new HttpUploader(trafficTagger);
  }
}
