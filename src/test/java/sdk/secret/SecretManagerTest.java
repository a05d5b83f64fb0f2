package sdk.secret;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.InvalidKeyException;

import app.monitor.storage.ConfigHolder;
import app.sdk.holder.SdkSettings;
import sdk.secret.crypto.KeyDecoder;
import sdk.secret.crypto.SecretCipher;
import sdk.secret.crypto.SecretToolkit;

@RunWith(RobolectricTestRunner.class)
public class SecretManagerTest {
    @Test
    public void theRefusingCipherLeavesTheSecretAndTheClientUnwritten() {
        final ConfigHolder store = new ConfigHolder(new SdkSettings(RuntimeEnvironment.getApplication()));
        final SecretCipher cipher = new SecretCipher(new KeyDecoder(), new KeyDecoder());
        final SecretManager manager = new SecretManager(cipher,
                new SecretToolkit(cipher, new KeyDecoder(), (level, message) -> { }), store);

        // The plain form's refused decoding ends quietly; the JSON form's refusal reaches the caller.
        manager.parseSecret("a&b&c&d&e&f&g&h");
        assertThrows(InvalidKeyException.class, () -> manager.parseSecret("eyJjbGllbnQiOnt9fQ=="));

        assertNull(store.configuration);
        assertNull(store.settings.getString("sdk_secret", null));
    }
}
