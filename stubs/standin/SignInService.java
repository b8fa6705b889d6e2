// Stand-in for the sign-in service (Facebook, Twitter, Google and e-mail sign-in): it signs nobody in
// and says so.
package standin;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class SignInService {
    public interface Listener {
        void onSignedIn(String provider);
    }

    public static void showForm(Context context, Listener listener) {
        Log.i("SignIn", "Sign-in is not available here: nobody was signed in");
        Toast.makeText(context, "Sign-in is not available here", Toast.LENGTH_SHORT).show();
    }
}
