package plugin.library;

public final class R {
	public static final class drawable {
		public static final int _corona_splash_screen=0x7f060000;
	}
}
