package Ye.Activity;

public final class R {
    public static final class anim {
        public static final int button_anim=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_background=0x7f020000;
        public static final int backward=0x7f020001;
        public static final int big=0x7f020002;
        public static final int check=0x7f020003;
        public static final int delete=0x7f020004;
        public static final int forward=0x7f020005;
        public static final int ice_cool_title_bar=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int play=0x7f020008;
        public static final int plus=0x7f020009;
        public static final int record=0x7f02000a;
        public static final int seekbar_thumb=0x7f02000b;
        public static final int small=0x7f02000c;
        public static final int stop_play=0x7f02000d;
        public static final int stop_record=0x7f02000e;
    }
    public static final class id {
        public static final int backwardButton=0x7f070014;
        public static final int biggerButton=0x7f07000d;
        public static final int channel_1=0x7f070005;
        public static final int channel_2=0x7f070006;
        public static final int checkButton=0x7f07000e;
        public static final int deleteButton=0x7f070019;
        public static final int encoderACC=0x7f070009;
        public static final int encoderAMR_NB=0x7f070007;
        public static final int encoderAMR_WB=0x7f070008;
        public static final int fileAttr=0x7f070001;
        public static final int fileName=0x7f070000;
        public static final int forwardButton=0x7f070015;
        public static final int headset_mode=0x7f07001b;
        public static final int highBitRate=0x7f070004;
        public static final int loudSpeaker_mode=0x7f07001a;
        public static final int lowBitRate=0x7f070002;
        public static final int lrcView=0x7f07000b;
        public static final int mediumBitRate=0x7f070003;
        public static final int myAccompanimentList=0x7f070016;
        public static final int myControlLayout=0x7f070010;
        public static final int myLrcControlLayout=0x7f07000c;
        public static final int myRecordLayout=0x7f07000a;
        public static final int mySeekToLayout=0x7f070013;
        public static final int myTipsToastLayout=0x7f07001c;
        public static final int myVolumeSeekBar=0x7f070012;
        public static final int myVolumeText=0x7f070011;
        public static final int playButton=0x7f070018;
        public static final int smallerButton=0x7f07000f;
        public static final int startButton=0x7f070017;
        public static final int toastText=0x7f07001d;
    }
    public static final class layout {
        public static final int accompaniment_list_item=0x7f030000;
        public static final int bitrate_setting_dialog_content=0x7f030001;
        public static final int channel_setting_dialog_content=0x7f030002;
        public static final int dialog_title=0x7f030003;
        public static final int encoder_setting_dialog_content=0x7f030004;
        public static final int main=0x7f030005;
        public static final int new_amrfile_dialog_content=0x7f030006;
        public static final int recommand_dialog_content=0x7f030007;
        public static final int record_list_item=0x7f030008;
        public static final int record_mode_setting_dialog_content=0x7f030009;
        public static final int seekbar_style=0x7f03000a;
        public static final int toast_content=0x7f03000b;
    }
    public static final class string {
        public static final int accompanimentListName=0x7f05000c;
        public static final int app_name=0x7f050000;
        public static final int channel_1=0x7f050004;
        public static final int channel_2=0x7f050005;
        public static final int create_over=0x7f050011;
        public static final int delete=0x7f05000f;
        public static final int delete_failed=0x7f050010;
        public static final int encoder_acc=0x7f050008;
        public static final int encoder_amr_nb=0x7f050006;
        public static final int encoder_amr_wb=0x7f050007;
        public static final int headset_mode=0x7f050009;
        public static final int highBitRate=0x7f050003;
        public static final int loudSpeaker_mode=0x7f05000a;
        public static final int lowBitRate=0x7f050001;
        public static final int mediumBitRate=0x7f050002;
        public static final int nameLength=0x7f050013;
        public static final int nameSame=0x7f050012;
        public static final int no_accompaniment=0x7f050014;
        public static final int recordListName=0x7f05000b;
        public static final int record_mode_headset=0x7f050015;
        public static final int record_mode_loudSpeaker=0x7f050016;
        public static final int suggestion=0x7f05000e;
        public static final int tips=0x7f05000d;
    }
    public static final class style {
        public static final int ListItemText=0x7f060000;
        public static final int ListTitleText=0x7f060001;
    }
}
