package com.seltania.effects;

import android.opengl.GLES20;

import com.seltania.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * GL helpers shared by the effects. All but readStream need a current GL context.
 */
public final class GlUtils {
  private GlUtils() {
  }

  /**
   * Throws on the first pending GL error, naming the operation that raised it.
   */
  public static void checkGlError(String op) {
    // glGetError gives back one error flag per call; others still pending wait for the next check.
    int error = GLES20.glGetError();

    if (error != GLES20.GL_NO_ERROR) {
      DebugLog.error("GlUtils", op + ": glError " + error);

      // Logged as well as thrown, so it shows even where the exception is caught.
      throw new RuntimeException(op + ": glError " + error);
    }
  }

  /**
   * Returns null when a shader does not compile; a program that does not link is deleted and
   * given as 0.
   */
  public static ShaderInfo createProgram(String vertexSource, String fragmentSource) {
    int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);

    // Nothing has been created yet, so there is nothing to delete.
    if (vertexShader == 0) {
      return null;
    }

    int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

    if (pixelShader == 0) {
      // Deleted here, since a null result gives the caller no name to delete it by.
      GLES20.glDeleteShader(vertexShader);

      return null;
    }

    int program = GLES20.glCreateProgram();

    // If glCreateProgram gives 0, the shaders are still returned, unattached, in a ShaderInfo with
    // program 0.
    if (program != 0) {
      GLES20.glAttachShader(program, vertexShader);
      checkGlError("glAttachShader vertex");
      GLES20.glAttachShader(program, pixelShader);
      checkGlError("glAttachShader fragment");
      GLES20.glLinkProgram(program);

      int[] linkStatus = new int[1];
      GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

      if (linkStatus[0] != GLES20.GL_TRUE) {
        DebugLog.error("GlUtils", "Could not link program: " + GLES20.glGetProgramInfoLog(program));

        // The shaders are not deleted here: they go back in the ShaderInfo, and the caller owns
        // them.
        GLES20.glDeleteProgram(program);
        program = 0;
      }
    }

    return new ShaderInfo(program, vertexShader, pixelShader);
  }

  private static int loadShader(int shaderType, String source) {
    int shader = GLES20.glCreateShader(shaderType);

    if (shader != 0) {
      GLES20.glShaderSource(shader, source);
      GLES20.glCompileShader(shader);

      int[] compiled = new int[1];
      GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

      // 0 is GL_FALSE: the source did not compile.
      if (compiled[0] == 0) {
        DebugLog.error("GlUtils", "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));

        GLES20.glDeleteShader(shader);
        shader = 0;
      }
    }

    return shader;
  }

  /**
   * The smallest power of two not below size, and at least 1: 600 gives 1024, 512 gives 512.
   */
  public static int getTextureSize(int size) {
    int textureSize = 1;

    while (textureSize < size) {
      textureSize <<= 1;
    }

    return textureSize;
  }

  public static int getMaxTextureSize() {
    int[] maxSize = new int[1];

    // The array starts at 0, which is what comes back if GL writes nothing.
    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);

    return maxSize[0];
  }

  public static int getMaxRenderbufferSize() {
    int[] maxSize = new int[1];

    GLES20.glGetIntegerv(GLES20.GL_MAX_RENDERBUFFER_SIZE, maxSize, 0);

    return maxSize[0];
  }

  /**
   * Reads the stream to its end as UTF-8 text and closes it.
   */
  public static String readStream(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int count;

    try {
      // Reads 1024 bytes at most per call; in is closed even when a read throws.
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
    } finally {
      in.close();
    }

    // Decoded only once the whole stream is in, so a multi-byte character split across two reads
    // still comes out whole.
    return out.toString("UTF-8");
  }
}
