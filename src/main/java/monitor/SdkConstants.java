package monitor;

public final class SdkConstants {
  /**
   * This is an instance field, not a static one, so reading it needs an SdkConstants object.
   */
  public final int constantValue = e.c.a.d.d.e_2.e_4;
}
