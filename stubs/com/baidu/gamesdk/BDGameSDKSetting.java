// Stand-in for the Baidu game SDK's settings (Baidu's sign-in and billing service is not rebuilt).
package com.baidu.gamesdk;

public class BDGameSDKSetting {
	public enum Orientation { PORTRAIT, LANDSCAPE }

	private Orientation orientation;

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public Orientation getOrientation() {
		return orientation;
	}
}
