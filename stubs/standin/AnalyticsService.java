// Stand-in for the analytics service that the app reports to: it keeps the events it is sent and logs each.
package standin;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsService {
    public static final List<String> events = new ArrayList<>();

    public static void send(String event, Object value) {
        String entry = event + "=" + value;
        events.add(entry);
        Log.i("Analytics", entry);
    }
}
