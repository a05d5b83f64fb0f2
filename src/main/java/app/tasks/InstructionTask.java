/*
 * Runs one measurement for an instruction and, when the instruction asks to be saved, queues the
 * result as a JSON string for StoredSaveRunner to write later.
 */
package app.tasks;

import app.measurements.MeasurementInstruction;
import app.sending.StoredSaveRunner;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.collection.speed.engine.impl.tests.result.MeasurementResult;

/**
 * Runs an instruction's measurement to its end; a result that the instruction saves is stored for
 * saving.
 */
public class InstructionTask implements Runnable {

  public final MeasurementInstruction instruction;

  public InstructionTask(MeasurementInstruction instruction) {
    this.instruction = instruction;
  }

  @Override
  public void run() {
    // Set before the run, so the saved time marks when the measurement began, not when it ended.
    instruction.timestamp = System.currentTimeMillis();
    try {
      final MeasurementResult result = instruction.measurement.run(instruction);
      // A null result, or an instruction not marked save, queues nothing; an interruption or a
      // JSON error ends the run silently, also with nothing queued.
      if (instruction.save && result != null) {
        StoredSaveRunner.stored.add(new JSONObject()
            .put("routine", instruction.routineName)
            .put("measurement", instruction.measurement.getType().name())
            .put("time", instruction.timestamp)
            .put("result", result.toJson()).toString());
      }
    } catch (InterruptedException | JSONException ignored) {
    }
  }
}
