// Stand-in for Unity's UnityPlayerActivity: the game engine is not part of this module.
// The activity runs with no engine view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
