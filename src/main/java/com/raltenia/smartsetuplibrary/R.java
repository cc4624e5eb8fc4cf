package com.raltenia.smartsetuplibrary;

public final class R {
	public static final class array {
		public static final int language_arrays=0x7f070001;
		public static final int unit_arrays=0x7f070000;
	}
	public static final class color {
		public static final int cell_background=0x7f090001;
		public static final int cell_text2_foreground=0x7f090002;
		public static final int screen_background=0x7f090000;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f050000;
		public static final int activity_vertical_margin=0x7f050001;
	}
	public static final class drawable {
		public static final int ic_exclamation=0x7f020000;
		public static final int ic_settings=0x7f020002;
		public static final int ic_tick=0x7f020003;
		public static final int pager_indicator_active=0x7f020004;
		public static final int pager_indicator_bg=0x7f020005;
		public static final int pager_indicator_inactive=0x7f020006;
	}
	public static final class id {
		public static final int action_done=0x7f0d002f;
		public static final int action_settings=0x7f0d0030;
		public static final int aboutSectionTextView=0x7f0d0023;
		public static final int appVersionTextView=0x7f0d0024;
		public static final int bike1DistanceEditText=0x7f0d0008;
		public static final int bike1DistanceUnit=0x7f0d000a;
		public static final int bike1Hour=0x7f0d000c;
		public static final int bike1HourEditText=0x7f0d0009;
		public static final int bike1MinuteEditText=0x7f0d000b;
		public static final int bike1WheelSize=0x7f0d0007;
		public static final int bike2DistanceEditText=0x7f0d0011;
		public static final int bike2DistanceUnit=0x7f0d0013;
		public static final int bike2EnableSwitch=0x7f0d000e;
		public static final int bike2Hour=0x7f0d0015;
		public static final int bike2HourEditText=0x7f0d0012;
		public static final int bike2MinuteEditText=0x7f0d0014;
		public static final int bike2ViewGroup=0x7f0d000f;
		public static final int bike2WheelSize=0x7f0d0010;
		public static final int cancelButton=0x7f0d0002;
		public static final int cellLayoutTemplate=0x7f0d0027;
		public static final int cellRadioTemplate=0x7f0d0028;
		public static final int clearBike1Button=0x7f0d0006;
		public static final int clearBike2Button=0x7f0d000d;
		public static final int communicateProgressBar=0x7f0d0001;
		public static final int communicateStatusText=0x7f0d0000;
		public static final int compatibleModelsWebView=0x7f0d0003;
		public static final int connectStatusImage=0x7f0d001a;
		public static final int copyright_notice_textView=0x7f0d0025;
		public static final int customSizeEditText=0x7f0d002d;
		public static final int customSizeRadioButton=0x7f0d002c;
		public static final int emailLogFileCell=0x7f0d0026;
		public static final int html_page=0x7f0d0016;
		public static final int html_pager=0x7f0d0018;
		public static final int html_pager_indicator_view=0x7f0d0017;
		public static final int languageSpinner=0x7f0d0005;
		public static final int pairActionCell=0x7f0d0021;
		public static final int pairActionText=0x7f0d0022;
		public static final int pairStatusImage=0x7f0d0020;
		public static final int pairedDeviceName=0x7f0d001f;
		public static final int pairingViewGroup=0x7f0d001e;
		public static final int sectionHeadingLayoutTemplate=0x7f0d0029;
		public static final int sectionHeadingTextTemplate=0x7f0d002a;
		public static final int setupBoxName=0x7f0d0019;
		public static final int shopkeeperModeSwitch=0x7f0d001d;
		public static final int shopkeeperSwitchViewGroup=0x7f0d001c;
		public static final int unitSpinner=0x7f0d0004;
		public static final int updateStatusImage=0x7f0d001b;
		public static final int wheelSizesLayout=0x7f0d002e;
		public static final int wheelSizesScrollView=0x7f0d002b;
	}
	public static final class layout {
		public static final int communicate=0x7f030000;
		public static final int compatible_models_not_used=0x7f030001;
		public static final int cycle_computer_settings=0x7f030002;
		public static final int html_page_not_used=0x7f030003;
		public static final int html_pager=0x7f030004;
		public static final int main_screen=0x7f030005;
		public static final int settings=0x7f030006;
		public static final int template_cell_layout=0x7f030007;
		public static final int template_cell_radio=0x7f030008;
		public static final int template_section_heading_layout=0x7f030009;
		public static final int template_section_heading_text=0x7f03000a;
		public static final int wheel_sizes=0x7f03000b;
	}
	public static final class menu {
		public static final int html_pager=0x7f0c0000;
		public static final int main=0x7f0c0001;
	}
	public static final class raw {
		public static final int g_series_1_400=0x7f040001;
		public static final int quick_guide=0x7f040002;
		public static final int quick_guide_page_2=0x7f040004;
		public static final int quick_guide_page_3=0x7f040005;
		public static final int quick_guide_page_4=0x7f040006;
		public static final int quick_guide_page_5=0x7f040007;
		public static final int quick_guide_page_6=0x7f040008;
		public static final int quick_guide_page_7=0x7f040009;
		public static final int step1_install_battery=0x7f04000a;
		public static final int step2_power_on=0x7f04000b;
		public static final int step3_connect=0x7f04000c;
		public static final int step4_input=0x7f04000d;
		public static final int step5_change_mode=0x7f04000e;
		public static final int step6_update=0x7f04000f;
		public static final int tick=0x7f040010;
		public static final int tyres=0x7f040012;
	}
	public static final class string {
		public static final int ABOUT=0x7f06003b;
		public static final int ACTIVATE_SHOPKEEPER_MODE=0x7f06003e;
		public static final int APP_NAME=0x7f060000;
		public static final int BIKE_1=0x7f060015;
		public static final int BIKE_2=0x7f060016;
		public static final int BT_NOT_ENABLED=0x7f06000d;
		public static final int CANCEL=0x7f060002;
		public static final int CIRCUMFERENCE_FORMULA=0x7f060030;
		public static final int CIRCUMFERENCE_MM=0x7f06002f;
		public static final int CLEAR=0x7f06001d;
		public static final int COMPATIBLE_MODELS=0x7f06000a;
		public static final int CONNECTING_SETUP_BOX=0x7f060046;
		public static final int COPYRIGHT=0x7f06003d;
		public static final int CUSTOM_SIZE=0x7f06002e;
		public static final int CYCLE_COMPUTER_SETTINGS=0x7f060013;
		public static final int DONE=0x7f060003;
		public static final int ENABLE=0x7f060017;
		public static final int FEEDBACK_SUPPORT=0x7f06000c;
		public static final int GENERAL=0x7f060014;
		public static final int HOUR=0x7f06001e;
		public static final int INFORMATION=0x7f060009;
		public static final int KEEP_DEVICE=0x7f060042;
		public static final int KILOMETRE=0x7f060020;
		public static final int LANGUAGE=0x7f060019;
		public static final int METRIC=0x7f06002d;
		public static final int MILE=0x7f060021;
		public static final int MINUTE=0x7f06001f;
		public static final int MSG_INCORRECT_ACTIVATION_PASSWORD=0x7f060040;
		public static final int MSG_INVALID_RESPONSE_DATA_FORMAT=0x7f06004b;
		public static final int MSG_INVALID_TYRE_CIRCUMFERENCE=0x7f060032;
		public static final int MSG_MORE_THAN_1_SETUP_BOX_FOUND=0x7f060044;
		public static final int MSG_NO_CYCLE_COMPUTER_ATTACHED_TO_SETUP_BOX=0x7f06004c;
		public static final int MSG_NO_SETUP_BOX_FOUND=0x7f06000f;
		public static final int MSG_NO_TYRE_SIZE=0x7f060031;
		public static final int MSG_ODOMETER_TOO_HIGH=0x7f060022;
		public static final int MSG_RECEIVE_FAIL=0x7f06004a;
		public static final int MSG_SEND_FAIL=0x7f060049;
		public static final int MSG_SETUP_BOX_NOT_CONNECTED=0x7f06000e;
		public static final int MSG_UNABLE_TO_CONNECT_TO_SETUP_BOX=0x7f060010;
		public static final int MSG_UPDATE_FAIL=0x7f06004d;
		public static final int MSG_UPDATE_SUCCESSFUL=0x7f06004e;
		public static final int NOT_PAIRED=0x7f060037;
		public static final int OK=0x7f060001;
		public static final int PAIRED=0x7f060038;
		public static final int PAIRING=0x7f060035;
		public static final int PAIR_SETUP_BOX=0x7f060039;
		public static final int PROMPT_DISABLE_SHOPKEEPER_MODE=0x7f060012;
		public static final int PROMPT_DISCONNECT_SETUP_BOX=0x7f060011;
		public static final int PROMPT_ENTER_ACTIVATION_PASSWORD=0x7f06003f;
		public static final int PROMPT_UNPAIR_SETUP_BOX=0x7f060041;
		public static final int QUICK_GUIDE=0x7f06000b;
		public static final int SEARCHING_SETUP_BOX=0x7f060045;
		public static final int SENDING_TO_SETUP_BOX=0x7f060047;
		public static final int SETTINGS=0x7f060033;
		public static final int SETUP_BOX=0x7f060036;
		public static final int SHOPKEEPER_MODE=0x7f060034;
		public static final int STEPS=0x7f060004;
		public static final int STEPS_1_CONNECT_SETUP_BOX=0x7f060005;
		public static final int STEPS_2_CCS=0x7f060006;
		public static final int STEPS_3_UPDATE_CC=0x7f060007;
		public static final int STEPS_4_DISCONNECT_SETUP_BOX=0x7f060008;
		public static final int SUPPORT_EMAIL_SUBJECT=0x7f06004f;
		public static final int TOTAL_DISTANCE=0x7f06001b;
		public static final int TOTAL_TIME=0x7f06001c;
		public static final int TYRE_16_INCH=0x7f060024;
		public static final int TYRE_20_INCH=0x7f060025;
		public static final int TYRE_24_INCH=0x7f060026;
		public static final int TYRE_26_INCH=0x7f060027;
		public static final int TYRE_27_INCH=0x7f060028;
		public static final int TYRE_28_INCH=0x7f060029;
		public static final int TYRE_29_INCH=0x7f06002a;
		public static final int TYRE_650B_27_5_INCH=0x7f06002b;
		public static final int TYRE_700C=0x7f06002c;
		public static final int TYRE_POPULAR_SIZES=0x7f060023;
		public static final int UNITS=0x7f060018;
		public static final int UNPAIR_DEVICE=0x7f060043;
		public static final int UNPAIR_SETUP_BOX=0x7f06003a;
		public static final int VERSION=0x7f06003c;
		public static final int WAITING_RESPONSE_FROM_SETUP_BOX=0x7f060048;
		public static final int WHEEL_SIZE=0x7f06001a;
	}
	public static final class style {
		public static final int ActivityIndicatorMedium=0x7f080012;
		public static final int AppBaseTheme=0x7f080000;
		public static final int AppTheme=0x7f080001;
		public static final int CellLayout=0x7f080009;
		public static final int CellNumericEditText=0x7f08000e;
		public static final int CellRadio=0x7f080010;
		public static final int CellSpinner=0x7f08000f;
		public static final int CellSwitch=0x7f080011;
		public static final int CellText=0x7f08000a;
		public static final int CellText1=0x7f08000c;
		public static final int CellText2=0x7f08000d;
		public static final int CellViewGroup=0x7f080008;
		public static final int FootNote=0x7f08000b;
		public static final int SectionHeadingLayout=0x7f080006;
		public static final int SectionHeadingText=0x7f080007;
		public static final int SectionedScreenLayout=0x7f080005;
		public static final int SectionedScreenScrollView=0x7f080004;
		public static final int SpinnerItem=0x7f080002;
		public static final int SpinnerItem_DropDownItem=0x7f080003;
		public static final int StatusImage=0x7f080013;
	}
}
