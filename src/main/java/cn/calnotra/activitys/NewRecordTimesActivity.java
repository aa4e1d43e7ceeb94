package cn.calnotra.activitys;

/**
 * 录音
 * 
 * The recording screen that ActivityUtil.toAudioRecordActivity opens for a result (the web page's
 * selectAudio). It is AudioRecordActivity as it stands: hold to record, release to finish with
 * RESULT_OK and the file path in AudioRecordActivity.NAME_FILE_PATH, which is where the caller
 * reads it.
 */
public class NewRecordTimesActivity extends AudioRecordActivity {

}
