/*
 * Draws a textured rectangle with OpenGL ES 2.0, placed from integer x, y, width and height that
 * MatrixState converts into GL coordinates. Each instance owns one texture, filled from a drawable
 * resource, from a Bitmap, or by a GPU copy of another texture through a temporary framebuffer. It
 * also owns its vertex table, texture coordinates, orthographic projection and model matrix. The
 * shader program, its locations, the owning MySurfaceView and the draw buffers are static and
 * shared by all instances, so initShader must run before any draw or resource-based texture load.
 * Model transforms are applied before a draw, and each draw resets them.
 */
package com.torvania.vod.glsurfacetv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.support.annotation.NonNull;

import com.torvania.vod.utils.log.KLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class Graphical {
    // 图形顶点坐标，共8个点，每点x、y、z
    float[][] tableVerticesWithTriangles = new float[8][3];
    // 图形贴图纹理坐标
    float[][] textureCoords = new float[8][2];
    // 显示区域x、y坐标，和显示区域宽高
    int x = 0;
    /**
     * With x, these place the rectangle: x is its left edge, y the edge that height is subtracted
     * from, and w and h its size, all in the units the MatrixState.toGL* methods take; the vertex
     * table is rebuilt from them only by the constructors and changeTableVertices.
     */
    int y = 0;
    int w = 0;
    int h = 0;
    // 投影矩阵与模型矩阵
    float[] mProjectionMatrix = new float[16];
    /**
     * Reset to identity by initMatrix, recoMatrix and the end of both draw methods, so any
     * translation, scale or rotation lasts for one draw only.
     */
    float[] mModelMatrix = new float[16];
    // 图片
    Bitmap mBitmap = null;
    // 纹理
    public int[] texId = new int[1];

    // 所属的SurfaceView
    static MySurfaceView MV;
    // 顶点位置属性引用
    public static int maPositionHandle;
    // 纹理坐标属性引用
    public static int maTexCoorHandle;
    // 模型视图矩阵引用
    public static int muModelviewMatrixHandle;
    // 投影矩阵引用
    public static int muProjectionMatrixHandle;

    /**
     * Set only by initShader and shared by every instance; draw and draw2 call glUseProgram with
     * it, so initShader must have run before the first draw.
     */
    public static int mProgram;// 自定义渲染管线程序id
    public static String mVertexShader;// 顶点着色器代码脚本
    public static String mFragmentShader;// 片元着色器代码脚本

    // 顶点缓冲
    static FloatBuffer mVertexBuffer;
    // 顶点索引缓冲
    static ShortBuffer mIndexBuffer;
    // 纹理坐标数据缓冲
    static FloatBuffer mTexCoorBuffer;

    // 初始化着色器
    public static void initShader(MySurfaceView _MV) {
        // MV must be set before any initTexture(int) or recoverTexture(int) call, because both
        // read resources through it. A uniform location of -1 means the linked program has no
        // active uniform by that name, and GL silently ignores uploads to -1, so the log line
        // below is where a misnamed uniform shows up.
        MV = _MV;
        mVertexShader = ShaderUtil.loadFromAssetsFile(
                "vertex.sh", _MV.getResources());
        mFragmentShader = ShaderUtil.loadFromAssetsFile(
                "frag.sh", _MV.getResources());
        mProgram = ShaderUtil.createProgram(mVertexShader, mFragmentShader);
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");
        muProjectionMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_ProjectionMatrix");
        muModelviewMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_ModelviewMatrix");

        KLog.d("maPositionHandle is " + maPositionHandle + " maTexCoorHandle is " +
                maTexCoorHandle + " muProjectionMatrixHandle is " + muProjectionMatrixHandle +
                " muModelviewMatrixHandle is " + muModelviewMatrixHandle);

    }

    /**
     * Needs a current GL context and initShader already run, because the image is decoded through
     * MV; a resId of 0 still creates the texture object but gives it no image.
     */
    public Graphical(int _x, int _y, int _w, int _h, int resId) {
        x = _x;
        y = _y;
        w = _w;
        h = _h;
        // 设置纹理
        initTexture(resId);
        // 设置图像坐标
        initTableVerticesWithTriangles(0);
        // 设置纹理顶点,固有的
        initTextureCoords();
        // 初始化矩阵
        initMatrix();
    }

    /**
     * The Bitmap is uploaded and then recycled, so the caller must not use it afterwards; a null
     * Bitmap leaves the texture without storage.
     */
    public Graphical(int _x, int _y, int _w, int _h, Bitmap bitmap) {
        x = _x;
        y = _y;
        w = _w;
        h = _h;
        // 设置纹理
        initTexture(bitmap);
        // 设置图像坐标
        initTableVerticesWithTriangles(0);
        // 设置纹理顶点,固有的
        initTextureCoords();
        // 初始化矩阵
        initMatrix();
    }

    public Graphical(int _x, int _y, int _w, int _h, int[] texIds) {
        x = _x;
        y = _y;
        w = _w;
        h = _h;
        // 设置图像坐标
        initTableVerticesWithTriangles(0);
        // 设置纹理顶点,固有的
        initTextureCoords();
        // 初始化矩阵
        initMatrix();
    }

    /**
     * Copies the first _w by _h pixels of texIds[0] into a new texture and uses
     * initTableVerticesWithTrianglesbyorigin for the geometry, so x and y stay 0.
     */
    public Graphical(int _w, int _h, int[] texIds) {
        w = _w;
        h = _h;
        // 设置纹理
        copyTexture(texIds, _w, _h);
        // 设置图像坐标
        initTableVerticesWithTrianglesbyorigin(0);
        // 设置纹理顶点,固有的
        initTextureCoords();
        // 初始化矩阵
        initMatrix();
    }

    public void initTableVerticesWithTrianglesbyorigin (int direction) {
        float left;
        float top;
        // Dividing by 1 and by Math.sqrt(1) leaves values unchanged, so left ends up equal to
        // MatrixState.ratio and top to 1, matching the -ratio..ratio and -1..1 bounds initMatrix
        // gives the projection; for ratio 1.78, left is 1.78 and top is 1.
        double ratio = MatrixState.ratio/1;
        left = (float) (ratio/Math.sqrt(1));

        ratio = 1;
        top = (float) (1/ratio/Math.sqrt(1));

        // The table handed to MatrixState here is the same one draw and draw2 upload, so whatever
        // these calls write becomes the rectangle that is drawn.
        MatrixState.setWidth(left, tableVerticesWithTriangles);
        MatrixState.setHeight(top, tableVerticesWithTriangles);
        MatrixState.setDepth(0, tableVerticesWithTriangles);
    }

    /**
     * Every factor 1.0f / Math.sqrt(1) equals 1, so each coordinate is just the converted edge.
     */
    public void initTableVerticesWithTriangles(int direction) {
        // 先计算宽与高
        float width = MatrixState.toGLWidth(w);
        float height = MatrixState.toGLHeight(h);
        //初始化点的坐标
        tableVerticesWithTriangles[0][0] = (MatrixState.toGLX(x)) * (1.0f / (float) Math.sqrt(1));
        tableVerticesWithTriangles[1][0] = (MatrixState.toGLX(x)) * (1.0f / (float) Math.sqrt(1));
        tableVerticesWithTriangles[2][0] = (MatrixState.toGLX(x) + width) * (1.0f / (float) Math.sqrt(1));
        tableVerticesWithTriangles[3][0] = (MatrixState.toGLX(x) + width) * (1.0f / (float) Math.sqrt(1));

        tableVerticesWithTriangles[4][0] = (MatrixState.toGLX(x) + width) * (1.0f / (float) Math.sqrt(1));
        tableVerticesWithTriangles[5][0] = (MatrixState.toGLX(x) + width) * (1.0f / (float) Math.sqrt(1));
        tableVerticesWithTriangles[6][0] = (MatrixState.toGLX(x)) * (1.0f / (float) Math.sqrt(1));
        tableVerticesWithTriangles[7][0] = (MatrixState.toGLX(x)) * (1.0f / (float) Math.sqrt(1));

        tableVerticesWithTriangles[0][1] = (MatrixState.toGLY(y) - height) * (1.0f / (float) Math.sqrt(1));
        tableVerticesWithTriangles[1][1] = (MatrixState.toGLY(y)) * (1.0f / (float) Math.sqrt(1));
        tableVerticesWithTriangles[2][1] = (MatrixState.toGLY(y)) * (1.0f / (float) Math.sqrt(1));
        tableVerticesWithTriangles[3][1] = (MatrixState.toGLY(y) - height) * (1.0f / (float) Math.sqrt(1));

        tableVerticesWithTriangles[4][1] = (MatrixState.toGLY(y) - height) * (1.0f / (float) Math.sqrt(1));
        tableVerticesWithTriangles[5][1] = (MatrixState.toGLY(y)) * (1.0f / (float) Math.sqrt(1));
        tableVerticesWithTriangles[6][1] = (MatrixState.toGLY(y)) * (1.0f / (float) Math.sqrt(1));
        tableVerticesWithTriangles[7][1] = (MatrixState.toGLY(y) - height) * (1.0f / (float) Math.sqrt(1));

        // All corners lie at z = 0, the near limit of the 0..50 range initMatrix sets, so a
        // positive z translation moves the rectangle in front of the near plane and clips it away.
        tableVerticesWithTriangles[0][2] = 0;
        tableVerticesWithTriangles[1][2] = 0;
        tableVerticesWithTriangles[2][2] = 0;
        tableVerticesWithTriangles[3][2] = 0;

        tableVerticesWithTriangles[4][2] = 0;
        tableVerticesWithTriangles[5][2] = 0;
        tableVerticesWithTriangles[6][2] = 0;
        tableVerticesWithTriangles[7][2] = 0;
    }

    // 初始化投影矩阵与模型矩阵
    public void initMatrix() {
        Matrix.setIdentityM(mProjectionMatrix, 0);
        float ratio = MatrixState.ratio;
        // The view spans -ratio..ratio across and -1..1 down, so one GL unit is half the view
        // height; with ratio 1.5, x = 1.5 lands on the right edge. MatrixState.ratio is read only
        // here, so a later ratio change needs initMatrix again.
        Matrix.orthoM(mProjectionMatrix, 0, -ratio, ratio, -1, 1, 0, 50);
        Matrix.setIdentityM(mModelMatrix, 0);
    }

    /**
     * Drops pending model transforms without touching the projection.
     */
    public void recoMatrix () {
        Matrix.setIdentityM(mModelMatrix, 0);
    }

    // 刷新纹理顶点
    public void initTextureCoords() {
        // Corners 0-3 put s = 0 on the left edge and s = 1 on the right, while corners 4-7 put s =
        // 1 on the left, so the second quad shows the image mirrored horizontally.
        textureCoords[0][0] = 0f;
        textureCoords[1][0] = 0f;
        textureCoords[2][0] = 1f;
        textureCoords[3][0] = 1f;

        textureCoords[4][0] = 0f;
        textureCoords[5][0] = 0f;
        textureCoords[6][0] = 1f;
        textureCoords[7][0] = 1f;

        // The top corners 1, 2, 5 and 6 sample t = 0 and the bottom ones t = 1; GLUtils uploads a
        // Bitmap's first row at t = 0, so the picture appears upright.
        textureCoords[0][1] = 1f;
        textureCoords[1][1] = 0f;
        textureCoords[2][1] = 0f;
        textureCoords[3][1] = 1f;

        textureCoords[4][1] = 1f;
        textureCoords[5][1] = 0f;
        textureCoords[6][1] = 0f;
        textureCoords[7][1] = 1f;
    }

    public void changeTableVerticesWithTriangles() {
    }

    public void changeTextureCoords() {
    }

    // 平移窗口坐标
    public void transMatrix(float _x, float _y, float _z) {
        // Matrix.translateM multiplies onto the right of the current model matrix, so among trans,
        // scale and rota calls the most recent one acts on the vertices first.
        Matrix.translateM(mModelMatrix, 0, _x, _y, _z);
    }

    // 缩放窗口
    public void scaleMatrix(float _x, float _y, float _z) {
        // Scales about the model-space origin, not the rectangle's own centre, unless translations
        // around it move that point.
        Matrix.scaleM(mModelMatrix, 0, _x, _y, _z);
    }

    // 旋转窗口
    public void rotaMatrix(float _angle, float _x, float _y, float _z) {
        // Angle is in degrees about the axis (_x, _y, _z); a 180-degree turn about the y axis
        // turns the first quad away and the mirrored second quad toward the viewer, and only draw2
        // renders that second quad.
        Matrix.rotateM(mModelMatrix, 0, _angle, _x, _y, _z);

    }

    /**
     * The id stays in texId after deletion, so no draw or recoverTexture call should follow.
     */
    public void finiGraphical() {
        GLES20.glDeleteTextures(1, texId, 0);
    }

    // 改变显示区域
    public void changeTableVertices(int _x, int _y, int _w, int _h) {
        x = _x;
        y = _y;
        w = _w;
        h = _h;
        // Only the vertices are rebuilt; the texture keeps its size, so a new w and h stretch or
        // shrink the same image.
        initTableVerticesWithTriangles(0);
    }

    /**
     * Overwrites pixels of the existing texture from its origin, so the Bitmap must fit within the
     * size the texture was created with; the texture stays bound and the Bitmap is recycled.
     */
    public void recoverTexture (Bitmap bitmap) {
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId[0]);
        if(null != bitmap){
            //实际加载纹理
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            bitmap.recycle();//纹理加载成功后释放Bitmap
        }
    }

    public void recoverTexture (int resId) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId[0]);
        // Only positive ids are loaded here, while initTexture(int) accepts any non-zero id.
        if (resId > 0) {
            InputStream is = MV.getResources().openRawResource(resId);
            Bitmap bitmap;
            // The finally block closes the stream even if decoding throws; a decode that yields
            // null is skipped below.
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != bitmap) {
                //实际加载纹理
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
                bitmap.recycle();//纹理加载成功后释放Bitmap
            }
        }
    }

    /**
     * Copies the _w by _h block at the origin of texIds[0] into the same block of this texture:
     * the source becomes colour attachment 0 of a throwaway framebuffer, and glCopyTexSubImage2D
     * reads from that framebuffer into the bound texture.
     */
    public void recoverTexture (int[] texIds, int _w, int _h) {
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId[0]);

        IntBuffer frameBuffer = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, frameBuffer);
        int frameBufferId = frameBuffer.get(0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texIds[0], 0);
        //实际加载纹理
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0,
                0, _w, _h);
        // Rebinding framebuffer 0 afterwards sends later draws back to the window surface.
        GLES20.glDeleteFramebuffers(1, frameBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Copies from and to the block at (xoffset, yoffset) in both textures; for example (10, 20,
     * 64, 32) refreshes only the 64 by 32 block whose corner is at (10, 20).
     */
    public void copyTexture(int[] texIds, int xoffset, int yoffset, int _w, int _h) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId[0]);

        IntBuffer frameBuffer = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, frameBuffer);
        int frameBufferId = frameBuffer.get(0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texIds[0], 0);
        //实际加载纹理
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, xoffset, yoffset, xoffset,
                yoffset, _w, _h);
        GLES20.glDeleteFramebuffers(1, frameBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * The glTexImage2D with null data below must come before the copy, because glCopyTexSubImage2D
     * only writes into storage that already exists.
     */
    public void copyTexture(int[] texIds, int _w, int _h) {
        // 创建纹理
        GLES20.glGenTextures
                (
                        1,          //产生的纹理id的数量
                        texId,   //纹理id的数组
                        0           //偏移量
                );
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId[0]);
        //设置放大和缩小时纹理的过滤方式
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        // GL_NEAREST minification uses no mipmaps, so the single level-0 image keeps the texture
        // complete; with GL_CLAMP_TO_EDGE wrapping, OpenGL ES 2.0 also accepts sizes that are not
        // powers of two.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //设置s轴（x轴）纹理拉伸方式为截取
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        //设置t轴（y轴）纹理拉伸方式为截取
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Allocates 4 bytes per pixel, so 256 by 128 takes 131072 bytes, with undefined contents
        // until the copy fills them.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, _w, _h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        IntBuffer frameBuffer = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, frameBuffer);
        int frameBufferId = frameBuffer.get(0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texIds[0], 0);
        //实际加载纹理
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, 0,
                0, _w, _h);
        GLES20.glDeleteFramebuffers(1, frameBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Unlike recoverTexture(int[], int, int), this leaves no texture bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);  //解绑纹理
    }

    // 初始化纹理
    public void initTexture(int resId) {
        // 创建纹理
        GLES20.glGenTextures
                (
                        1,          //产生的纹理id的数量
                        texId,   //纹理id的数组
                        0           //偏移量
                );
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId[0]);
        //设置放大和缩小时纹理的过滤方式
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        // Same parameters as in copyTexture, for the same reasons.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //设置s轴（x轴）纹理拉伸方式为截取
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        //设置t轴（y轴）纹理拉伸方式为截取
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // A zero id creates the texture without an image, and a null from decodeResource is
        // skipped the same way.
        if (resId != 0) {
            // decodeResource can scale the image to the screen density, so the texture size may
            // differ from the file's pixel size.
            Bitmap bitmap = BitmapFactory.decodeResource(MV.getResources(), resId);
            if (bitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
            }
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);  //解绑纹理
    }

    @NonNull
    private ByteBuffer getBitMapByteBuffer(Bitmap bitmap, ByteBuffer mBuffer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mBuffer = ByteBuffer.allocateDirect(bitmap.getAllocationByteCount());
        }
        mBuffer.order(ByteOrder.nativeOrder());
        bitmap.copyPixelsToBuffer(mBuffer);
        ((Buffer) mBuffer).position(0);
        return mBuffer;
    }

    /**
     * Unlike the resource variant, this leaves the new texture bound.
     */
    public void initTexture(Bitmap bitmap) {
        // 创建纹理
        GLES20.glGenTextures
                (
                        1,          //产生的纹理id的数量
                        texId,   //纹理id的数组
                        0           //偏移量
                );
        // 绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId[0]);
        //设置放大和缩小时纹理的过滤方式
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //设置s轴（x轴）纹理拉伸方式为截取
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        //设置t轴（y轴）纹理拉伸方式为截取
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            KLog.d("initTexture has texture");
            // Recycled right after upload, since GL now holds its own copy of the pixels.
            bitmap.recycle();
        }
    }

    /**
     * Draws both quads with face culling on; glCullFace is not called, so GL's default of culling
     * back faces applies and only whichever mirror-image quad faces the viewer shows. Blending and
     * culling stay enabled after return, which also affects later draw calls.
     */
    public void draw2() {
        // 制定使用某套shader程序
        GLES20.glUseProgram(mProgram);
        // for transparent
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // Set the blend function
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // 将顶点位置数据送入渲染管线
        ByteBuffer vbb = ByteBuffer.allocateDirect(tableVerticesWithTriangles.length * 4 * 3);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(MatrixState.Float2Array2Float1Array(tableVerticesWithTriangles));
        ((Buffer) mVertexBuffer).position(0);// 设置缓冲区起始位置
        // 喂入顶点坐标数据
        GLES20.glVertexAttribPointer
                (
                        maPositionHandle,   //着色器中顶点位置引用的id
                        3,                  //一个顶点的坐标数量
                        GLES20.GL_FLOAT,    //每个坐标数值数据的类型
                        false,              //不需要规格化
                        0,      //每组坐标数值间的间隔（用不到）
                        mVertexBuffer       //数据
                );
        // 使图像属性有效
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        // 给矩阵赋值
        GLES20.glUniformMatrix4fv(muProjectionMatrixHandle, 1, false, mProjectionMatrix, 0);
        // Transpose is false because android.opengl.Matrix stores matrices column-major, the order
        // GL expects.
        GLES20.glUniformMatrix4fv(muModelviewMatrixHandle, 1, false, mModelMatrix, 0);

        // 将顶点纹理数据送入渲染管线
        ByteBuffer tbb = ByteBuffer.allocateDirect(textureCoords.length * 4 * 2);
        tbb.order(ByteOrder.nativeOrder());
        mTexCoorBuffer = tbb.asFloatBuffer();
        mTexCoorBuffer.put(MatrixState.Float2Array2Float1Array(textureCoords));
        ((Buffer) mTexCoorBuffer).position(0);// 设置缓冲区起始位置
        // 喂入顶点纹理坐标数据
        GLES20.glVertexAttribPointer
                (
                        maTexCoorHandle,
                        2,
                        GLES20.GL_FLOAT,
                        false,
                        0,
                        mTexCoorBuffer
                );
        // 使图像属性有效
        GLES20.glEnableVertexAttribArray(maTexCoorHandle);
        // 绑定纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // No sampler uniform is ever set and samplers default to 0, so the shader samples unit 0,
        // the unit activated just above.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId[0]);

        // 顶点法 绘制
        short[] TableVertexIndiceTriangles =
                {
                        2, 1, 0,
                        3, 2, 0,

                        6, 5, 4,
                        7, 6, 4
                };

        ByteBuffer IndexBuffer;
        // 把顶点索引加载到缓冲中，这个是绘制顶点的缓冲
        IndexBuffer = ByteBuffer.allocateDirect(TableVertexIndiceTriangles.length * 2);
        IndexBuffer.order(ByteOrder.nativeOrder());
        mIndexBuffer = IndexBuffer.asShortBuffer();
        mIndexBuffer.put(TableVertexIndiceTriangles);
        ((Buffer) mIndexBuffer).position(0);

        // A count of 12 draws all four triangles; the model matrix then returns to identity, so
        // transforms must be applied again before the next draw.
        GLES20.glDrawElements
                (
                        GLES20.GL_TRIANGLES,
                        12,
                        GLES20.GL_UNSIGNED_SHORT,
                        mIndexBuffer
                );
        // 本次图片的位置绘制完毕之后，重置数据位置
        Matrix.setIdentityM(mModelMatrix, 0);
    }

    /**
     * Same pipeline as draw2 but without enabling face culling; if draw2 ran earlier, culling is
     * still on, so a transform that turns the first quad around hides it.
     */
    public void draw() {
        // 制定使用某套shader程序
        GLES20.glUseProgram(mProgram);
        // for transparent
        GLES20.glEnable(GLES20.GL_BLEND);
        // Set the blend function
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // 将顶点位置数据送入渲染管线
        ByteBuffer vbb = ByteBuffer.allocateDirect(tableVerticesWithTriangles.length * 4 * 3);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(MatrixState.Float2Array2Float1Array(tableVerticesWithTriangles));
        ((Buffer) mVertexBuffer).position(0);// 设置缓冲区起始位置
        // 喂入顶点坐标数据
        GLES20.glVertexAttribPointer
                (
                        maPositionHandle,   //着色器中顶点位置引用的id
                        3,                  //一个顶点的坐标数量
                        GLES20.GL_FLOAT,    //每个坐标数值数据的类型
                        false,              //不需要规格化
                        0,                  //每组坐标数值间的间隔（用不到）
                        mVertexBuffer       //数据
                );
        // 使图像属性有效
        GLES20.glEnableVertexAttribArray(maPositionHandle);
        // 给矩阵赋值
        GLES20.glUniformMatrix4fv(muProjectionMatrixHandle, 1, false, mProjectionMatrix, 0);
        GLES20.glUniformMatrix4fv(muModelviewMatrixHandle, 1, false, mModelMatrix, 0);

        // 将顶点纹理数据送入渲染管线
        ByteBuffer tbb = ByteBuffer.allocateDirect(textureCoords.length * 4 * 2);
        tbb.order(ByteOrder.nativeOrder());
        mTexCoorBuffer = tbb.asFloatBuffer();
        mTexCoorBuffer.put(MatrixState.Float2Array2Float1Array(textureCoords));
        ((Buffer) mTexCoorBuffer).position(0);// 设置缓冲区起始位置
        // 喂入顶点纹理坐标数据
        GLES20.glVertexAttribPointer
                (
                        maTexCoorHandle,
                        2,
                        GLES20.GL_FLOAT,
                        false,
                        0,
                        mTexCoorBuffer
                );
        // 使图像属性有效
        GLES20.glEnableVertexAttribArray(maTexCoorHandle);
        // 绑定纹理
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId[0]);

        // 顶点法 绘制，只绘制前两个三角形
        short[] TableVertexIndiceTriangles =
                {
                        2, 1, 0,
                        3, 2, 0,

                        6, 5, 4,
                        7, 6, 4
                };

        ByteBuffer IndexBuffer;
        // 把顶点索引加载到缓冲中，这个是绘制顶点的缓冲
        IndexBuffer = ByteBuffer.allocateDirect(TableVertexIndiceTriangles.length * 2);
        IndexBuffer.order(ByteOrder.nativeOrder());
        mIndexBuffer = IndexBuffer.asShortBuffer();
        mIndexBuffer.put(TableVertexIndiceTriangles);
        ((Buffer) mIndexBuffer).position(0);

        // Only the first six indices are read, so the mirrored quad never renders here.
        GLES20.glDrawElements
                (
                        GLES20.GL_TRIANGLES,
                        6,
                        GLES20.GL_UNSIGNED_SHORT,
                        mIndexBuffer
                );
        // 本次图片的位置绘制完毕之后，重置数据位置
        Matrix.setIdentityM(mModelMatrix, 0);
    }

    /**
     * Returns the x last given to a constructor or changeTableVertices; model transforms do not
     * change it.
     */
    public int getX () {
        return x;
    }

    public int getY () {
        return y;
    }

    public int getWidth () {
        return w;
    }

    public int getHeight () {
        return h;
    }
}
