package com.lorrelix.textprogressbar;

public final class R {
	public static final class attr {
		public static final int accentColor=0x7f030000;
		public static final int primaryColor=0x7f0300e9;
		public static final int primaryColorMutable=0x7f0300ea;
		public static final int progressive=0x7f0300f5;
		public static final int text=0x7f03014d;
		public static final int textSize=0x7f030157;
	};
	public static final class string {
		public static final int app_name=0x7f0d003d;
	};
	public static final class styleable {
		public static final int[] ContentProgressBar = {
			0x7f030000, 0x7f0300e9, 0x7f0300ea, 0x7f0300f5,
			0x7f03014d, 0x7f030157
		};
		public static final int ContentProgressBar_accentColor = 0;
		public static final int ContentProgressBar_primaryColor = 1;
		public static final int ContentProgressBar_primaryColorMutable = 2;
		public static final int ContentProgressBar_progressive = 3;
		public static final int ContentProgressBar_text = 4;
		public static final int ContentProgressBar_textSize = 5;
	};
};
