/*
 * The single instance is created when the class loads, but getInstance() hands it out only once
 * ClientIdentity.appContext is set, and throws SdkNotInitialisedException before that.
 */
package sdk.core;

import app.core.identity.ClientIdentity;

import com.raltatia.datacollection.exceptions.SdkNotInitialisedException;

/**
 * The current SDK's core, there once the SDK has its application context.
 */
public final class CoreSdk {

  private static final CoreSdk INSTANCE = new CoreSdk();

  public static CoreSdk getInstance() {
    if (ClientIdentity.appContext == null) {
      throw new SdkNotInitialisedException("The current SDK has no application context yet");
    }
    return INSTANCE;
  }
}
