// Stand-in for the support library's FragmentActivity (not served here): the framework Activity.
package android.support.v4.app;

import android.app.Activity;

/**
 * A plain Activity here, without the library's getSupportFragmentManager.
 */
public class FragmentActivity extends Activity {
}
