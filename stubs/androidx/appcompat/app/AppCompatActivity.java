// Stand-in for androidx.appcompat's AppCompatActivity, which no registry reached here serves:
// the platform's Activity holds every member MainActivity calls.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Adds nothing to the platform Activity. AndroidX's AppCompatActivity adds members such as
 * getSupportActionBar.
 */
public class AppCompatActivity extends Activity {
}
