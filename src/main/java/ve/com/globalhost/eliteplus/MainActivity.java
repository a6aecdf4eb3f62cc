/*
 * Plays a single internet radio stream with ExoPlayer while showing a station web page and a
 * scrolling station name. onCreate builds the player and media source and prepares it, and
 * onResume sets play-when-ready, so the stream starts on its own once it has loaded. The play and
 * stop buttons re-prepare or stop the same media source. The player reports its state back through
 * onPlayerStateChanged, which swaps the button visibility and the status text. The player is
 * released in onDestroy.
 */
package ve.com.globalhost.eliteplus;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class MainActivity extends Activity implements View.OnClickListener, Player.EventListener {

    private TextView txtStatus, txtMarquee;
    private ImageButton btnPlay, btnStop;
    private WebView myWebView;
    /**
     * Audio stream URL; it is parsed once into the media source reused by every play press.
     */
    private String urlStream = "http://stream.radio.example:9446/stream";
    /**
     * Page loaded into the embedded WebView.
     */
    private String UrlEstacion = "https://www.launcher.example/launchers/station/index.php";
    private String nombreEstacion = "RADIO DEMO 90.1 FM";
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private DataSource.Factory dataSourceFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnPlay = findViewById(R.id.btnPlay);
        btnStop = findViewById(R.id.btnStop);
        txtStatus = findViewById(R.id.lblStatus);
        myWebView = findViewById(R.id.webview);

        btnPlay.setOnClickListener(this);
        btnStop.setOnClickListener(this);

        // Loads the station page before the player is built, so the page and the stream load side
        // by side.
        abrirPagina();

        player = ExoPlayerFactory.newSimpleInstance(this);
        player.addListener(this);

        // The second argument is the user agent that is sent with the stream's HTTP requests.
        dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(),"Exoplayer-RadioApp");
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(urlStream));

        // A newly created player is idle, so this prepare always runs here; sound only starts once
        // onResume sets play-when-ready.
        if (player.getPlaybackState() != Player.STATE_READY){ player.prepare(mediaSource); }

        txtMarquee = findViewById(R.id.txtStationName);
        // A marquee only scrolls while its TextView is selected, so without this the name would
        // sit still and be cut off.
        txtMarquee.setSelected(true);
        txtMarquee.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txtMarquee.setSingleLine(true);
        txtMarquee.setText(nombreEstacion);
    }

    @Override
    public void onClick(View v) {
        // Failures from the player calls are logged under the "ERROR" tag, and the click is then
        // ignored.
        try {
            switch (v.getId()) {
                case R.id.btnPlay:
                    start();
                    break;
                case R.id.btnStop:
                    stop();
                    break;
            }
        } catch (Exception e) {
            Log.e("ERROR", "exc", e);
        }
    }

    private void start() {
        // Re-preparing after stop() reloads the stream from the same source object.
        player.prepare(mediaSource);
    }

    private void stop() {
        player.stop();
    }

    private void abrirPagina() {
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(UrlEstacion);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        myWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Play-when-ready is set only when the player is not already ready.
        if (player.getPlaybackState() != Player.STATE_READY){ player.setPlayWhenReady(true); }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release, the player cannot be used again, so no callbacks may touch it past this
        // point.
        player.release();
    }

    /**
     * The listener callbacks that have empty bodies do nothing for this screen.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // For example, stop() moves the player to idle, so play is shown and the status reads
        // stopped. Buffering changes only the text and leaves the buttons as they are.
        if (playbackState == Player.STATE_READY){
            btnPlay.setVisibility(View.INVISIBLE);
            btnStop.setVisibility(View.VISIBLE);
            txtStatus.setText(R.string.text_playing);
        }else if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED){
            btnPlay.setVisibility(View.VISIBLE);
            btnStop.setVisibility(View.INVISIBLE);
            txtStatus.setText(R.string.text_stopped);
        }else if (playbackState == Player.STATE_BUFFERING){
            txtStatus.setText(R.string.text_buffering);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The player's error message is shown briefly to the user.
        Toast.makeText(this,"Error: "+error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }
}
