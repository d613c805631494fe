package com.elnoro.autoanswer.billing;

import android.app.Activity;

public class UpgradeActivity extends Activity {
}
