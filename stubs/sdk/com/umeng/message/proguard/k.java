// Stand-in for the Umeng push SDK's obfuscated holder of the exception removeAlias declares.
package com.umeng.message.proguard;

public class k {

	public static class e extends Exception {
		public e(String message) {
			super(message);
		}
	}
}
