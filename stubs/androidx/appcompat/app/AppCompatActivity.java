// Stand-in for androidx.appcompat's AppCompatActivity (Google's repository is not reachable here):
// a plain framework Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Empty body: none of androidx's action bar, delegate or theme checks.
 */
public class AppCompatActivity extends Activity {
}
