/*
 * Static helpers for one GL flow: loadFromAssetsFile reads vertex and fragment source text from
 * assets, and createProgram compiles each through loadShader and links them. Failures are logged
 * and reported as null text or a 0 id, never thrown, so callers must check for 0. The GL calls
 * need a current GL context on the calling thread.
 */
package com.torvania.vod.glsurfacetv;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.torvania.vod.utils.log.KLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * OpenGL ES 2.0 着色器工具: loads GLSL sources from assets and links them into a program.
 */
public class ShaderUtil {

    /**
     * The text of an asset file, null if it can't be read.
     */
    public static String loadFromAssetsFile(String fileName, Resources res) {
        // try-with-resources closes the asset stream on every path, including when a read throws.
        try (InputStream in = res.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Every CRLF pair becomes a single \n, so the returned source has uniform line breaks.
            return new String(out.toByteArray(), "UTF-8").replaceAll("\\r\\n", "\n");
        } catch (Exception e) {
            KLog.e("读取着色器失败: " + fileName + " error = " + e.getMessage());
            return null;
        }
    }

    /**
     * Compiles one shader; 0 on failure.
     */
    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A shader that fails to compile is deleted here, so the caller only has to test the
            // id for 0.
            if (compiled[0] == 0) {
                KLog.e("编译着色器失败: type = " + shaderType + " " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Compiles and links the two shaders; the program id, or 0 on failure.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        if (vertexSource == null || fragmentSource == null) {
            return 0;
        }
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, pixelShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // On success GL_LINK_STATUS is GL_TRUE; any other value deletes the program and the
            // method returns 0.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                KLog.e("链接着色器程序失败: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }
}
