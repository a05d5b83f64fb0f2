package app.config;

/**
 * Null means not yet looked up. ConfigFetcher fills each field on first use and reuses it
 * afterwards.
 */
public class NetworkIdentity {

  /** current network operator identifier: Mobile Country Code + Mobile Network Code */
  public String networkOperator = null;

  /** current sim operator identifier: Mobile Country Code + Mobile Network Code */
  public String simOperator = null;
}
