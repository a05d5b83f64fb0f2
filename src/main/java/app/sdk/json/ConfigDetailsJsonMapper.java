/*
 * Maps a speed test's server list between ConfigDetails and JSON for DownloadConfigJsonMapper,
 * which ConfigJsonMapper builds with it. Both directions use the same keys and tier order, so what
 * toJson writes reads back into the same fields.
 */
package app.sdk.json;

import app.sdk.holder.Endpoint;
import app.sdk.mapping.BundleConverter;
import app.sdk.model.ConfigDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a speed test's servers (download_config's test_config): server_selection_method, the
 * primary, secondary and tertiary servers' host and port, and six latency_thresholds; all required.
 */
public final class ConfigDetailsJsonMapper implements BundleConverter<JSONObject, ConfigDetails> {

  @Override
  public JSONObject toJson(ConfigDetails in) throws JSONException {
    return new JSONObject().put(METHOD, in.getSelectionMethod()).put(TIERS[0], toJson(in.getPrimaryEndpoints()))
        .put(TIERS[1], toJson(in.getSecondaryEndpoints())).put(TIERS[2], toJson(in.getTertiaryEndpoints()))
        .put(THRESHOLDS, new JSONArray().put(in.getTypeValue0()).put(in.getTypeValue1()).put(in.getTypeValue2())
            .put(in.getTypeValue3()).put(in.getTypeValue4()).put(in.getTypeValue5()));
  }

  @Override
  public ConfigDetails fromJson(JSONObject in) throws JSONException {
    // A missing key, a wrong type, or a thresholds array with fewer than six entries throws
    // JSONException. Extra thresholds are ignored.
    final JSONArray t = in.getJSONArray(THRESHOLDS);
    return new ConfigDetails(in.getString(METHOD), endpoints(in.getJSONArray(TIERS[0])),
        endpoints(in.getJSONArray(TIERS[1])), endpoints(in.getJSONArray(TIERS[2])),
        t.getInt(0), t.getInt(1), t.getInt(2), t.getInt(3), t.getInt(4), t.getInt(5));
  }

  private static JSONArray toJson(List<Endpoint> endpoints) throws JSONException {
    final JSONArray array = new JSONArray();
    for (Endpoint endpoint : endpoints) {
      array.put(new JSONObject().put("host", endpoint.getHost()).put("port", endpoint.getPort()));
    }
    return array;
  }

  private static List<Endpoint> endpoints(JSONArray array) throws JSONException {
    final List<Endpoint> endpoints = new ArrayList<>();
    // An empty array gives an empty list. Each element must be an object with a string host and an
    // int port.
    for (int i = 0; i < array.length(); i++) {
      endpoints.add(new Endpoint(array.getJSONObject(i).getString("host"), array.getJSONObject(i).getInt("port")));
    }
    return endpoints;
  }

  private static final String METHOD = "server_selection_method";
  /**
   * Index 0, 1 and 2 are the primary, secondary and tertiary tiers in both directions.
   */
  private static final String[] TIERS = {"primary_servers", "secondary_servers", "tertiary_servers"};
  private static final String THRESHOLDS = "latency_thresholds";
}
