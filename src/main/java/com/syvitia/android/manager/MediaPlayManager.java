/*
 * Keeps one MediaPlayer for the whole process and the album whose current track it plays. play()
 * resumes the same prepared track, or releases the old player and prepares a new one
 * asynchronously; onPrepared then starts it. mIsPrepared guards start, pause and isPlaying,
 * because a player still preparing or already released must not be started. Each state change is
 * sent as one broadcast with three flags: display, same track ready, and completed.
 */
package com.syvitia.android.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.db.jz.MediaAlbumTrack;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.ToastUtils;

import java.io.IOException;

/**
 * 专家课堂的音频播放，整个应用一个播放器：离开专辑页后仍继续播放。
 * Every change is told to the audio panel by broadcast display_audiopanel_fragment (bundle
 * booleans is_display_audiopanel, is_audio_same, is_force_animation, is_completed). Called on the
 * main thread; the player's callbacks come back there.
 */
public class MediaPlayManager implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = MediaPlayManager.class.getSimpleName();

    private static MediaPlayManager mInstance;

    private MediaPlayer mMediaPlayer;
    /**
     * 正在播放（或暂停）的专辑，它的getCurrentPlayingTrack()是正在播放的课程
     */
    private MediaAlbum mMediaAlbum;
    /**
     * 当前的课程已准备好，可以start/pause
     */
    private boolean mIsPrepared = false;

    private MediaPlayManager() {
    }

    /**
     * Lazily created under the class lock, so concurrent first calls still get a single instance.
     */
    public static synchronized MediaPlayManager getInstance() {
        if (mInstance == null) {
            mInstance = new MediaPlayManager();
        }
        return mInstance;
    }

    public MediaAlbum getMediaAlbum() {
        return mMediaAlbum;
    }

    public boolean isPlaying() {
        // The prepared flag is checked before isPlaying so a player that is still preparing is
        // never queried.
        return mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 继续播放当前的课程（暂停或播完之后）
     */
    public void start() {
        if (mMediaPlayer != null && mIsPrepared) {
            mMediaPlayer.start();
        }
    }

    /**
     * 播放专辑的一节课程。The track already held goes on where it is; another one is loaded from
     * its audio_url and starts once prepared.
     */
    public void play(MediaAlbum album, MediaAlbumTrack track) {
        // Read before updateAlbumAndTrack, which replaces the current track; the match uses the
        // track's equals.
        MediaAlbumTrack current = mMediaAlbum == null ? null : mMediaAlbum.getCurrentPlayingTrack();
        boolean isSame = track.equals(current);
        updateAlbumAndTrack(album, track);
        track.isCurrentPlayingTrack = true;
        // Same track but not prepared (still preparing, or released after an error) falls through
        // and loads it again.
        if (isSame && mIsPrepared) {
            start();
            sendDisplayBroadcast(true, true, false);
            return;
        }
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        try {
            mMediaPlayer.setDataSource(track.getAudio_url());
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "play " + track.getAudio_url() + ": " + e);
            release();
            ToastUtils.showShortToast(AppContext.getInstance(), R.string.jz_audioinit_error);
            sendDisplayBroadcast(true, true, true);
            return;
        }
        // Same flag is false while preparing; onPrepared sends true once playback starts.
        sendDisplayBroadcast(true, false, false);
    }

    /**
     * 让管理器持有这个专辑和课程（如专辑页从Intent得到的专辑副本），播放不变
     */
    public void updateAlbumAndTrack(MediaAlbum album, MediaAlbumTrack track) {
        // Compared by identity: a different object for the same track still gets its flag cleared
        // here, and play sets it again on the new object.
        if (mMediaAlbum != null && mMediaAlbum.getCurrentPlayingTrack() != null
                && mMediaAlbum.getCurrentPlayingTrack() != track) {
            mMediaAlbum.getCurrentPlayingTrack().isCurrentPlayingTrack = false;
        }
        mMediaAlbum = album;
        album.setCurrentPlayingTrack(track);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mIsPrepared = true;
        mp.start();
        sendDisplayBroadcast(true, true, false);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player and mIsPrepared stay as they are, so start() can play the finished track
        // again.
        sendDisplayBroadcast(true, true, true);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.e(TAG, "error " + what + "," + extra);
        release();
        ToastUtils.showShortToast(AppContext.getInstance(), R.string.jz_audioinit_error);
        sendDisplayBroadcast(true, true, true);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void release() {
        // Cleared first so start, pause and isPlaying stop using the player before it is released.
        mIsPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void sendDisplayBroadcast(boolean isDisplay, boolean isSame, boolean isCompleted) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_display_audiopanel", isDisplay);
        bundle.putBoolean("is_audio_same", isSame);
        bundle.putBoolean("is_force_animation", false);
        bundle.putBoolean("is_completed", isCompleted);
        AppContext.getInstance().sendBroadcast("display_audiopanel_fragment", 1048581, bundle);
    }
}
