package Ye.Activity;

/**
 * 
 * 类名称：AppConstant 类描述：系统配置类 主要是广播Action和音频编码器的常量
 * 
 */
public final class AppConstant {

    /**
     * 广播 getAction的常量类 UPDATE_LRC_ACTION：更新歌词面板的广播 RECORD_FILE_END_ACTION：表示当前在播放器中结束播放时的广播
     * 
     * 
     */
    public final class BroadCastAction {
        /**
         * Senders and receivers match on this exact string, so both sides should use the constant
         * rather than a copy of the text.
         */
        public static final String          UPDATE_LRC_ACTION       = "Ye.Activity.AppConstant.UPDATE_LRC_ACTION";

        public final static String          RECORD_FILE_END_ACTION  = "Ye.Activity.AppConstant.RECORD_FILE_END_ACTION";
    }

    /**
     * 编码器选项的常量类 主要是用来设置音频编码器的配置 AMR_NB：存储的amr文件的大小小，音质相对差 AMR_WB：存储的amr文件的大小大，音质相对高
     * AAC：存储的m4a的文件的大小大，音质相对高
     * 
     * 
     */
    public final class AudioEncoder {
        /**
         * The values equal MediaRecorder.AudioEncoder's AMR_NB, AMR_WB and AAC, since MainActivity
         * hands them to the recorder.
         */
        public final static int             AMR_NB                  = 1;

        public final static int             AMR_WB                  = 2;

        public final static int             AAC                     = 3;
    }

};
