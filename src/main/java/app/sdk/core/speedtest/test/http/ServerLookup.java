/*
 * Bundles the context, connection reader and telephony reader that UploadTestSettings builds once;
 * UploadTest reads network from it for its event data. resolver starts null because the
 * constructor leaves it unset.
 */
package app.sdk.core.speedtest.test.http;

import android.content.Context;

import app.monitor.storage.ConnectionInfo;
import app.telephony.CellInfoReader;

/** What choosing a speed-test server asks of the device: the connection and the telephony network; the last resolver used. */
public final class ServerLookup {
    public final Context context;
    public final ConnectionInfo network;
    public final CellInfoReader telephony;
    public ServerResolver resolver;

    public ServerLookup(Context context, ConnectionInfo network, CellInfoReader telephony) {
        this.context = context;
        this.network = network;
        this.telephony = telephony;
    }
}
