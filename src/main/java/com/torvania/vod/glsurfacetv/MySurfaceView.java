/*
 * Shows GL-drawn windows, each found by a string tag, in a translucent surface placed above the
 * app window. Callers use hideWindow, showWindow, showWindowByType, receiveData and setHandler.
 * These queue work onto the GL thread, where the inner renderer finds the window by tag and
 * changes or feeds it. The renderer fills its window list on the first surface creation. It sets
 * the viewport and the shared MatrixState projection and camera on each size change, and draws
 * every shown window in list order each frame. initTexture loads a raw image resource into a new
 * GL texture.
 */
package com.torvania.vod.glsurfacetv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.util.AttributeSet;

import com.torvania.vod.glsurfacetv.score.ScoreWindow;
import com.torvania.vod.utils.DateUtil;
import com.torvania.vod.utils.log.KLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MySurfaceView extends GLSurfaceView {

    /**
     * Last surface size seen by onSurfaceChanged; 0 until its first call.
     */
    public static int curViewW ,curViewH ;
    DateUtil.frame myFrame = DateUtil.getInstance().new frame(MySurfaceView.class.getName()) ;

    Context mContext ;
    int textureId[]=new int[1];
    int textureId2[]=new int[1];
    int textureId3[]=new int[1];
    int textureId4[]=new int[1];
    int textureId5[]=new int[1];
    int textureId6[]=new int[1];
    int textureIdcenter1[]=new int[1];//中间屏一张图片
    public int textureIdcenter2[]=new int[1];//中间屏二张图片
    int textureIdnull[]=new int[1];//空图片

    private ArrayList<GlsurfaceWindow> mGlsurfaceWindowList = new ArrayList<GlsurfaceWindow>();

    private SceneRenderer mRenderer;//场景渲染器
    /**
     * Set by each constructor to the view just built, so getInstance returns the latest one, or
     * null before any exists.
     */
    private static MySurfaceView sInstance ;
    public MySurfaceView(Context context) {
        super(context);
        // Requests an OpenGL ES 2.0 context; this and setEGLConfigChooser must come before
        // setRenderer, as GLSurfaceView requires.
        this.setEGLContextClientVersion(2);
        mContext = context ;

        // Surface sits above the window with a translucent format, so with the fully transparent
        // clear colour set in onSurfaceCreated, areas no window draws stay see-through.
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Also asks for a 16-bit depth buffer and no stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0); //点四个参数按顺序表示red green blue alpha的位数
        mContext = context ;
        sInstance = this ;
        mRenderer = new SceneRenderer();
        this.setRenderer(mRenderer);//设置渲染器
        // Redraws every frame without requestRender; the render mode can only be set once
        // setRenderer has run.
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        KLog.d("MySurfaceView: 123");
    }

    public MySurfaceView(Context context, AttributeSet attribute){
        super(context,attribute);
        this.setEGLContextClientVersion(2);
        mContext = context ;

        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0); //点四个参数按顺序表示red green blue alpha的位数

        sInstance = this ;
        mRenderer = new SceneRenderer();
        this.setRenderer(mRenderer);//设置渲染器
        this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        KLog.d("MySurfaceView: 141");
    }

    public static MySurfaceView getInstance(){
        return sInstance ;
    }

    /**
     * Runs on the GL thread, so window state and GL calls change only there; this method returns
     * before the window is actually hidden.
     */
    public void hideWindow(final String tag){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.hideWindow(tag);
            }
        });
    }

    public void showWindow(final String tag){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.showWindow(tag);
            }
        });
    }

    /**
     * Like showWindow, but the window sets itself up from type through initByType instead of init.
     */
    public void showWindowByType(final String tag,final Object type){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.showWindowByType(tag,type);
            }
        });
    }

    /**
     * Reaches only a shown window with this tag; if none is shown when the event runs, the data is
     * dropped, and setHandler behaves the same.
     */
    public void receiveData(final String tag ,final Object dataObj){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.receiveData(tag,dataObj);
            }
        });
    }

    public void setHandler(final String tag , final Handler handler){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setHandler(tag,handler);
            }
        });
    }

    @Override
    public void queueEvent(Runnable r) {
        super.queueEvent(r);
    }

    /**
     * Not queued, so it reads the flag on the calling thread and can miss calls still waiting in
     * the GL queue: showWindow followed at once by this may still return false.
     */
    public boolean getShowFlagByTag(String tag){
        return mRenderer.getShowFlagByTag(tag);
    }

    private class SceneRenderer implements GLSurfaceView.Renderer
    {
        public SceneRenderer(){
        }

        /**
         * Acts only on the first shown window with this tag, so hiding a hidden window does
         * nothing.
         */
        public void hideWindow(String tag){
            synchronized (this) {
                for (GlsurfaceWindow window : mGlsurfaceWindowList) {
                    if (window.tag.equals(tag) && window.isShow) {
                        window.isShow = false;
                        window.fini();
                        break;
                    }
                }
            }
        }

        /**
         * Picks the first hidden window with the tag, so repeating the call does not init it
         * twice; isShow is set only after init, so onDrawFrame draws only a window that has been
         * set up.
         */
        public void showWindow(String tag){
            synchronized (this) {
                KLog.d("showWindow: " + "" + tag +"\t size:"+mGlsurfaceWindowList.size());
                for (GlsurfaceWindow window : mGlsurfaceWindowList) {
                    if (window.tag.equals(tag) && !window.isShow) {
                        window.init();
                        window.isShow = true;
                        break;
                    }
                }
            }
        }

        public void showWindowByType(String tag ,Object type){
            synchronized (this) {
                for (GlsurfaceWindow window : mGlsurfaceWindowList) {
                    if (window.tag.equals(tag) && !window.isShow) {
                        window.initByType(type);
                        window.isShow = true;
                        break;
                    }
                }
            }
        }

        public void receiveData(String tag ,Object dataObj){
            synchronized (this) {
                for (GlsurfaceWindow window : mGlsurfaceWindowList) {
                    if (window.tag.equals(tag) && window.isShow) {
                        window.receiveData(dataObj);
                        break;
                    }
                }
            }
        }

        public void setHandler(String tag , Handler handler){
            synchronized (this) {
                for (GlsurfaceWindow window : mGlsurfaceWindowList) {
                    if (window.tag.equals(tag) && window.isShow) {
                        window.setHandler(handler);
                        break;
                    }
                }
            }
        }

        /**
         * Returns the flag of the first window with this tag, shown or not; an unknown tag gives
         * false.
         */
        public boolean getShowFlagByTag(String tag){
            synchronized (this) {
                for (GlsurfaceWindow window : mGlsurfaceWindowList) {
                    if (window.tag.equals(tag)) {
                        return window.isShow;
                    }
                }
            }
            return false;
        }

        /**
         * Runs on the GL thread, as do all queued events and onSurfaceCreated, so the list and
         * flags are not changed mid-frame even though this loop is not synchronized.
         */
        public void onDrawFrame(GL10 gl)
        {
            //清除颜色缓冲
            GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT);
            for(GlsurfaceWindow window : mGlsurfaceWindowList){
                if(window.isShow){
                    window.draw();
                }
            }
        }

        /**
         * Called after creation and on each size change. The near plane at distance 1 spans [-w/h,
         * w/h] by [-1, 1] and the far plane is at 10. The eye sits at z = 3 looking at the origin
         * with +y up. A 1920x1080 surface gives w/h about 1.778.
         */
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            //设置视窗大小及位置
            GLES20.glViewport(0, 0, width, height);
            curViewW = width ;
            curViewH = height ;
        	//计算GLSurfaceView的宽高比
            float ratio= (float) width / height;
            //调用此方法计算产生透视投影矩阵
            MatrixState.setProjectFrustum(-ratio, ratio, -1, 1, 1, 10);
            //调用此方法产生摄像机9参数位置矩阵
            MatrixState.setCamera(0,0,3,0f,0f,0f,0f,1.0f,0.0f);
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            //设置屏幕背景色RGBA  
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            Graphical.initShader(MySurfaceView.this);

            KLog.d("onSurfaceCreated: add ScoreWindow");
            // The ScoreWindow is added on the first surface creation only; on a recreated surface a
            // shown window is initialised again, as its GL resources went with the old context.
            synchronized (this) {
                if (mGlsurfaceWindowList.isEmpty()) {
                    mGlsurfaceWindowList.add(new ScoreWindow("score",mContext));
                } else {
                    for (GlsurfaceWindow window : mGlsurfaceWindowList) {
                        if (window.isShow) {
                            window.init();
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the new texture name to toId[0], then binds it and sets nearest minification, linear
     * magnification and edge clamping. It needs a current GL context, so call it on the GL thread.
     * With resId 0, or if the resource fails to decode, the texture gets no image data.
     */
    public void initTexture(int[] toId , int resId)
    {
        //生成纹理ID
        int[] textures = new int[1];
        GLES20.glGenTextures
        (
                1,          //产生的纹理id的数量
                textures,   //纹理id的数组
                0           //偏移量
        );
        toId[0]=textures[0];    

        //绑定纹理ID
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toId[0]);
        
        //设置缩小过滤为使用纹理中坐标最接近的一个像素的颜色作为需要绘制的像素颜色
        GLES20.glTexParameterf
        (
        		GLES20.GL_TEXTURE_2D, 
        		GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST
        );       
        //设置放大过滤为使用纹理中坐标最接近的若干个颜色，通过加权平均算法得到需要绘制的像素颜色
        GLES20.glTexParameterf
        (
        		GLES20.GL_TEXTURE_2D, 
        		GLES20.GL_TEXTURE_MAG_FILTER,
        		GLES20.GL_LINEAR
        );
        
        //设置环绕方向S，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
        GLES20.glTexParameterf
        (
        		GLES20.GL_TEXTURE_2D, 
        		GLES20.GL_TEXTURE_WRAP_S,
        		GLES20.GL_CLAMP_TO_EDGE
        );
        //设置环绕方向T，截取纹理坐标到[1/2n,1-1/2n]。将导致永远不会与border融合
        GLES20.glTexParameterf
        (
        		GLES20.GL_TEXTURE_2D, 
        		GLES20.GL_TEXTURE_WRAP_T,
        		GLES20.GL_CLAMP_TO_EDGE
        );
        
        //根据以上指定的参数，生成一个2D纹理
        if(resId!=0){
            // The stream is closed in finally even if decoding throws; a close failure is only
            // printed.
            InputStream is = getResources().openRawResource(resId);
            Bitmap bitmapTmp;
            try{
                bitmapTmp = BitmapFactory.decodeStream(is);
            } finally{
                try{
                    is.close();
                } catch(IOException e){
                    e.printStackTrace();
                }
            }
            if(bitmapTmp!=null){
                GLUtils.texImage2D
                (
                        GLES20.GL_TEXTURE_2D,   //纹理类型
                        0, 					   //纹理的层次，0表示基本图像层，可以理解为直接贴图
                        bitmapTmp,              //纹理图像
                        0					   //纹理边框尺寸
                );
                // texImage2D copies the pixels into GL, so the bitmap can be freed right after.
                bitmapTmp.recycle();
            }
        }

    }

}
