/*
 * The player exists only while a surface does. Setting a new source or losing the texture releases
 * it. The next play() or new surface then builds a fresh player, which prepares asynchronously and
 * starts once ready if playing is still wanted.
 */
package com.norderia.fastervpn.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

/**
 * Plays a video Uri through MediaPlayer on this TextureView once its surface exists; play() before
 * that starts the video as soon as the surface is there.
 */
class TextureVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        TextureView(context, attrs), TextureView.SurfaceTextureListener {

    /**
     * DEFAULT stretches the video over the whole view, as a TextureView draws it.
     */
    enum class ScaleType { DEFAULT }

    private var mScaleType = ScaleType.DEFAULT
    private var mUri: Uri? = null
    private var mLooping = false
    /**
     * Records the wish to play; it is read again when the surface appears and when preparation
     * ends.
     */
    private var mPlayWhenReady = false
    private var mSurface: Surface? = null
    private var mPlayer: MediaPlayer? = null

    init {
        surfaceTextureListener = this
    }

    fun setScaleType(scaleType: ScaleType) {
        mScaleType = scaleType
    }

    fun setDataSource(uri: Uri) {
        // Released first, so a new Uri never plays in the old player.
        release()
        mUri = uri
    }

    fun setLooping(looping: Boolean) {
        mLooping = looping
        // Also applied to an existing player; a later player copies it in prepare.
        mPlayer?.isLooping = looping
    }

    fun play() {
        mPlayWhenReady = true
        val player = mPlayer
        // Without a player, prepare returns quietly until both a surface and a Uri exist.
        if (player != null) player.start() else prepare()
    }

    fun pause() {
        mPlayWhenReady = false
        mPlayer?.pause()
    }

    private fun prepare() {
        val surface = mSurface ?: return
        val uri = mUri ?: return
        mPlayer = MediaPlayer().apply {
            setDataSource(context, uri)
            setSurface(surface)
            isLooping = mLooping
            // Checked when preparation ends, so a pause() in the meantime keeps the player from
            // starting.
            setOnPreparedListener { if (mPlayWhenReady) it.start() }
            prepareAsync()
        }
    }

    private fun release() {
        mPlayer?.release()
        mPlayer = null
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        mSurface = Surface(surfaceTexture)
        if (mPlayWhenReady) prepare()
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        release()
        mSurface?.release()
        mSurface = null
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }
}
