// Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity (the appcompat-v7 AAR is not
// served here): BaseActivity's base class; the app uses no appcompat API, so it is the support-v4
// FragmentActivity as it stands.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
