// Stand-in for the cocos2d-x engine's handler: only the activity that the engine reports to.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHandler {

    public static Activity ACTIVITY_CONTEXT = null;
}
