package com.selrelio.gifface;

public final class R {
	public static final class attr {
		public static final int centered = 0x7f010001;
		public static final int fillColor = 0x7f010002;
		public static final int isDynamic = 0x7f010000;
		public static final int pageColor = 0x7f010003;
		public static final int pstsDividerColor = 0x7f01000b;
		public static final int pstsDividerPadding = 0x7f01000e;
		public static final int pstsIndicatorColor = 0x7f010009;
		public static final int pstsIndicatorHeight = 0x7f01000c;
		public static final int pstsScrollOffset = 0x7f010010;
		public static final int pstsShouldExpand = 0x7f010012;
		public static final int pstsTabBackground = 0x7f010011;
		public static final int pstsTabPaddingLeftRight = 0x7f01000f;
		public static final int pstsTextAllCaps = 0x7f010013;
		public static final int pstsUnderlineColor = 0x7f01000a;
		public static final int pstsUnderlineHeight = 0x7f01000d;
		public static final int radius = 0x7f010004;
		public static final int snap = 0x7f010005;
		public static final int strokeColor = 0x7f010006;
		public static final int strokeWidth = 0x7f010007;
		public static final int vpiCirclePageIndicatorStyle = 0x7f010008;
	}

	public static final class bool {
		public static final int default_circle_indicator_centered = 0x7f080000;
		public static final int default_circle_indicator_snap = 0x7f080001;
	}

	public static final class color {
		public static final int background_tab_pressed = 0x7f070000;
		public static final int default_circle_indicator_fill_color = 0x7f070002;
		public static final int default_circle_indicator_page_color = 0x7f070003;
		public static final int default_circle_indicator_stroke_color = 0x7f070004;
		public static final int indicator_color = 0x7f070001;
	}

	public static final class dimen {
		public static final int default_circle_indicator_radius = 0x7f0a0000;
		public static final int default_circle_indicator_stroke_width = 0x7f0a0001;
	}

	public static final class drawable {
		public static final int background_tab = 0x7f020053;
		public static final int emoji_bg = 0x7f0200f8;
		public static final int emoji_ime_bg = 0x7f0200f9;
		public static final int f000 = 0x7f02010b;
		public static final int f001 = 0x7f02010c;
		public static final int f002 = 0x7f02010d;
		public static final int f003 = 0x7f02010e;
		public static final int f004 = 0x7f02010f;
		public static final int f005 = 0x7f020110;
		public static final int f006 = 0x7f020111;
		public static final int f007 = 0x7f020112;
		public static final int f008 = 0x7f020113;
		public static final int f009 = 0x7f020114;
		public static final int f010 = 0x7f020115;
		public static final int f011 = 0x7f020116;
		public static final int f012 = 0x7f020117;
		public static final int f013 = 0x7f020118;
		public static final int f014 = 0x7f020119;
		public static final int f015 = 0x7f02011a;
		public static final int f016 = 0x7f02011b;
		public static final int f017 = 0x7f02011c;
		public static final int f018 = 0x7f02011d;
		public static final int f019 = 0x7f02011e;
		public static final int f020 = 0x7f02011f;
		public static final int f021 = 0x7f020120;
		public static final int f022 = 0x7f020121;
		public static final int f023 = 0x7f020122;
		public static final int f024 = 0x7f020123;
		public static final int f025 = 0x7f020124;
		public static final int f026 = 0x7f020125;
		public static final int f027 = 0x7f020126;
		public static final int f028 = 0x7f020127;
		public static final int f029 = 0x7f020128;
		public static final int f030 = 0x7f020129;
		public static final int f031 = 0x7f02012a;
		public static final int f032 = 0x7f02012b;
		public static final int f033 = 0x7f02012c;
		public static final int f034 = 0x7f02012d;
		public static final int f035 = 0x7f02012e;
		public static final int f036 = 0x7f02012f;
		public static final int f037 = 0x7f020130;
		public static final int f038 = 0x7f020131;
		public static final int f039 = 0x7f020132;
		public static final int f040 = 0x7f020133;
		public static final int f041 = 0x7f020134;
		public static final int f042 = 0x7f020135;
		public static final int f043 = 0x7f020136;
		public static final int f044 = 0x7f020137;
		public static final int f045 = 0x7f020138;
		public static final int f046 = 0x7f020139;
		public static final int f047 = 0x7f02013a;
		public static final int f048 = 0x7f02013b;
		public static final int f049 = 0x7f02013c;
		public static final int f050 = 0x7f02013d;
		public static final int f051 = 0x7f02013e;
		public static final int f052 = 0x7f02013f;
		public static final int f053 = 0x7f020140;
		public static final int f054 = 0x7f020141;
		public static final int f055 = 0x7f020142;
		public static final int f056 = 0x7f020143;
		public static final int f057 = 0x7f020144;
		public static final int f058 = 0x7f020145;
		public static final int f059 = 0x7f020146;
		public static final int f060 = 0x7f020147;
		public static final int f061 = 0x7f020148;
		public static final int f062 = 0x7f020149;
		public static final int f063 = 0x7f02014a;
		public static final int f064 = 0x7f02014b;
		public static final int f065 = 0x7f02014c;
		public static final int f066 = 0x7f02014d;
		public static final int f067 = 0x7f02014e;
		public static final int f068 = 0x7f02014f;
		public static final int f069 = 0x7f020150;
		public static final int f070 = 0x7f020151;
		public static final int f071 = 0x7f020152;
		public static final int f072 = 0x7f020153;
		public static final int f073 = 0x7f020154;
		public static final int f074 = 0x7f020155;
		public static final int f075 = 0x7f020156;
		public static final int f076 = 0x7f020157;
		public static final int f077 = 0x7f020158;
		public static final int f078 = 0x7f020159;
		public static final int f079 = 0x7f02015a;
		public static final int f080 = 0x7f02015b;
		public static final int f081 = 0x7f02015c;
		public static final int f082 = 0x7f02015d;
		public static final int f083 = 0x7f02015e;
		public static final int f084 = 0x7f02015f;
		public static final int f085 = 0x7f020160;
		public static final int f086 = 0x7f020161;
		public static final int f087 = 0x7f020162;
		public static final int f088 = 0x7f020163;
		public static final int f089 = 0x7f020164;
		public static final int f090 = 0x7f020165;
		public static final int f091 = 0x7f020166;
		public static final int f092 = 0x7f020167;
		public static final int f093 = 0x7f020168;
		public static final int f094 = 0x7f020169;
		public static final int f095 = 0x7f02016a;
		public static final int f096 = 0x7f02016b;
		public static final int f097 = 0x7f02016c;
		public static final int f098 = 0x7f02016d;
		public static final int f099 = 0x7f02016e;
		public static final int f100 = 0x7f02016f;
		public static final int f101 = 0x7f020170;
		public static final int f102 = 0x7f020171;
		public static final int f103 = 0x7f020172;
		public static final int f104 = 0x7f020173;
		public static final int f105 = 0x7f020174;
		public static final int f106 = 0x7f020175;
		public static final int f_static_000 = 0x7f020176;
		public static final int f_static_001 = 0x7f020177;
		public static final int f_static_002 = 0x7f020178;
		public static final int f_static_003 = 0x7f020179;
		public static final int f_static_004 = 0x7f02017a;
		public static final int f_static_005 = 0x7f02017b;
		public static final int f_static_006 = 0x7f02017c;
		public static final int f_static_007 = 0x7f02017d;
		public static final int f_static_008 = 0x7f02017e;
		public static final int f_static_009 = 0x7f02017f;
		public static final int f_static_010 = 0x7f020180;
		public static final int f_static_011 = 0x7f020181;
		public static final int f_static_012 = 0x7f020182;
		public static final int f_static_013 = 0x7f020183;
		public static final int f_static_014 = 0x7f020184;
		public static final int f_static_015 = 0x7f020185;
		public static final int f_static_016 = 0x7f020186;
		public static final int f_static_017 = 0x7f020187;
		public static final int f_static_018 = 0x7f020188;
		public static final int f_static_019 = 0x7f020189;
		public static final int f_static_020 = 0x7f02018a;
		public static final int f_static_021 = 0x7f02018b;
		public static final int f_static_022 = 0x7f02018c;
		public static final int f_static_023 = 0x7f02018d;
		public static final int f_static_024 = 0x7f02018e;
		public static final int f_static_025 = 0x7f02018f;
		public static final int f_static_026 = 0x7f020190;
		public static final int f_static_027 = 0x7f020191;
		public static final int f_static_028 = 0x7f020192;
		public static final int f_static_029 = 0x7f020193;
		public static final int f_static_030 = 0x7f020194;
		public static final int f_static_031 = 0x7f020195;
		public static final int f_static_032 = 0x7f020196;
		public static final int f_static_033 = 0x7f020197;
		public static final int f_static_034 = 0x7f020198;
		public static final int f_static_035 = 0x7f020199;
		public static final int f_static_036 = 0x7f02019a;
		public static final int f_static_037 = 0x7f02019b;
		public static final int f_static_038 = 0x7f02019c;
		public static final int f_static_039 = 0x7f02019d;
		public static final int f_static_040 = 0x7f02019e;
		public static final int f_static_041 = 0x7f02019f;
		public static final int f_static_042 = 0x7f0201a0;
		public static final int f_static_043 = 0x7f0201a1;
		public static final int f_static_044 = 0x7f0201a2;
		public static final int f_static_045 = 0x7f0201a3;
		public static final int f_static_046 = 0x7f0201a4;
		public static final int f_static_047 = 0x7f0201a5;
		public static final int f_static_048 = 0x7f0201a6;
		public static final int f_static_049 = 0x7f0201a7;
		public static final int f_static_050 = 0x7f0201a8;
		public static final int f_static_051 = 0x7f0201a9;
		public static final int f_static_052 = 0x7f0201aa;
		public static final int f_static_053 = 0x7f0201ab;
		public static final int f_static_054 = 0x7f0201ac;
		public static final int f_static_055 = 0x7f0201ad;
		public static final int f_static_056 = 0x7f0201ae;
		public static final int f_static_057 = 0x7f0201af;
		public static final int f_static_058 = 0x7f0201b0;
		public static final int f_static_059 = 0x7f0201b1;
		public static final int f_static_060 = 0x7f0201b2;
		public static final int f_static_061 = 0x7f0201b3;
		public static final int f_static_062 = 0x7f0201b4;
		public static final int f_static_063 = 0x7f0201b5;
		public static final int f_static_064 = 0x7f0201b6;
		public static final int f_static_065 = 0x7f0201b7;
		public static final int f_static_066 = 0x7f0201b8;
		public static final int f_static_067 = 0x7f0201b9;
		public static final int f_static_068 = 0x7f0201ba;
		public static final int f_static_069 = 0x7f0201bb;
		public static final int f_static_070 = 0x7f0201bc;
		public static final int f_static_071 = 0x7f0201bd;
		public static final int f_static_072 = 0x7f0201be;
		public static final int f_static_073 = 0x7f0201bf;
		public static final int f_static_074 = 0x7f0201c0;
		public static final int f_static_075 = 0x7f0201c1;
		public static final int f_static_076 = 0x7f0201c2;
		public static final int f_static_077 = 0x7f0201c3;
		public static final int f_static_078 = 0x7f0201c4;
		public static final int f_static_079 = 0x7f0201c5;
		public static final int f_static_080 = 0x7f0201c6;
		public static final int f_static_081 = 0x7f0201c7;
		public static final int f_static_082 = 0x7f0201c8;
		public static final int f_static_083 = 0x7f0201c9;
		public static final int f_static_084 = 0x7f0201ca;
		public static final int f_static_085 = 0x7f0201cb;
		public static final int f_static_086 = 0x7f0201cc;
		public static final int f_static_087 = 0x7f0201cd;
		public static final int f_static_088 = 0x7f0201ce;
		public static final int f_static_089 = 0x7f0201cf;
		public static final int f_static_090 = 0x7f0201d0;
		public static final int f_static_091 = 0x7f0201d1;
		public static final int f_static_092 = 0x7f0201d2;
		public static final int f_static_093 = 0x7f0201d3;
		public static final int f_static_094 = 0x7f0201d4;
		public static final int f_static_095 = 0x7f0201d5;
		public static final int f_static_096 = 0x7f0201d6;
		public static final int f_static_097 = 0x7f0201d7;
		public static final int f_static_098 = 0x7f0201d8;
		public static final int f_static_099 = 0x7f0201d9;
		public static final int f_static_100 = 0x7f0201da;
		public static final int f_static_101 = 0x7f0201db;
		public static final int f_static_102 = 0x7f0201dc;
		public static final int f_static_103 = 0x7f0201dd;
		public static final int f_static_104 = 0x7f0201de;
		public static final int f_static_105 = 0x7f0201df;
		public static final int f_static_106 = 0x7f0201e0;
		public static final int ic_emoji_delete = 0x7f020279;
		public static final int ic_emoji_line_light = 0x7f02027a;
		public static final int ic_emoji_people_light = 0x7f02027b;
		public static final int ic_emoji_people_light_activated = 0x7f02027c;
		public static final int ic_emoji_people_light_normal = 0x7f02027d;
		public static final int ic_emoji_recent_light = 0x7f02027e;
		public static final int ic_emoji_recent_light_activated = 0x7f02027f;
		public static final int ic_emoji_recent_light_normal = 0x7f020280;
		public static final int ic_no_emoji_history_light = 0x7f02028d;
		public static final int ic_no_emoji_history_light_activated = 0x7f02028e;
		public static final int line_activated = 0x7f0202de;
		public static final int line_normal = 0x7f0202df;
		public static final int skin_aio_input_bar_bg = 0x7f0203eb;
		public static final int sym_keyboard_delete_holo = 0x7f020475;
		public static final int sym_keyboard_delete_holo_activated = 0x7f020476;
		public static final int sym_keyboard_delete_holo_normal = 0x7f020477;
		public static final int tab_btn_bg_pressed = 0x7f020479;
	}

	public static final class id {
		public static final int back_space = 0x7f0d0226;
		public static final int child_pager = 0x7f0d02b9;
		public static final int grid = 0x7f0d0222;
		public static final int group_tabs = 0x7f0d0225;
		public static final int imageView = 0x7f0d0223;
		public static final int indicator = 0x7f0d02ba;
		public static final int no_recent = 0x7f0d02bb;
		public static final int parent_pager = 0x7f0d0224;
	}

	public static final class integer {
		public static final int default_circle_indicator_orientation = 0x7f090000;
	}

	public static final class layout {
		public static final int emoji_big_grid = 0x7f03006d;
		public static final int emoji_cell = 0x7f03006e;
		public static final int emoji_grid = 0x7f03006f;
		public static final int emoji_keyboard = 0x7f030070;
		public static final int tab_emoji_line = 0x7f0300a1;
		public static final int tab_emoji_qq = 0x7f0300a2;
		public static final int tab_emoji_recent = 0x7f0300a3;
	}

	public static final class styleable {
		public static final int CirclePageIndicator_android_background = 0x00000001;
		public static final int CirclePageIndicator_android_orientation = 0x00000000;
		public static final int CirclePageIndicator_centered = 0x00000002;
		public static final int CirclePageIndicator_fillColor = 0x00000003;
		public static final int CirclePageIndicator_pageColor = 0x00000004;
		public static final int CirclePageIndicator_radius = 0x00000005;
		public static final int CirclePageIndicator_snap = 0x00000006;
		public static final int CirclePageIndicator_strokeColor = 0x00000007;
		public static final int CirclePageIndicator_strokeWidth = 0x00000008;
		public static final int Emojicon_isDynamic = 0x00000000;
		public static final int PagerSlidingTabStrip_pstsDividerColor = 0x00000002;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 0x00000005;
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0x00000000;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 0x00000003;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 0x00000007;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 0x00000009;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 0x00000008;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 0x00000006;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 0x0000000a;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 0x00000001;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 0x00000004;

		public static final int[] CirclePageIndicator = {
			0x010100c4, 0x010100d4, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
		};
		public static final int[] Emojicon = {
			0x7f010000
		};
		public static final int[] PagerSlidingTabStrip = {
			0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
			0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
			0x7f010013
		};
	}
}
