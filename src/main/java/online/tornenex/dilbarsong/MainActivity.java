/*
 * Plays a fixed set of bundled audio tracks from one screen that has a list, play, stop, previous
 * and next buttons, a seek bar, elapsed and total time labels, and a banner ad. Each start
 * releases the current MediaPlayer and creates a new one for a resource in resID. The field awal
 * holds the current track index, shared by the play and skip methods and their completion
 * listeners, and Playing decides which branch previous and next take. After each start, mRunnable
 * reposts itself on mHandler to copy position and duration into the seek bar and labels until
 * berhenti() or onDestroy() cancels it.
 */
package online.tornenex.dilbarsong;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    ImageButton btnPlay, btnStop, btnForward, btnPrev, btnList;
    /**
     * Set true by every start path and set false only in berhenti(); playSong, playPrevious and
     * playNextdulu read it to pick their branch.
     */
    boolean Playing = false;
    MediaPlayer mp;
    private TextView txtTitle, txtCurrent, txtTotal;
    /**
     * Row i of the list shows listContent[i] and plays resID[i], so the two arrays must keep the
     * same length and order.
     */
    final String[] listContent = {"दिलबर", "फर्स्ट क्लास", "अपना टाइम आएगा", "मैं तेरा"};
    final int[] resID = {R.raw.dilbar, R.raw.firstclass, R.raw.apnatimeayega, R.raw.boyfriend};
    int currentPosition = 0, totalDuration = 0, value = 0;
    String audioFile = "";
    int SONG_NUMBER = 0;
    int CURRENT_NUMBER = 0;
    /**
     * Index into resID of the track being played, set by a list click and stepped by the previous
     * and next buttons and by the completion listeners.
     */
    int awal =0;
    private ImageView imgCover;
    private int selectedPosition;

    private AdView mAdView;


    private SeekBar soundSeek;

    /**
     * Created with the activity, so posted runnables run on the thread that built the activity and
     * can touch its views.
     */
    private Handler mHandler = new Handler();

    // Refreshes the seek bar and time labels, then reschedules itself
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mp != null) {
                currentPosition = 0;
                totalDuration = mp.getDuration();
                currentPosition = mp.getCurrentPosition();

                // The seek bar is scaled in milliseconds, with max set to the duration and
                // progress to the position; a 200000 ms track at 50000 ms shows a quarter full.
                soundSeek.setMax(totalDuration);
                soundSeek.setProgress(currentPosition);
                txtCurrent.setText(getFormatTime(currentPosition));
                txtTotal.setText(getFormatTime(totalDuration));
            }
            // Reposts itself every 10 ms even while mp is null, dropping any pending post first so
            // that one loop runs however often a play calls run(); berhenti() and onDestroy() cancel
            // it.
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 10);
        }
    };

    ListView mainList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        mainList = findViewById(R.id.listView);

        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Requests one banner ad for the adView in the layout when the screen is created.
        mAdView.loadAd(adRequest);

        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,listContent);
        mainList.setAdapter(adapter);
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // playSong attaches no completion listener, so a clicked track ends without
                // starting another; storing the row in awal lets previous and next step from it.
                playSong(position);
                selectedPosition = position;
                awal = position;
            }
        });



        btnPlay = findViewById(R.id.imageButton3);
        btnStop = findViewById(R.id.imageButton4);
        btnForward = findViewById(R.id.imageButton5);
        btnPrev = findViewById(R.id.imageButton2);
        txtCurrent = findViewById(R.id.textView2);
        txtTotal = findViewById(R.id.textView);
        soundSeek = findViewById(R.id.seekBar);

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                berhenti();
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevious();
            }
        });

        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextdulu();

            }
        });
    }

    public void playSong(int SONG_POS) {

        // The old player, playing or stopped, is released and replaced by one for the chosen row.
        if (!Playing){
            Playing = true;
            if (mp != null) mp.release();
            mp = MediaPlayer.create(getApplicationContext(), resID[SONG_POS]);
            mp.start();

            // Runs one refresh now; the runnable then keeps reposting itself every 10 ms.
            mRunnable.run();
            if (txtTotal == txtCurrent){
                if (SONG_POS<resID.length){
                    mp.reset();
                    mp = MediaPlayer.create(getApplicationContext(),resID[SONG_POS+1]);
                    mp.start();
                }

            }

        }else if (Playing){
            mp.release();
            mp = MediaPlayer.create(getApplicationContext(),resID[SONG_POS]);
            mp.start();
            mRunnable.run();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh loop is cancelled before release so that it stops querying the player
        // released on the next line.
        mHandler.removeCallbacks(mRunnable);
        if (mp != null) mp.release();
    }

    public void berhenti() {
        // stop() leaves the player allocated; each start path releases it before creating the next
        // one.
        if (mp != null) mp.stop();
        Playing = false;
        btnPlay.setEnabled(true);

        mHandler.removeCallbacks(mRunnable);
        currentPosition = 0;
        totalDuration = 0;
        // Resets both labels to "00:00:00" and the seek bar to zero, because the cancelled loop no
        // longer updates them.
        txtTotal.setText(getFormatTime(0));
        txtCurrent.setText(getFormatTime(0));
        soundSeek.setProgress(0);
    }

    private String getFormatTime(long milliSeconds) {
        StringBuffer buf =new StringBuffer();
        // Splits the milliseconds into whole hours, minutes and seconds and drops the remainder;
        // 3725000 ms gives 1, 2 and 5, which prints as "01:02:05".
        int hours = (int) (milliSeconds / (1000 * 60 * 60));
        int minutes = (int) ((milliSeconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((milliSeconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

        return buf
                .append(String.format("%02d", hours))
                .append(":")
                .append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds)).toString();
    }

    /**
     * Starts the list from its first track and chains the following tracks through completion
     * listeners.
     */
    private void playAudio(){
        // awal is 0 while track 0 plays; the completion handler steps it to 1 before playNext().
        awal = 0;
        if (mp != null) mp.release();
        mp = MediaPlayer.create(getApplicationContext(), resID[0]);
        btnPlay.setEnabled(false);
        btnStop.setEnabled(true);
        // Exceptions from prepare() are only printed, so start() runs either way.
        try {
            mp.prepare();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
        mRunnable.run();
        Playing = true;
        // With four tracks, the end of track 0 sets awal to 1 and calls playNext(), which
        // continues the chain.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stateAwal();
                if (resID.length > 1){
                    awal++;
                    playNext();

                }

            }
        });

    }

    /**
     * Sets the idle button state, with Play enabled and Stop disabled; each completion listener
     * calls it before deciding whether to start another track.
     */
    private void stateAwal(){
        btnPlay.setEnabled(true);
        btnStop.setEnabled(false);
    }

    /**
     * Releases the current player and plays resID[awal]; callers must set awal before calling.
     */
    public void playNext(){
        mp.release();
        mp = MediaPlayer.create(getApplicationContext(), resID[awal]);
        btnPlay.setEnabled(false);
        btnStop.setEnabled(true);

        try {
            mp.prepare();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
        mRunnable.run();
        Playing = true;

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stateAwal();
                // Advances only while another entry follows. With four tracks awal goes 1, 2, 3,
                // and when resID[3] ends the test 4 > 4 fails, so playback stops in the idle
                // button state.
                if (resID.length>awal+1){
                    awal++;
                    playNext();
                    Playing = true;

                }
            }
        });

    }


    public void playPrevious(){
        // At index 0 a playing track wraps to the last entry and a stopped one starts resID[0], so
        // awal stays within 0..resID.length-1.
        if (awal==0){
            if (Playing){
                mp.release();
                awal = resID.length-1;
                mp = MediaPlayer.create(getApplicationContext(),resID[awal]);
            }else {
                if (mp != null) mp.release();
                mp = MediaPlayer.create(getApplicationContext(), resID[0]);
            }

        }else{
            // Steps awal back one, then plays that entry.
            mp.release();
            awal--;
            mp = MediaPlayer.create(getApplicationContext(),resID[awal]);

        }
        // Play stays disabled while a track runs, until stateAwal() re-enables it when that track
        // ends.
        btnPlay.setEnabled(false);
        btnStop.setEnabled(true);
        try {
            mp.prepare();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
        mRunnable.run();
        Playing = true;

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stateAwal();
                // awal never reaches resID.length, so this test holds every time. Each finished
                // track starts the one before it, and the first track wraps to the last while
                // Playing is true.
                if (resID.length>awal){
                    playPrevious();
                    Playing = true;

                }

            }
        });
    }

    /**
     * Skips to the following track and keeps moving forward on each completion.
     */
    public void playNextdulu(){
        // From the last index awal wraps to -1, so that the step below advances it to resID[0].
        if (awal ==(resID.length-1)){
            mp.reset();
            awal = -1;
        }

        // From index 0, a playing player moves on to resID[1]; otherwise resID[0] starts.
        if (awal ==0){
            if (Playing){
                mp.release();
                awal++;
                mp =MediaPlayer.create(getApplicationContext(),resID[awal]);

            }else {
                if (mp != null) mp.release();
                mp =MediaPlayer.create(getApplicationContext(),resID[0]);

            }

        }else if (awal!=0){
            mp.release();
            awal++;
            mp =MediaPlayer.create(getApplicationContext(),resID[awal]);


        }
        btnPlay.setEnabled(false);
        btnStop.setEnabled(true);

        try {
            mp.prepare();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
        mRunnable.run();
        Playing = true;

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stateAwal();
                // Because awal stays below resID.length, every finished track calls playNextdulu()
                // again, so playback runs forward through the list and wraps to resID[0] after the
                // last entry.
                if (resID.length>awal){
                    playNextdulu();
                    Playing = true;

                }

            }
        });

    }

}
