/*
 * Checks the snapshot a core task collects from a Robolectric-shadowed device: cells, service
 * state, battery, Wi-Fi and location. The first test goes through the whole path: consent, a
 * served back config with one CORE task, the config update and the saved result. The second builds
 * the snapshot directly through CoreJobFactory with the phone-state and location permissions
 * denied, and checks which fields are left out.
 */
package app.jobs;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.sdk.data.task.FrontConfigUpdater;
import com.raltatia.sdk.domain.CollectionSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.command.Commands;
import app.tasks.TaskEngineTest;
import app.sdk.holder.SdkComponents;
import app.sdk.job.JobResult;
import sdkbackend.LocalSdkServer;

@RunWith(RobolectricTestRunner.class)
public class CoreJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkComponents sdk = SdkComponents.INSTANCE;

    private void setCells(CellInfo... cells) {
        // Replaces the telephony shadow's list of cells, which the snapshot reports in its
        // cell_info array.
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(Arrays.asList(cells));
    }

    private static CellInfo lte() {
        // A registered LTE cell with ci 5120 and signal values, the cell the lte_cell checks look
        // for.
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(5120).setPci(7).setTac(301).setMcc("234").setMnc("15").build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-11).build()).build();
    }

    private static CellInfo gsm() {
        // A registered GSM cell with cid 812.
        return CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(812).setLac(44).build()).build();
    }

    private JSONObject snapshot() throws Exception {
        // Builds the collector straight from the SDK's config repository and settings, with a
        // logger that drops every message, so no task or server is involved, and returns the
        // collected result as JSON.
        return new CoreJobFactory(app, sdk.getConfigRepository(), sdk.getSdkSettings(), (level, message) -> { })
                .create().collect(1, "test", 0).toJson();
    }

    private static List<String> kinds(JSONArray cells) throws Exception {
        // Lists each cell's type field in array order, so the test can check both which cells came
        // out and in what order.
        final List<String> kinds = new ArrayList<>();
        for (int i = 0; i < cells.length(); i++) kinds.add(cells.getJSONObject(i).getString("type"));
        return kinds;
    }

    @Test
    public void aCoreTaskSavesTheSnapshotOfTheShadowedDevice() throws Exception {
        shadowOf(app).grantPermissions(READ_PHONE_STATE, ACCESS_FINE_LOCATION);
        setCells(lte(), gsm());
        final ServiceState serviceState = new ServiceState();
        serviceState.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setServiceState(serviceState);
        // A sticky broadcast stays available to later receivers, so the snapshot can still read
        // it. Level 21 on a scale of 50 gives the 42 asserted below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        final WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf(wifi).setNetworkId(3);
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        final Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        location.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location);

        final LocalSdkServer server = TaskEngineTest.startServer(app);
        try {
            CollectionSdk.INSTANCE.giveDataCollectionConsent(app);
            Commands.runSent(app);
            // The task JSON is built for UPDATE_CONFIG with its type rewritten to CORE; the config
            // hash core-1 comes back as config_checksum in the result.
            server.put("/config/back", TaskEngineTest.backConfig("core-1",
                    TaskEngineTest.task(41, "core", 0, 0, true).replace("UPDATE_CONFIG", "CORE")));
            new FrontConfigUpdater().create().updateBackConfig();
            // The task runs off the test thread, so the test polls until the result repository
            // holds something; the finally block closes the server even if the wait fails.
            TaskEngineTest.await(() -> !sdk.getResultRepository().getAll().isEmpty());
        } finally {
            server.close();
        }

        final JobResult result = sdk.getResultRepository().getAll().get(0);
        final JSONObject json = result.toJson();
        assertEquals("CORE", result.getType());
        assertEquals(41L, result.getTaskId());
        assertEquals(Arrays.asList("lte", "gsm"), kinds(json.getJSONArray("cell_info")));
        assertEquals(5120, json.getJSONObject("lte_cell").getInt("ci"));
        assertEquals(812, json.getJSONObject("gsm_cell").getInt("cid"));
        assertEquals(ServiceState.STATE_IN_SERVICE, json.getJSONObject("service_state").getInt("state"));
        assertEquals(42, json.getJSONObject("battery").getInt("level"));
        assertEquals("home", json.getJSONObject("wifi").getString("ssid"));
        assertEquals(0x1401a8c0, json.getJSONObject("wifi").getInt("ip_address"));
        assertEquals(51.5, json.getJSONObject("location").getDouble("latitude"), 0);
        assertEquals("core-1", json.getString("config_checksum"));
    }

    @Test
    public void withoutThePermissionsTheirFieldsAreLeftOut() throws Exception {
        // Cells, voice network type and SSID are still set, so any value missing from the snapshot
        // shows the collector withheld it rather than found nothing.
        shadowOf(app).denyPermissions(READ_PHONE_STATE, ACCESS_FINE_LOCATION);
        setCells(lte());
        shadowOf(app.getSystemService(TelephonyManager.class)).setVoiceNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        final WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf(wifi).setNetworkId(3);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        final JSONObject json = snapshot();

        assertEquals(0, json.getJSONArray("cell_info").length());
        assertFalse(json.getJSONObject("lte_cell").has("ci"));
        assertFalse(json.getJSONObject("telephony").has("voice_network_type"));
        assertFalse(json.getJSONObject("sim_state").has("subscription_count"));
        assertFalse(json.getJSONObject("wifi").has("ssid"));
        // network_id stays in the snapshot without either permission, unlike the SSID.
        assertEquals(3, json.getJSONObject("wifi").getInt("network_id"));
    }
}
