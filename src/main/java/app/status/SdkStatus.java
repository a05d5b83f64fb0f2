/*
 * Exposes a single lazily created instance through the holder-class idiom.
 */
package app.status;

/**
 * The current SDK's status, one shared instance.
 */
public class SdkStatus {

  public static final class Holder {
    public static final SdkStatus instance = new SdkStatus();
  }
}
