/*
 * Holds one threshold per Performance tier and grades speed-test values against them. One
 * constructor reads tiers from JSON. The other merges many such sets into the strictest value per
 * metric and tier, then scales the AWESOME tier by the static scale. getOrderedRequirements gives
 * the tiers from best to worst, and rateSpeed walks that order to rate a single metric, returning
 * the first tier met.
 */
package app.performance.model;

import e.c.a.e.g0.h_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.PerformanceRequirement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceRequirements {


    /**
     * Multiplier applied to all three AWESOME thresholds when merging; 1.0 leaves them unchanged.
     * Only the merging constructor reads it, so a change affects later merges only.
     */
    public static float scale = 1.0f;

    public Map<Performance, PerformanceRequirement> requirementMap = new HashMap<>();

    /**
     * Entries are keyed by their own performance. A later entry for the same tier replaces an
     * earlier one, and entries that fail to parse are skipped.
     */
    public PerformanceRequirements(JSONArray aSource) {
        for(int i = 0; i < aSource.length(); ++i) {
            try {
                JSONObject requirementJson = aSource.getJSONObject(i);
                PerformanceRequirement requirement = new PerformanceRequirement(requirementJson);
                requirementMap.put(requirement.performance, requirement);
            } catch (JSONException e) {
                h_2.a("PerformanceRequirements", e);
            }
        }
    }

    /**
     * Every source must hold an entry for every Performance value. For each metric, the value in
     * the better direction wins: AWESOME download limits of 20000 and 50000 merge to 50000, and
     * latency limits of 40 and 30 merge to 30. The first source's entry is stored as it is, so its
     * metrics are compared against themselves and carry over unchanged.
     */
    public PerformanceRequirements(List<PerformanceRequirements> aRequirements) {

        for (PerformanceRequirements requirements : aRequirements) {
            // go through each Performance
            for (Performance performance : Performance.values()) {
                PerformanceRequirement.Builder builder = new PerformanceRequirement.Builder();
                for (PerformanceRequirement.SpeedMetric metric : PerformanceRequirement.SpeedMetric.values()) {
                    long newValue = requirements.requirementMap.get(performance).getValue(metric);
                    if (!requirementMap.containsKey(performance)) {
                        PerformanceRequirement firstHit = requirements.requirementMap.get(performance);
                        requirementMap.put(performance, firstHit);
                        builder.set(metric, newValue);
                    }
                    else {
                        builder.performance = performance;
                        long existingValue = requirementMap.get(performance).getValue(metric);

                        if (PerformanceRequirement.getInequalityTest(metric) == PerformanceRequirement.InequalityTest.GREATER_BETTER) {
                            if (newValue > existingValue) {
                                builder.set(metric, newValue);
                            }
                            else {
                                builder.set(metric, existingValue);
                            }
                        }
                        else {
                            if (newValue < existingValue) {
                                builder.set(metric, newValue);
                            }
                            else {
                                builder.set(metric, existingValue);
                            }
                        }
                    }
                }
                // Replaces the tier with this source's merged values before the next source is
                // compared against it.
                requirementMap.put(performance, new PerformanceRequirement(builder.performance, builder.latency, builder.download, builder.upload));
            }
        }

        // scale the merged AWESOME thresholds
        PerformanceRequirement awesomeRequirement = requirementMap.get(Performance.AWESOME);
        Performance p = Performance.AWESOME;
        // Each scaled value is rounded. With scale 1.5, a download limit of 40000 becomes 60000
        // and a latency limit of 20 becomes 30.
        long d = Math.round(awesomeRequirement.download * scale);
        long u = Math.round(awesomeRequirement.upload * scale);
        long l = Math.round(awesomeRequirement.latency * scale);
        PerformanceRequirement awesome = new PerformanceRequirement(p, l, d, u);

        requirementMap.put(Performance.AWESOME, awesome);
    }

    public PerformanceRequirement getRequirement(Performance aPerformance) {
        return requirementMap.get(aPerformance);
    }

    @Override
    public String toString() {
        if (requirementMap != null) {
            return requirementMap.toString();
        }
        else {
            return "mRequirementMap NULL";
        }
    }

    /**
     * Best tier first, since callers return the first match. A tier absent from the map appears as
     * null.
     */
    public List<PerformanceRequirement> getOrderedRequirements() {
        ArrayList<PerformanceRequirement> rList = new ArrayList<>();
        rList.add(getRequirement(Performance.AWESOME));
        rList.add(getRequirement(Performance.VERY_GOOD));
        rList.add(getRequirement(Performance.OK));
        rList.add(getRequirement(Performance.POOR));
        return rList;
    }

    /**
     * Comparisons here are inclusive, unlike in matchPerformance. For download or upload, a result
     * under 1000 is compared against the threshold times 1000: a result of 800 against a threshold
     * of 5 is compared with 5000. A latency of zero or below never matches any tier and gives
     * POOR.
     */
    public Performance rateSpeed(long result, PerformanceRequirement.SpeedMetric aMetric) {
        for (PerformanceRequirement r : getOrderedRequirements()) {
            long RequirementSpeed = r.getValue(aMetric);
            if (aMetric != PerformanceRequirement.SpeedMetric.LATENCY && result < 1000) {
                RequirementSpeed = RequirementSpeed * 1000;
            }

            if (PerformanceRequirement.getInequalityTest(aMetric) == PerformanceRequirement.InequalityTest.GREATER_BETTER) {
                if (result >= RequirementSpeed) {
                    return r.performance;
                }
            } else {               // Less is better
                if (result > 0 && result <= RequirementSpeed) {
                    return r.performance;
                }
            }
        }
        return Performance.POOR;
    }
}
