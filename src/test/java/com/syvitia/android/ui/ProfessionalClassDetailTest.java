/*
 * Fetches the expert album list once in setUp through the app's own HTTP manager and parses it
 * with Gson; album 1 is the audio album and album 0 the video album. Each test opens
 * ProfessionClassDetailActivity with one album as an extra. The audio test registers the lesson's
 * file with ShadowMediaPlayer so MediaPlayManager can prepare it, then moves the main looper clock
 * forward with idleFor to let playback proceed and end. The video test follows the launched intent
 * into BDVideoViewPlayingActivity and fires its completion listener by hand to check that it moves
 * on to the next lesson.
 */
package com.syvitia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.manager.MediaPlayManager;
import com.syvitia.android.net.handler.MediaAlbumHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.TreeMap;

/** An expert album: its audio lessons play in the app's player with the audio panel, its videos on a screen of their own. */
@RunWith(RobolectricTestRunner.class)
public class ProfessionalClassDetailTest {
    private StubServer server;
    /**
     * Parsed from the stub's response; the tests use index 0 as the video album and index 1 as the
     * audio album.
     */
    private List<MediaAlbum> albums;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        // A sorted map of the query; last_id 0 asks for the first page, and media_type all returns
        // both audio and video albums.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("last_id", "0");
        params.put("media_type", "all");
        // Only the handler's data list is kept.
        albums = new Gson().fromJson(AppContext.getInstance().mHomeNetManager
                .sendHttpGetRequest("/api/v1704t/cp/expert_clases", params), MediaAlbumHandler.class).data;
    }

    @After
    public void tearDown() {
        // The player from getInstance() is paused before the stub stops, so a lesson left playing
        // does not go on after the test.
        MediaPlayManager.getInstance().pause();
        server.stop();
    }

    private static ProfessionClassDetailActivity open(MediaAlbum album) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfessionClassDetailActivity.class)
                .putExtra("media_album", album);
        return Robolectric.buildActivity(ProfessionClassDetailActivity.class, intent).setup().get();
    }

    /**
     * Returns the resource id the shown drawable was created from, which can be compared with
     * R.drawable constants.
     */
    private static int shownIcon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Moves the main looper clock forward and runs every task due in that window, such as player
     * callbacks.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsAnAudioLessonWithThePanel() throws Exception {
        MediaAlbum audio = albums.get(1);
        // the device plays the stub's file: 3 s long, ready at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.data.get(0).getAudio_url()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // the server serves the lesson's sound there
        HttpURLConnection sound = (HttpURLConnection) new URL(audio.data.get(0).getAudio_url()).openConnection();
        // Confirms the stub really serves the lesson's URL as WAV sound before the player is
        // pointed at it.
        assertEquals("audio/wav", sound.getContentType());
        ProfessionClassDetailActivity activity = open(audio);
        assertEquals("幼儿情绪管理", ((TextView) activity.findViewById(R.id.special_title)).getText().toString());
        // The album has two lessons.
        assertEquals("共2节", ((TextView) activity.findViewById(R.id.special_totalclass)).getText().toString());
        View panel = activity.findViewById(R.id.audio_panel);
        ImageView play = (ImageView) activity.findViewById(R.id.audio_play);
        ListView tracks = (ListView) activity.findViewById(android.R.id.list);
        // The panel stays hidden until a lesson starts.
        assertEquals(View.GONE, panel.getVisibility());

        tracks.performItemClick(null, 1, 0);
        // 400 ms is enough for the prepare and start callbacks to run.
        idle(400);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("第一课 认识情绪", ((TextView) activity.findViewById(R.id.mediatrack_title)).getText().toString());
        assertEquals("幼儿情绪管理", ((TextView) activity.findViewById(R.id.mediaalbum_title)).getText().toString());
        assertEquals(true, MediaPlayManager.getInstance().isPlaying());
        assertEquals(R.drawable.jz_audio_pause, shownIcon(play));
        View row = tracks.getAdapter().getView(1, null, tracks);
        // The tapped row shows the pause icon as well, so the row and the panel agree.
        assertEquals(R.drawable.jz_audio_pause, shownIcon((ImageView) row.findViewById(R.id.track_play)));

        // The panel button toggles: the first tap pauses and shows the play icon, the second tap
        // resumes.
        play.performClick();
        assertEquals(false, MediaPlayManager.getInstance().isPlaying());
        assertEquals(R.drawable.jz_audio_play, shownIcon(play));
        play.performClick();
        assertEquals(true, MediaPlayManager.getInstance().isPlaying());

        // the lesson plays to its end
        idle(3500);
        // 3500 ms is past the 3000 ms length set above, so playback has finished; the icon returns
        // to play, and the panel stays visible.
        assertEquals(false, MediaPlayManager.getInstance().isPlaying());
        assertEquals(R.drawable.jz_audio_play, shownIcon(play));
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void opensAVideoLessonAndPlaysOn() throws Exception {
        MediaAlbum video = albums.get(0);
        ProfessionClassDetailActivity activity = open(video);
        ListView tracks = (ListView) activity.findViewById(android.R.id.list);
        // A video lesson opens the player screen instead of the audio panel; current_possition 0
        // is the first lesson's index.
        tracks.performItemClick(null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BDVideoViewPlayingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("current_possition", -1));
        assertEquals(View.GONE, activity.findViewById(R.id.audio_panel).getVisibility());

        // Built from the exact intent the detail screen started, so it sees the same extras.
        BDVideoViewPlayingActivity player = Robolectric.buildActivity(BDVideoViewPlayingActivity.class, started).setup().get();
        VideoView view = (VideoView) player.findViewById(R.id.videoview);
        assertEquals(video.data.get(0).getVideo_url(), shadowOf(view).getVideoPath());
        assertEquals("手指游戏", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        // Firing completion by hand moves the player to the next lesson's URL and title.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(video.data.get(1).getVideo_url(), shadowOf(view).getVideoPath());
        assertEquals("纸杯游戏", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
    }
}
