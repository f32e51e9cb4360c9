/*
 * Stand-in for the 360 game-centre SDK (a sign-in and billing service, not rebuilt here):
 * the activity that holds its screens, here an empty one.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
