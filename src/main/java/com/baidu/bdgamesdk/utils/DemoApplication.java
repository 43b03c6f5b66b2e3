/*
 * Application subclass that only defers to BDGameApplication's own startup in onCreate.
 */
package com.baidu.bdgamesdk.utils;

import com.baidu.gamesdk.BDGameApplication;

public class DemoApplication extends BDGameApplication {

	@Override
    public void onCreate() {
 		super.onCreate();
    }
    
}
