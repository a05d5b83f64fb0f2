/*
 * Builds one app's performance profile from a JSON definition: its package, display name, overall
 * thresholds and per-activity thresholds, with each threshold list wrapped in
 * PerformanceRequirements. A speed-test result is graded by walking those thresholds from best
 * tier to worst and taking the first tier the result clears on all three metrics. Parse failures
 * are handed to h_2.a rather than thrown, so a definition with a bad field still yields an object
 * holding the fields read before the failure.
 */
package app.performance.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import e.c.a.e.g0.h_2;

import app.utils.ResourceUtils;

import app.performance.ui.SpeedtestResult;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.PerformanceRequirement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPerformance {

    public String packageName;
    public String appName;
    public PerformanceRequirements overallRequirements;
    public List<AppActivity> activities;

    /**
     * Fields are filled in order, and a JSONException on a required key stops the rest. For
     * example, a missing "activities" array leaves activities null. Broken activity entries are
     * skipped one by one without ending the loop.
     */
    public AppPerformance(JSONObject aAppDefinition) {

        try {

            packageName = aAppDefinition.getString("package");
            appName = aAppDefinition.getString("name");

            JSONArray overallRequirementsArray = aAppDefinition.getJSONArray("overall_requirements");
            overallRequirements = new PerformanceRequirements(overallRequirementsArray);

            JSONArray activitiesArray = aAppDefinition.getJSONArray("activities");
            activities = new ArrayList<>();
            for(int i = 0; i < activitiesArray.length(); ++i) {
                try {
                    JSONObject activity = activitiesArray.getJSONObject(i);
                    activities.add(new AppActivity(activity));
                }
                catch (JSONException e) {
                    h_2.a("AppPerformance", e);
                }
            }
            aAppDefinition.getString("icon_path");

        } catch (JSONException e) {
            h_2.a("AppPerformance", e);
        }
    }

    /**
     * Lower-cases the name and turns spaces into underscores, so "Video Chat" gives
     * "icon_video_chat". appName must be non-null.
     */
    public String getIconName() {
        StringBuilder iconName = new StringBuilder("icon_");
        iconName.append(appName.toLowerCase().replace(" ", "_"));
        return iconName.toString();
    }

    public int getIconResId(Context aContext) {
        return ResourceUtils.getResourceId(getIconName(), Drawable.class, aContext);
    }


    public Performance getPerformance(SpeedtestResult aSpeedTestResult) {
        return matchPerformance(overallRequirements, aSpeedTestResult);
    }

    /**
     * Each tier must clear all three limits strictly. With AWESOME limits of latency 20, download
     * 50000 and upload 10000, a result of 15, 60000, 12000 is AWESOME. A latency of exactly 20
     * fails that tier and falls through to the next one. If no tier matches, the result is POOR;
     * null arguments give null.
     */
    public static Performance matchPerformance(PerformanceRequirements aRequirements, SpeedtestResult aSpeedTestResult) {

        if(aRequirements == null || aSpeedTestResult == null) {
            return null;
        }

        List<PerformanceRequirement> requirements = aRequirements.getOrderedRequirements();
        for(PerformanceRequirement requirement : requirements) {
            if(aSpeedTestResult.latency < requirement.latency &&
               aSpeedTestResult.download > requirement.download &&
               aSpeedTestResult.upload > requirement.upload) {
                return requirement.performance;
            }
        }
        return Performance.POOR;
    }

    /**
     * Thresholds for a single activity, keyed by its "key" string.
     */
    public class AppActivity {

        public String key;
        public PerformanceRequirements requirements;

        /** Throws for an entry without key or requirements, so that the app leaves it out. */
        public AppActivity(JSONObject aActivityDefinition) throws JSONException {
            try {
                key = aActivityDefinition.getString("key");

                JSONArray activityRequirements = aActivityDefinition.getJSONArray("requirements");
                requirements = new PerformanceRequirements(activityRequirements);

            } catch (JSONException e) {
                h_2.a("AppActivity", e);
                throw e;
            }
        }
    }
}
