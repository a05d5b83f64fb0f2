/*
 * Checks the SEND_RESULTS step of a task: it posts every saved result as one report and deletes
 * the results on success, and keeps them when the upload fails. setUp gives consent, starts a
 * local server and stores one LATENCY result as if from an earlier task. Each test then serves and
 * loads a back config whose task runs UPDATE_CONFIG and then SEND_RESULTS. The HTTPS trust setting
 * is global, so tearDown puts back the default socket factory.
 */
package app.jobs;

import static app.tasks.TaskEngineTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.raltatia.sdk.data.task.FrontConfigUpdater;
import com.raltatia.sdk.domain.CollectionSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyStore;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import app.command.Commands;
import app.tasks.TaskEngineTest;
import app.sdk.holder.SdkComponents;
import app.sdk.holder.SdkSettings;
import app.sdk.job.JobResult;
import sdkbackend.LocalSdkServer;

@RunWith(RobolectricTestRunner.class)
public class SendResultsJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, before any test replaces it, so tearDown can restore
     * it.
     */
    private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private LocalSdkServer server;

    @Before
    public void setUp() throws Exception {
        server = TaskEngineTest.startServer(app);
        CollectionSdk.INSTANCE.giveDataCollectionConsent(app);
        Commands.runSent(app);
        // A result saved by an earlier task, which the next report carries too.
        final JobResult earlier = new JobResult("LATENCY", "{\"server_name\":\"local\",\"latency\":12}");
        earlier.setTaskId(9);
        earlier.setTaskName("earlier");
        SdkComponents.INSTANCE.getResultRepository().insert(earlier);
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.close();
    }

    /** Sets the SDK's data endpoint and client id. */
    private void setEndpoint(String dataEndpoint) {
        // commit writes before returning, so the endpoint and client id are stored before the task
        // reads them.
        app.getSharedPreferences(SdkSettings.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(SdkSettings.DATA_ENDPOINT, dataEndpoint).putString(SdkSettings.CLIENT_ID, "client-7").commit();
    }

    /** Runs a task that updates the config and then sends the results, to its own data endpoint when given. */
    private void runSendTask(int id, String taskEndpoint) throws Exception {
        // SEND_RESULTS comes after UPDATE_CONFIG in the action list, so the config update's own
        // result is saved before the send and goes out in the same report.
        final String task = TaskEngineTest.task(id, "send-" + id, 0, 1, true)
                .replace("\"UPDATE_CONFIG\"", "\"UPDATE_CONFIG\",\"SEND_RESULTS\"");
        server.put("/config/back", TaskEngineTest.backConfig("send-" + id,
                taskEndpoint == null ? task : task.replace("{\"id\":" + id + ",", "{\"id\":" + id + ",\"data_endpoint\":\"" + taskEndpoint + "\",")));
        new FrontConfigUpdater().create().updateBackConfig();
    }

    /** The test trusts the server's self-signed certificate. */
    private void trustServer() throws Exception {
        // A key store holding only the local server's certificate becomes the source of the
        // default HTTPS socket factory, so the SDK's connections accept that server.
        final KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("local", server.certificate);
        final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private List<String> savedTypes() {
        // Sorted so the assertions do not depend on the repository's order.
        return SdkComponents.INSTANCE.getResultRepository().getAll().stream().map(JobResult::getType).sorted()
                .collect(Collectors.toList());
    }

    @Test
    public void aSendResultsTaskPostsTheSavedResultsAsOneReportAndRemovesThem() throws Exception {
        final String endpoint = server.httpsUrl() + "/data/";
        server.put("/data/", "{}");
        trustServer();
        // The stored endpoint is empty, so only the task's own data_endpoint can receive the
        // report.
        setEndpoint("");
        runSendTask(61, endpoint);

        // Waits until the POST has arrived and the repository is empty.
        await(() -> server.requests.stream().anyMatch(r -> r.path.equals("/data/")) && savedTypes().isEmpty());
        final List<LocalSdkServer.Request> posts = server.requests.stream().filter(r -> r.path.equals("/data/"))
                .collect(Collectors.toList());
        assertEquals(1, posts.size());
        assertEquals("client-7", posts.get(0).header("X-client-id"));
        final JSONObject report = new JSONObject(posts.get(0).body);
        final JSONObject installation = report.getJSONObject("installation");
        assertEquals(app.getPackageName(), installation.getString("PACKAGE_NAME"));
        assertEquals(0, installation.getInt("IS_CORE_ENABLED"));
        final JSONArray reports = report.getJSONArray("reports");
        // Two events: the earlier LATENCY result and this task's UPDATE_CONFIG result.
        assertEquals(2, reports.length());
        for (int i = 0; i < reports.length(); i++) {
            final JSONObject event = reports.getJSONObject(i);
            if (event.getString("NAME").equals("LATENCY")) {
                assertEquals(12, event.getInt("latency"));
            } else {
                assertEquals("UPDATE_CONFIG", event.getString("NAME"));
                assertTrue(event.getLong("start_time") > 0);
            }
        }
    }

    @Test
    public void aFailedUploadKeepsTheResults() throws Exception {
        // The URL is taken before the server closes, so it names a port nothing listens on; a new
        // server then serves the config.
        final String closed = server.httpsUrl() + "/data/";
        server.close();
        server = TaskEngineTest.startServer(app);
        setEndpoint(closed);

        final List<String> failed = TaskEngineTest.recordErrors();
        runSendTask(61, null);

        await(() -> !failed.isEmpty());
        assertEquals(List.of("send-61:SEND_RESULTS:upload failed"), failed);
        assertEquals(List.of("LATENCY", "UPDATE_CONFIG"), savedTypes());

        // A server that answers the report with an error status has not stored it: the results stay.
        failed.clear();
        // trustServer runs after the new server has started, because it trusts that server's
        // certificate.
        setEndpoint(server.httpsUrl() + "/data/");
        trustServer();
        server.answer("/data/", 500);
        runSendTask(62, null);
        await(() -> !failed.isEmpty());
        assertEquals(List.of("send-62:SEND_RESULTS:upload failed"), failed);
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/data/")));
        // Task 62's UPDATE_CONFIG adds a second result of that type, and the 500 answer leaves
        // everything in place.
        assertEquals(List.of("LATENCY", "UPDATE_CONFIG", "UPDATE_CONFIG"), savedTypes());
    }
}
