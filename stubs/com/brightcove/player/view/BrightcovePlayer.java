// Stand-in for Brightcove's player activity (not served): a plain Activity.
package com.brightcove.player.view;

import android.app.Activity;

public class BrightcovePlayer extends Activity {
}
