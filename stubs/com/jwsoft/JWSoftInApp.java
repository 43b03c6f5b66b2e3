// Stand-in for the maker's in-app store module, which this Baidu build does not ship.
package com.jwsoft;

public class JWSoftInApp {
	public static int getIdentifier(int nType) {
		throw new UnsupportedOperationException("in-app store module not shipped in the Baidu build");
	}
}
