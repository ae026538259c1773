/*
 * Loads a sound from a URL and plays it, swapping the play icon for a progress bar while it loads.
 * onPreExecute hides the icon and shows the bar. doInBackground prepares the MediaPlayer
 * synchronously, starts playback and returns false only on an IOException. onPostExecute restores
 * the icon, hides the bar and shows a network error toast on failure.
 */
package connectivity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import az.altunkitab.zenmetra.R;

import java.io.IOException;

public class PlaySoundTask extends AsyncTask<Void, Void, Boolean> {
    private String url;
    private ProgressBar progressBar;
    private ImageView play;

    public PlaySoundTask(String url, ProgressBar progressBar, ImageView playSound) {
        this.url = url;
        this.progressBar = progressBar;
        play = playSound;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        play.setVisibility(View.VISIBLE);
        if (!aBoolean) {
            Toast.makeText(play.getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        play.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // prepare() blocks until the source is ready, which is why this runs off the UI
            // thread; success is reported once playback starts, not when it ends.
            mediaPlayer.prepare();
            // The player is released once the sound has played.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed load never reaches start or the completion listener, so the player is
            // released here; the false result makes onPostExecute show the error.
            mediaPlayer.release();
            return false;
        }

        return true;
    }
}
