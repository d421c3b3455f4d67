/*
 * Binds Java to the native library BrideTra through int language codes, each labelled by a Chinese
 * comment, and static native methods named for opening and closing an OCR engine, setting its
 * language, recognizing an image given as an int array with width and height, and reading back
 * word and text-line rectangles and strings. All behaviour of those methods lives in native code.
 * The static initializer loads the library when the class is first initialized.
 */
package com.bridetra;

/**
 * Holds only constants and static natives and keeps no instance state. Codes 1 to 11 cover the
 * first six languages plus French, German, Italian, Portuguese and Spanish, which sit out of
 * numeric order among the rest. Codes 12 to 70 run one per language with no gaps or duplicates.
 */
public final class Native {
	// 简体中文
	public static final int TIANRUI_LANGUAGE_CHINESE_SIMPLIFIED = 2;

	// 英文
	public static final int TIANRUI_LANGUAGE_ENGLISH = 6;

	// 日语
	public static final int TIANRUI_LANGUAGE_JAPANESE = 3;

	// 中英文混合
	public static final int TIANRUI_LANGUAGE_CHINESE_MIXED = 1;

	// 韩语
	public static final int TIANRUI_LANGUAGE_KOREAN = 4;

	// 俄语
	public static final int TIANRUI_LANGUAGE_RUSSIAN = 5;


	//南非语
	public static final int TIANRUI_LANGUAGE_AFRIKAANS					 =  12;

	//阿尔巴尼亚语
	public static final int TIANRUI_LANGUAGE_ALBANIAN					 =  13;

	//阿塞拜疆语
	public static final  int TIANRUI_LANGUAGE_AZERBAIJANI				 =  14;

	//巴斯克语
	public static final int TIANRUI_LANGUAGE_BASQUE						 =  15;

	//波斯尼亚语
	public static final int TIANRUI_LANGUAGE_BOSNIAN					 =  16;

	//保加利亚语
	public static final int TIANRUI_LANGUAGE_BULGARIAN					 =  17;

	//加泰罗尼亚
	public static final int TIANRUI_LANGUAGE_CATALAN					 =  18;

	//宿务语（菲律宾）
	public static final int TIANRUI_LANGUAGE_CEBUANO					 =  19;

	//克罗地亚语
	public static final int TIANRUI_LANGUAGE_CROATIAN					 =  20;

	//捷克语
	public static final int TIANRUI_LANGUAGE_CZECH						 =  21;

	//丹麦语
	public static final int TIANRUI_LANGUAGE_DANISH						 =  22;

	//荷兰语
	public static final int TIANRUI_LANGUAGE_DUTCH						 =  23;

	//爱沙尼亚语
	public static final int TIANRUI_LANGUAGE_ESTONIAN					 =  24;

	//斐济语
	public static final int TIANRUI_LANGUAGE_FIJIAN						 =  25;

	//芬兰语
	public static final int TIANRUI_LANGUAGE_FINNISH					 =  26;

	//法语
	public static final int TIANRUI_LANGUAGE_FRENCH						 =  7;

	//加利西亚语
	public static final int TIANRUI_LANGUAGE_GALICIAN					 =  27;

	//干达语
	public static final int TIANRUI_LANGUAGE_GANDA						 =  28;

	//德语
	public static final int TIANRUI_LANGUAGE_GERMAN						 =  8;

	//瓜拉尼语
	public static final int TIANRUI_LANGUAGE_GUARANI					 =  29;

	//匈牙利语
	public static final int TIANRUI_LANGUAGE_HUNGARIAN					 =  30;

	//冰岛语
	public static final int TIANRUI_LANGUAGE_ICELANDIC					 =  31;

	//印度尼西亚语
	public static final int TIANRUI_LANGUAGE_INDONESIAN					 =  32;

	//爱尔兰语
	public static final int TIANRUI_LANGUAGE_IRISH						 =  33;

	//意大利语
	public static final int TIANRUI_LANGUAGE_ITALIAN					 =  9;

	//景颇语
	public static final int TIANRUI_LANGUAGE_JINGPO						 =  34;

	//卡舒比语
	public static final int TIANRUI_LANGUAGE_KASUB						 =  35;

	//哈萨克语
	public static final int TIANRUI_LANGUAGE_KAZAKH						 =  36;

	//吉尔吉斯语
	public static final int TIANRUI_LANGUAGE_KIRGHIZ					 =  37;

	//拉丁语
	public static final int TIANRUI_LANGUAGE_LINGUA_LATINA				 =  38;

	//拉脱维亚语
	public static final int TIANRUI_LANGUAGE_LATVIAN					 =  39;

	//立陶宛语
	public static final int TIANRUI_LANGUAGE_LITHUANIAN					 =  40;

	//卢森堡语
	public static final  int TIANRUI_LANGUAGE_LUXEMBOURGIAN				 =  41;

	//马来语
	public static final int TIANRUI_LANGUAGE_MALAY						 =  42;

	//马耳他语
	public static final int TIANRUI_LANGUAGE_MALTESE					 =  43;

	//毛利语
	public static final int TIANRUI_LANGUAGE_MAORI						 =  44;

	//马其顿
	public static final int TIANRUI_LANGUAGE_MACEDONIAN					 =  45;

	//蒙古语
	public static final int TIANRUI_LANGUAGE_MONGOLIAN					 =  46;

	//挪威
	public static final int TIANRUI_LANGUAGE_NORWEGIAN					 =  47;

	//波兰语
	public static final int TIANRUI_LANGUAGE_POLISH						 =  48;

	//葡萄牙语
	public static final int TIANRUI_LANGUAGE_PORTUGUESE					 =  10;

	//克丘亚语
	public static final int TIANRUI_LANGUAGE_QUECHUA					 =  49;

	//罗马尼亚
	public static final int TIANRUI_LANGUAGE_ROMANIAN					 =  50;

	//卢旺达语
	public static final int TIANRUI_LANGUAGE_RWANDA						 =  51;

	//塞尔维亚语（拉丁文）
	public static final int TIANRUI_LANGUAGE_SERBIAN_LATINA				 =  52;

	//塞尔维亚语（西里尔文）
	public static final int TIANRUI_LANGUAGE_SERBIAN_CYRIL				 =  53;

	//斯洛文尼亚语
	public static final int TIANRUI_LANGUAGE_SLOVENIAN					 =  54;

	//索马里语
	public static final int TIANRUI_LANGUAGE_SOMALI						 =  55;

	//西班牙语
	public static final int TIANRUI_LANGUAGE_SPANISH					 =  11;

	//斯瓦希里语
	public static final int TIANRUI_LANGUAGE_SWAHILI					 =  56;

	//瑞典语
	public static final int TIANRUI_LANGUAGE_SWEDISH					 =  57;

	//斯洛伐克语
	public static final int TIANRUI_LANGUAGE_SLOVAK						 =  58;

	//他加禄语
	public static final int TIANRUI_LANGUAGE_TAGALOG					 =  59;

	//塔吉克
	public static final int TIANRUI_LANGUAGE_TAJIK						 =  60;

	//鞑靼语
	public static final int TIANRUI_LANGUAGE_TATAR						 =  61;

	//土耳其语
	public static final int TIANRUI_LANGUAGE_TURKISH					 =  62;

	//土库曼语（拉丁文）
	public static final int TIANRUI_LANGUAGE_TURKMEN_LATINA				 =  63;

	//乌兹别克语（拉丁文）
	public static final int TIANRUI_LANGUAGE_UZBEK_LATINA				 =  64;

	//乌兹别克语（西里尔文）
	public static final int TIANRUI_LANGUAGE_UZBEK_CYRIL				 =  65;

	//乌克兰语
	public static final int TIANRUI_LANGUAGE_UKRAINIAN					 =  66;

	//威尔士语
	public static final int TIANRUI_LANGUAGE_WELSH						 =  67;

	//科萨语
	public static final int TIANRUI_LANGUAGE_XHOSA						 =  68;

	//壮语
	public static final int TIANRUI_LANGUAGE_ZHUANG						 =  69;

	//祖鲁语
	public static final int TIANRUI_LANGUAGE_ZULU						 =  70;

	/**
	 * Takes a String and returns an int status; the meaning of both is defined by the native
	 * library, not by any Java code here.
	 */
	public native static int openOcrEngine(String data);

	/**
	 * Takes no arguments, so it can only act on state held on the native side, not on a handle
	 * returned by openOcrEngine.
	 */
	public native static int closeOcrEngine();

	/**
	 * The argument is a plain int, so nothing in Java checks that it is one of the codes above;
	 * for example, passing TIANRUI_LANGUAGE_ENGLISH sends 6.
	 */
	public native static int setOcrLanguage(int language);

	/**
	 * Returns rectangles packed into a flat int array; how many ints make up one rectangle is
	 * defined by the native side.
	 */
	public native static int[] getWholeWordRect();

	public native static String[] getWholeWordResult();

	public native static int[] getWholeTextLineRect();

	public native static String[] getWholeTextLineResult();

	/**
	 * The array and both dimensions go to native code as they are, with no length check on the
	 * Java side.
	 */
	public native static int recognizeImage(int[] data, int width, int height);

	static {
		// Runs once at class initialization, before any native method here can be linked. If the
		// library is not found, System.loadLibrary throws UnsatisfiedLinkError and the class fails
		// to initialize.
		System.loadLibrary("BrideTra");
	}
}
