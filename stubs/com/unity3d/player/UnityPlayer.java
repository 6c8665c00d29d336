// Stand-in for Unity's player: holds the activity that Unity hands its plug-ins. It runs no game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
  public static Activity currentActivity;
}
