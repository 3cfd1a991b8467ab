package at.DS.mobilecis;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * The ringing alarm, started by AlarmReceiver: shows the first lesson and the time over the lock
 * screen, rings and vibrates until the SlideButton dismisses (right end) or snoozes (left end),
 * or until AlarmSilence minutes have passed.
 */
public class Alarm_View extends AppCompatActivity {
    private MediaPlayer player;
    private Vibrator vibrator;
    private final Handler handler = new Handler();
    private final Runnable silence = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.alarm_view);
        final SharedPreferences settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        ((TextView) findViewById(R.id.alarm_lecture)).setText(settings.getString("AlarmLecture", ""));
        ((TextView) findViewById(R.id.alarm_time)).setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date()));

        SlideButton slideButton = (SlideButton) findViewById(R.id.slideButton);
        slideButton.setSlideButtonListener(new SlideButton.SlideButtonListener() {
            @Override
            public void handleSlide(int progress) {
                if (progress == 0) {
                    new AlarmReceiver().setAlarm(Alarm_View.this,
                            System.currentTimeMillis() + settings.getInt("snooze_duration", 5) * 60000L);
                }
                finish();
            }
        });

        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[]{0, 800, 800}, 0);
        handler.postDelayed(silence, settings.getInt("AlarmSilence", 10) * 60000L);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(silence);
        player.release();
        vibrator.cancel();
        super.onDestroy();
    }
}
