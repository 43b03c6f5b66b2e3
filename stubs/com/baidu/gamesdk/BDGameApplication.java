// Stand-in for the Baidu game SDK's application class (Baidu's sign-in and billing service is not rebuilt).
package com.baidu.gamesdk;

import android.app.Application;

public class BDGameApplication extends Application {
}
