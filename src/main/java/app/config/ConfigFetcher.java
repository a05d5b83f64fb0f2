/*
 * Builds and sends the GET request that fetches the remote configuration, and returns the unread
 * response wrapped in a ResponseReader. buildUrl appends the config path and the device, carrier
 * and SDK query parameters, and it caches carrier codes in the shared NetworkIdentity so that each
 * telephony lookup runs only while its field is null. For collection modes 1 to 4, fetch also adds
 * device identifiers and, when a last location is known, rounded coordinates. It chooses the
 * location source from the background section of the shared RemoteConfig. The settings object must
 * be a DefaultApiSettings, because its URL and client credentials are read through casts.
 */
package app.config;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.core.identity.ClientIdentity;
import app.location.FusedLocationCallback;
import app.location.FusedLocationSource;
import app.location.LocationHistory;
import app.location.LocationReading;
import app.location.LocationSource;
import app.location.PlatformLocationSource;
import app.playservices.LocationApi;
import app.playservices.LocationApiClient;
import app.settings.ApiSettings;
import app.settings.DefaultApiSettings;
import app.status.SdkStatus;
import app.tools.SdkState;
import app.util.CurrentSdkUtils;

import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.measurements.invariable.Installation.Invariant;
import com.raltatia.datacollection.measurements.invariable.SemiVariable.SaveableField;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;

public class ConfigFetcher implements ConfigClient {

  /**
   * May be null; buildUrl then skips the telephony lookups and sends empty operator codes.
   */
  public final Context context;
  /**
   * Filled lazily by buildUrl; a stored non-null value, even an empty one, is reused on later
   * calls without asking TelephonyManager again.
   */
  public final NetworkIdentity networkInfo;
  public final Installation installation;
  public final ApiSettings config;

  public ConfigFetcher(
      Context context,
      ApiSettings configuration,
      NetworkIdentity networkIdentity,
      Installation installation) {
    this.config = configuration;
    this.networkInfo = networkIdentity;
    this.context = context;
    this.installation = installation;
  }

  @Override
  public ResponseReader fetch() throws IOException, NullPointerException {
    HttpUrl url;
    // Modes 1 to 4 add identifying and location parameters; any other mode sends only the base
    // parameters from buildUrl.
    int collectionMode = installation.getCollectionMode();
    switch (collectionMode) {
      case 1:
      case 2:
      case 3:
      case 4:
        // A null result from buildUrl, such as for an unparsable base URL, surfaces as
        // NullPointerException at the next call, which fetch declares.
        HttpUrl.Builder builder = buildUrl(((DefaultApiSettings) config).configUrl);

        builder.addQueryParameter(
            Invariant.DEVICE_ID_TIME.getName().toLowerCase(),
            installation.getValue(Invariant.DEVICE_ID_TIME));
        builder.addQueryParameter(
            Invariant.DEVICE_ID.getName().toLowerCase(),
            installation.getValue(Invariant.DEVICE_ID));

        // The flag is read from the shared singleton's background section, so it reflects the last
        // config loaded into MeasurementTestManager.
        RemoteConfig remoteConfig = MeasurementTestManager.getInstance().config;
        LocationSource locationProvider;
        if (remoteConfig.backgroundConfig.getBoolean("fused_location_provider_enabled", false)) {
          Context appContext = ClientIdentity.appContext;
          SdkState sdkState = SdkState.Holder.instance;
          SdkStatus sdkStatus = SdkStatus.Holder.instance;
          FusedLocationSource fusedSource = FusedLocationSource.Holder.instance;
          locationProvider = fusedSource;
          // the fused provider is set up on first use only
          if (fusedSource.locationClient == null) {
            // Every field is assigned before start(), and locationClient, tested above, is set
            // here, so later fetches reuse the running source without setting it up again.
            fusedSource.status = sdkStatus;
            fusedSource.history = new LocationHistory();
            fusedSource.locationClient = LocationApi.createClient(appContext);
            fusedSource.settingsClient = new LocationApiClient(appContext);
            fusedSource.sdkState = sdkState;
            fusedSource.config = remoteConfig;
            fusedSource.locationParameters = sdkState.getLocationParameters();
            fusedSource.callback = new FusedLocationCallback(fusedSource);
            fusedSource.start();
          }
        } else {
          locationProvider = PlatformLocationSource.Holder.instance;
        }

        // With no reading available, the request goes out without latitude and longitude.
        LocationReading location = locationProvider.getLastLocation();
        if (location != null) {
          // Rounds to at most four decimals and drops trailing zeros, with a decimal point in any
          // locale. For example, 51.507351 gives "51.5074" and 2.5 gives "2.5".
          DecimalFormat formatter = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
          builder.addQueryParameter("latitude", formatter.format(location.latitude));
          builder.addQueryParameter("longitude", formatter.format(location.longitude));
        }
        url = builder.build();
        break;
      default:
        url = buildUrl(((DefaultApiSettings) config).configUrl).build();
        break;
    }

    // The headers carry the client id and secret from the settings and ask for version 1.0 of the
    // JSON response.
    Request.Builder newBuilder = new Request.Builder();
    newBuilder.url(url);
    newBuilder.addHeader("X-CLIENT-ID", ((DefaultApiSettings) config).clientId);
    newBuilder.addHeader("X-CLIENT-SECRET", ((DefaultApiSettings) config).clientSecret);
    newBuilder.addHeader("Accept", "application/json; version=1.0");
    newBuilder.method("GET", null);

    Request request = newBuilder.build();

    OkHttpClient httpClient = ClientIdentity.getHttpClient();
    // Util.checkDuration validates each 30000 ms value; the timeouts go on a new client built from
    // the shared client's settings, and this call uses that new client.
    OkHttpClient.Builder configBuilder = new OkHttpClient.Builder(httpClient);
    configBuilder.readTimeout = Util.checkDuration("timeout", 30000, TimeUnit.MILLISECONDS);
    configBuilder.writeTimeout = Util.checkDuration("timeout", 30000, TimeUnit.MILLISECONDS);
    configBuilder.connectTimeout = Util.checkDuration("timeout", 30000, TimeUnit.MILLISECONDS);
    httpClient = new OkHttpClient(configBuilder);

    // execute blocks until a response arrives and throws IOException on network failure; the body
    // stays open for ResponseReader to read and close.
    Response response = httpClient.newCall(request).execute();

    return new ResponseReader(response);
  }

  public HttpUrl.Builder buildUrl(String url) {
    try {
      HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
      // addPathSegments splits on the slash, so both config and back are appended after the base
      // path.
      builder.addPathSegments("config/back");
      String netId = networkInfo.networkOperator;
      // Looked up only when not cached; with no context or no telephony service an empty string is
      // stored, which then counts as cached.
      if (netId == null) {
        TelephonyManager mtm = null;
        if (context != null) {
          mtm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        netId = mtm != null ? mtm.getNetworkOperator() : "";
        networkInfo.networkOperator = netId;
      }
      builder.addQueryParameter("network_id", netId); // Carrier Id / ServiceProvider Id
      // The SIM operator code follows the same lookup-and-cache rule as the network operator.
      netId = networkInfo.simOperator;
      if (netId == null) {
        netId = "";
        if (context != null) {
          TelephonyManager telephonyManager =
              (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
          if (telephonyManager != null) {
            netId = telephonyManager.getSimOperator();
          }
        }
        networkInfo.simOperator = netId;
      }
      builder.addQueryParameter("network_id_sim", netId); // Carrier Id / ServiceProvider Id
      // Parameter names are the lowercased field names, and values come from the installation
      // record or from saved SDK values turned into text with String.valueOf.
      builder.addQueryParameter(Invariant.MODEL.getName().toLowerCase(), installation.getValue(Invariant.MODEL));
      builder.addQueryParameter(
          Invariant.PACKAGE_NAME.getName().toLowerCase(),
          installation.getValue(Invariant.PACKAGE_NAME));
      builder.addQueryParameter(
          SaveableField.DC_VRS_CODE.getName().toLowerCase(),
          String.valueOf(CurrentSdkUtils.getSavedValue(SaveableField.DC_VRS_CODE)));
      builder.addQueryParameter(
          SaveableField.CLIENT_VRS_CODE.getName().toLowerCase(),
          String.valueOf(CurrentSdkUtils.getSavedValue(SaveableField.CLIENT_VRS_CODE)));
      builder.addQueryParameter(
          SaveableField.ANDROID_SDK.getName().toLowerCase(),
          String.valueOf(CurrentSdkUtils.getSavedValue(SaveableField.ANDROID_SDK)));
      builder.addQueryParameter(
          Invariant.ANDROID_TARGET_SDK.getName().toLowerCase(),
          installation.getValue(Invariant.ANDROID_TARGET_SDK));
      builder.addQueryParameter(
          SaveableField.CONFIG_HASH.getName().toLowerCase(),
          String.valueOf(CurrentSdkUtils.getSavedValue(SaveableField.CONFIG_HASH)));

      return builder;
    } catch (NullPointerException npe) {
      // Any null met above, including a null from HttpUrl.parse for an invalid URL, makes the
      // whole result null instead of a partial builder.
      return null;
    }
  }
}
