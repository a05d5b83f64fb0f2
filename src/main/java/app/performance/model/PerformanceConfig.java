/*
 * Loads the app threshold config from a raw JSON resource into process-wide static state. From it,
 * the code derives one merged set of thresholds used to grade results, and the lists of app
 * choices. ensureLoaded parses only while apps is null, so the config is read once per process.
 * Parsing ends by merging every app's overall thresholds and calling buildChoices. chosenApps and
 * orderedApps stay the same list objects across rebuilds and are cleared and refilled in place, so
 * any holder of them sees later rebuilds.
 */
package app.performance.model;

import android.content.Context;

import e.c.a.e.g0.h_2;

import app.utils.InstalledPackages;

import app.performance.ui.AppChoice;
import app.performance.ui.SpeedtestResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceConfig {

    public static List<AppPerformance> apps;
    public static PerformanceRequirements mergedRequirements;
    public static List<AppChoice> chosenApps = new ArrayList<>();
    public static List<AppChoice> orderedApps = new ArrayList<>();

    /**
     * Reads the whole resource as UTF-8 in 1024-char chunks. If a read fails, the error goes to
     * h_2.a and whatever text was read is still parsed, which may then throw JSONException. The
     * stream is closed in every case.
     */
    public static JSONObject readConfig(Context aContext) throws IOException, JSONException {

        if (aContext == null) {
            return null;
        }

        InputStream is = aContext.getResources().openRawResource(R.raw.app_performance_config);

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            h_2.a("PerformanceConfig", e);
        } finally {
            is.close();
        }
        return new JSONObject(writer.toString());
    }


    public static List<AppChoice> buildChoices(Context aContext) {

        List<String> allowedPackages =  InstalledPackages.getInstalledPackages();

        ensureLoaded(aContext);
        List<AppPerformance> allApps = apps;

        TreeMap<Integer, AppChoice> orderedMap = new TreeMap<>();

        chosenApps.clear();
        int lastMatchedIndex = 0;
        for (AppPerformance app : allApps) {
            AppChoice appChoice = new AppChoice(app, SpeedTestDatabase.getInstance(aContext).choiceDatabase());
            // Installed apps are inserted at the front in config order, and the rest are appended.
            // For apps A (installed), B (not) and C (installed): [A], then [A, B], then C goes in
            // at index 1, giving [A, C, B].
            if (allowedPackages.contains(app.packageName) && lastMatchedIndex <= chosenApps.size()) {
                chosenApps.add(lastMatchedIndex, appChoice);
                ++lastMatchedIndex;
            }
            else {
                chosenApps.add(chosenApps.size(), appChoice);
            }

            // Only apps with a stored position go into the ordered map. If two apps are stored at
            // the same position, the later one in config order replaces the earlier.
            if(appChoice.hasChoice && appChoice.position != -1) {
                orderedMap.put(appChoice.position, appChoice);
            }
        }

        orderedApps.clear();
        // In the order of the stored positions, gaps closed. For example, stored positions {0, 2}
        // give [app at 0, app at 2].
        orderedApps.addAll(orderedMap.values());

        return chosenApps;
    }

    /**
     * When ensureLoaded does the loading, parseConfig has already rebuilt the choices, so they are
     * rebuilt here only otherwise. Returns just the apps that have a stored position, not
     * chosenApps.
     */
    public static List<AppChoice> getChoices(Context aContext) {
        if (!ensureLoaded(aContext)) {
            buildChoices(aContext);
        }
        return orderedApps;
    }

    /**
     * Returns true only when this call loaded the config. False means either it was already loaded
     * or loading failed, and after a failure apps stays null.
     */
    public static boolean ensureLoaded(Context aContext) {
        if (apps == null) {
            try {
                parseConfig(aContext, readConfig(aContext));
                return true;
            } catch (IOException | JSONException e) {
                h_2.a("PerformanceConfig", e);
            }
        }
        return false;
    }

    public static void parseConfig(Context aContext, JSONObject aConfig) throws IOException, JSONException {

        if (aContext == null) {
            return;
        }

        if (aConfig == null || aConfig.length() == 0) {
            return;
        }

        apps = new ArrayList<>();
        JSONArray configApps = aConfig.getJSONArray("apps");
        for (int i = 0; i < configApps.length(); ++i) {
            // AppPerformance absorbs its own field errors, so a bad entry is still added, partly
            // filled.
            apps.add(new AppPerformance(configApps.getJSONObject(i)));
        }

        ArrayList<PerformanceRequirements> allRequirements = new ArrayList<>();

        // apps is already set at this point, so this call returns without reloading.
        ensureLoaded(aContext);
        List<AppPerformance> manualList = apps;

        if (manualList.size() == 0) {
            ensureLoaded(aContext);
            manualList = apps;
        }

        for (AppPerformance app : manualList) {
            allRequirements.add(app.overallRequirements);
        }

        // Combines all apps' overall thresholds into the strictest value per metric and tier.
        mergedRequirements = new PerformanceRequirements(allRequirements);
        buildChoices(aContext);
    }

    /**
     * Grades a result against the merged thresholds, loading the config first if needed.
     */
    public static Performance getPerformance(Context aContext, SpeedtestResult speedTestResult) {
        ensureLoaded(aContext);
        return AppPerformance.matchPerformance(mergedRequirements, speedTestResult);
    }
}
