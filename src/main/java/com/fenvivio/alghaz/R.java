package com.fenvivio.alghaz;

public final class R {

	public static final class color {
		public static final int bg = 0x7f010000;
		public static final int card = 0x7f010001;
		public static final int gold = 0x7f010002;
		public static final int green = 0x7f010003;
		public static final int red = 0x7f010004;
		public static final int text = 0x7f010005;
	}

	public static final class drawable {
		public static final int btn = 0x7f020000;
		public static final int btn_small = 0x7f020001;
	}

	public static final class mipmap {
		public static final int ic_launcher = 0x7f030000;
	}

	public static final class raw {
		public static final int ach1 = 0x7f040000;
		public static final int ach2 = 0x7f040001;
		public static final int ach3 = 0x7f040002;
		public static final int ach4 = 0x7f040003;
		public static final int ach5 = 0x7f040004;
		public static final int applause = 0x7f040005;
		public static final int audience = 0x7f040006;
		public static final int back = 0x7f040007;
		public static final int bell = 0x7f040008;
		public static final int buzz = 0x7f040009;
		public static final int c01 = 0x7f04000a;
		public static final int c02 = 0x7f04000b;
		public static final int c03 = 0x7f04000c;
		public static final int c04 = 0x7f04000d;
		public static final int c05 = 0x7f04000e;
		public static final int c06 = 0x7f04000f;
		public static final int c07 = 0x7f040010;
		public static final int c08 = 0x7f040011;
		public static final int c09 = 0x7f040012;
		public static final int c10 = 0x7f040013;
		public static final int change_q = 0x7f040014;
		public static final int click = 0x7f040015;
		public static final int coin = 0x7f040016;
		public static final int correct = 0x7f040017;
		public static final int daily = 0x7f040018;
		public static final int fanfare = 0x7f040019;
		public static final int gameover = 0x7f04001a;
		public static final int levelfail = 0x7f04001b;
		public static final int levelup = 0x7f04001c;
		public static final int open = 0x7f04001d;
		public static final int phone_hangup = 0x7f04001e;
		public static final int phone_pickup = 0x7f04001f;
		public static final int phone_ring = 0x7f040020;
		public static final int purchase = 0x7f040021;
		public static final int q01 = 0x7f040022;
		public static final int q02 = 0x7f040023;
		public static final int q03 = 0x7f040024;
		public static final int q04 = 0x7f040025;
		public static final int q05 = 0x7f040026;
		public static final int q06 = 0x7f040027;
		public static final int q07 = 0x7f040028;
		public static final int q08 = 0x7f040029;
		public static final int q09 = 0x7f04002a;
		public static final int q10 = 0x7f04002b;
		public static final int q11 = 0x7f04002c;
		public static final int q12 = 0x7f04002d;
		public static final int q13 = 0x7f04002e;
		public static final int q14 = 0x7f04002f;
		public static final int q15 = 0x7f040030;
		public static final int q16 = 0x7f040031;
		public static final int q17 = 0x7f040032;
		public static final int q18 = 0x7f040033;
		public static final int q19 = 0x7f040034;
		public static final int q20 = 0x7f040035;
		public static final int q21 = 0x7f040036;
		public static final int q22 = 0x7f040037;
		public static final int q23 = 0x7f040038;
		public static final int q24 = 0x7f040039;
		public static final int q25 = 0x7f04003a;
		public static final int q26 = 0x7f04003b;
		public static final int remove_two = 0x7f04003c;
		public static final int reward = 0x7f04003d;
		public static final int star = 0x7f04003e;
		public static final int streak = 0x7f04003f;
		public static final int toggle_off = 0x7f040040;
		public static final int toggle_on = 0x7f040041;
		public static final int unlock = 0x7f040042;
		public static final int wheel_spin = 0x7f040043;
		public static final int wheel_tick = 0x7f040044;
		public static final int wheel_win = 0x7f040045;
		public static final int whoosh = 0x7f040046;
		public static final int wrong = 0x7f040047;
		public static final int xp_gain = 0x7f040048;
	}

	public static final class string {
		public static final int app_name = 0x7f050000;
	}

	public static final class style {
		public static final int AnswerButton = 0x7f060000;
		public static final int AppTheme = 0x7f060001;
		public static final int BigButton = 0x7f060002;
		public static final int SmallButton = 0x7f060003;
	}
}
