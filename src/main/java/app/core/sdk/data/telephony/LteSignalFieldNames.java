/*
 * Lists, for each LTE signal metric (RSRP, RSRQ, RSSNR and CQI), alternative method-name spellings
 * as public string arrays that hold no logic of their own.
 */
package app.core.sdk.data.telephony;

public final class LteSignalFieldNames {
  public static final String[] rsrpGetters = {
      "getLteRsrp", "getHtcLteRsrp", "getLteRSRP"
  };

  public static final String[] rsrqGetters = {
      "getLteRsrq", "getHtcLteRsrq", "getLteRSRQ"
  };

  public static final String[] rssnrGetters = {
      "getLteRssnr", "getLteSnr", "getLteRSSNR"
  };

  public static final String[] cqiGetters = {
      "getLteCqi", "getltecqi",
  };
}
