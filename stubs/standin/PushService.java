// Stand-in for the push service: it issues a new registration token for an app and sender, and forgets
// the token when it is unregistered.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PushService {
    public static final Map<String, String> registrations = new HashMap<>();

    public static String register(String regId, String senderId) {
        String token = UUID.randomUUID().toString();
        registrations.put(token, regId + "/" + senderId);
        return token;
    }

    public static void unregister(String token) {
        registrations.remove(token);
    }
}
