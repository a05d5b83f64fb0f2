/*
 * One shared instance, created when SingletonHolder is first used; mode is volatile, so a write
 * shows on every thread.
 */
package app.scheduling;

/**
 * The mode the routine scheduler was last given.
 */
public class ModeManager {

  public static final class SingletonHolder {
    public static final ModeManager INSTANCE = new ModeManager();
  }

  public volatile int mode;

  public void set(int mode) {
    this.mode = mode;
  }
}
