package com.yx.quote;

public final class R {
	private R() {
	}

	 public static final class string {
	      public static int app_name = 2131820789;

	      private string() {
	      }
	   }
}
