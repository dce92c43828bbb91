package com.briviria.plugins.xplore;

public final class R {
  private R() {}
  public static final class mipmap {
	public static final int app_icon=0x7f0b0000;
	public static final int app_icon_foreground=0x7f0b0001;
	public static final int icon_not=0x7f0b0002;

	private mipmap() {}
  }
}
