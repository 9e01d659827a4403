/*
 * Sets up an OpenGL ES 2.0 surface whose renderer draws nothing but a full clear to opaque black.
 * The surface is created and resized by GLSurfaceView, and the renderer's three callbacks only set
 * the clear color, match the viewport to the surface and clear each frame.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 拍照界面的预览View。摄像头的预览直接画在它的SurfaceHolder上（CameraControler），
 * 这里的Renderer只在没有预览时把画面清成黑色。
 * GLSurfaceView必须在构造时设置Renderer，否则onResume()/onPause()会出错。
 */
public class MediaRecordGlSurfaceView extends GLSurfaceView {

	public MediaRecordGlSurfaceView(Context context) {
		this(context, null);
	}

	public MediaRecordGlSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This has to come before setRenderer, which fixes the EGL context version; the GLES20
		// calls in the renderer need a 2.0 context.
		setEGLContextClientVersion(2);
		setRenderer(new ClearRenderer());
		// Frames are drawn only when a render is requested or the surface is created or resized,
		// not in a loop, since the black clear never changes.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	private static class ClearRenderer implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GLES20.glClearColor(0f, 0f, 0f, 1f);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GLES20.glViewport(0, 0, width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
	}
}
