// Stand-in for the Unity player (the engine is not rebuilt): only the activity it runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;
}
