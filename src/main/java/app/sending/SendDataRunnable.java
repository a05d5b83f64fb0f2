/*
 * Wraps one send for a given request so it can run on a thread; run only forwards to
 * SendDataTask.send.
 */
package app.sending;

import com.raltatia.datacollection.sending.SendingDatabase;

public class SendDataRunnable implements Runnable {

  public final SendDataTask task;
  public final SendingDatabase.SendRequest schedule;

  public SendDataRunnable(SendDataTask task, SendingDatabase.SendRequest schedule) {
    this.task = task;
    this.schedule = schedule;
  }

  @Override
  public void run() {
    task.send(schedule);
  }
}
