/*
 * Reads weight once, at construction; a non-numeric weight also gives 0, because optInt falls back
 * to its default.
 */
package app.tests;

import org.json.JSONObject;

/**
 * One video test of the remote config; its weight (0 when missing) sets how often it is chosen.
 */
public class VideoTest {

  public final JSONObject json;
  public final int weight;

  public VideoTest(JSONObject json) {
    this.json = json;
    this.weight = json.optInt("weight", 0);
  }
}
