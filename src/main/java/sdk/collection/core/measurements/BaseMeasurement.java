/*
 * Base for measurements that block while running. run arms a fresh one-shot latch, calls perform
 * and waits until a subclass calls notifyFinished, then returns retrieveResult.
 */
package sdk.collection.core.measurements;

import app.measurements.MeasurementInstruction;

import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;

import java.util.concurrent.CountDownLatch;

import sdk.collection.speed.engine.impl.tests.result.MeasurementResult;

/**
 * A measurement of the current SDK: perform starts it, notifyFinished tells that its result is
 * ready.
 */
public abstract class BaseMeasurement {

  private volatile CountDownLatch finished = new CountDownLatch(1);

  public abstract MeasurementClass getType();

  public abstract void perform(MeasurementInstruction instruction);

  public abstract MeasurementResult retrieveResult();

  public void notifyFinished() {
    finished.countDown();
  }

  /** Performs the measurement and waits until it has finished. */
  public MeasurementResult run(MeasurementInstruction instruction) throws InterruptedException {
    // A new latch for each run, so an earlier finished run does not make the next one return at
    // once.
    finished = new CountDownLatch(1);
    perform(instruction);
    // Waits with no timeout; without a notifyFinished call the thread stays here until it is
    // interrupted.
    finished.await();
    return retrieveResult();
  }
}
