/*
 * Draws a bitmap as an aspect-correct textured quad, using a GLSL program built from a raw shader
 * resource plus a small main() wrapper. setMode picks the wrapper pair and rebuilds the program
 * through initShader. setSize records the image size, rebuilds the vertex buffer and allocates a
 * padded empty texture, which sets initialized. loadBitmap queues a bitmap only once initialized,
 * and draw uploads it before issuing six vertices. Subclasses override getShaderResId, initShader
 * and applyTextureUniform to add uniforms, and every call needs a current GL context.
 */
package com.seltania.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.seltania.photosequence.DefaultIds;
import com.seltania.utils.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.integrity.IntegrityGuard;

public class QuadShaderEffect extends ShaderEffect {
  /**
   * Six vertices of five floats each (x, y, z, u, v) form two triangles over clip space from -1 to
   * 1, which matches the 20-byte stride in draw. The texture coordinates equal to 1 sit at indices
   * 9, 13, 14, 23, 24 and 28.
   */
  private float[] vertexData = { -1.0F, 1.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, 0.0F, 1.0F, 1.0F, -1.0F, 0.0F, 1.0F, 1.0F, -1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, -1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 0.0F };

  private FloatBuffer vertexBuffer;
  private int textureCoordHandle;
  protected int textureId;
  private int samplerHandle;
  /**
   * This is null until initShader compiles a program, and null again after release or a failed
   * build; draw returns 2 while it is null.
   */
  protected ShaderInfo shaderInfo = null;
  /**
   * createTexture sets this and release clears it. It gates draw (code 1) and decides whether
   * loadBitmap keeps a bitmap.
   */
  protected boolean initialized = false;
  protected int width = -1;
  protected int height = -1;

  /**
   * The bitmap config and the upload format must agree: RGB_565 pixels are sent as GL_RGB with
   * packed 5-6-5 shorts.
   */
  protected Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

  private int pixelFormat = GLES20.GL_RGB;
  private int pixelType = GLES20.GL_UNSIGNED_SHORT_5_6_5;

  private Bitmap pendingBitmap = null;

  private float[] texMatrix = new float[16];
  /**
   * One image pixel in texture coordinates, which works out to one texel of the padded texture;
   * subclasses read it.
   */
  protected float[] uvStep = new float[2];

  /**
   * The mode 1 vertex shader negates y, so the quad is drawn upside down relative to mode 0.
   */
  private String flippedVertexSource = "uniform mat4 uMVPMatrix;\nattribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * (vec4(aPosition.x, -aPosition.y, aPosition.z, aPosition.w));\n  vTextureCoord = aTextureCoord;\n}\n";

  /**
   * The mode 1 fragment wrapper swaps red and blue in whatever main_sfx returns.
   */
  private String swizzleFragmentSource = "\nvoid main() {\n  vec4 ret = main_sfx();\n  gl_FragColor.rgba = ret.bgra;\n}\n";

  private String vertexSource = "uniform mat4 uMVPMatrix;\nattribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = aTextureCoord;\n}\n";

  /**
   * The resource text is placed before this wrapper, so every shader resource must define vec4
   * main_sfx().
   */
  private String fragmentSource = "\nvoid main() {\n  gl_FragColor = main_sfx();\n}\n";

  public QuadShaderEffect(Context context)
  {
    super(context);

    this.initialized = false;
  }

  /**
   * Rebuilds the vertex data and replaces the texture with one sized to the image. Width and height
   * must be positive, because they are divided by below.
   */
  @Override
  public void setSize(int w, int h)
  {
    this.width = w;
    this.height = h;

    // It works on a copy, so repeated setSize calls start from the template's 1s and not from a
    // previous uMax.
    float[] newdata = new float[this.vertexData.length];

    for (int i = 0; i < this.vertexData.length; i++) {
      newdata[i] = this.vertexData[i];
    }

    // For example, if getTextureSize(300) were 512, then uMax = 300/512 ≈ 0.586.
    float uMax = (float) this.width / GlUtils.getTextureSize(this.width);
    float vMax = (float) this.height / GlUtils.getTextureSize(this.height);

    // texture coordinates of 1 are limited to the part of the texture the image fills
    newdata[13] = uMax;
    newdata[23] = uMax;
    newdata[28] = uMax;

    newdata[9] = vMax;
    newdata[24] = vMax;
    newdata[14] = vMax;

    // With those numbers, 0.586/300 ≈ 0.00195, which is 1/512, one texel.
    this.uvStep[0] = (uMax / this.width);
    this.uvStep[1] = (vMax / this.height);

    this.vertexBuffer = ByteBuffer.allocateDirect(newdata.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    this.vertexBuffer.put(newdata).position(0);

    // This runs last because the texture is sized from the width and height stored above.
    createTexture();
  }

  @Override
  public final void setMode(int mode)
  {
    // The view matrix is reset and the program is rebuilt for the new mode; overriding initShader
    // methods run here too, so their uniform lookups follow every mode change.
    this.mode = mode;

    Matrix.setIdentityM(this.viewMatrix, 0);
    Matrix.setIdentityM(this.texMatrix, 0);

    initShader();
  }

  @Override
  public final int draw() {
    // Return codes: 0 drawn, 1 no texture (setSize not run, or released), 2 no compiled program.
    int returnCode = 0;

    if (!this.initialized)
      returnCode = 1;
    else if (this.shaderInfo == null) {
      returnCode = 2;
    } else {
      ShaderEffect.clearScreen();

      GLES20.glUseProgram(this.shaderInfo.program);

      GlUtils.checkGlError("glUseProgram");

      uploadPendingBitmap();

      float horizontalAspect = (float) this.width / this.height;
      float screenAspectRatio = (float) this.viewWidth / this.viewHeight;

      // keep the image aspect ratio by widening the projection on the spare axis
      float left;
      float right;
      float bottom;
      float top;
      // For example, a 400x200 image (2.0) in a 300x300 view (1.0) takes this branch with bottom
      // -2 and top 2, so the quad fills the full width and half the height.
      if (horizontalAspect > screenAspectRatio) {
        left = -1.0F;
        right = 1.0F;
        bottom = -horizontalAspect / screenAspectRatio;
        top = horizontalAspect / screenAspectRatio;
      } else {
        bottom = -1.0F;
        top = 1.0F;
        left = -screenAspectRatio / horizontalAspect;
        right = screenAspectRatio / horizontalAspect;
      }
      Matrix.orthoM(this.projectionMatrix, 0, left, right, bottom, top, -1.0F, 1.0F);

      Matrix.setIdentityM(this.modelMatrix, 0);

      Matrix.multiplyMM(this.mvpMatrix, 0, this.viewMatrix, 0, this.modelMatrix, 0);

      // MVP = projection × view × model, and the model matrix is identity.
      Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.mvpMatrix, 0);

      GLES20.glUniformMatrix4fv(this.mvpMatrixHandle, 1, false, this.mvpMatrix, 0);

      // glVertexAttribPointer reads from the buffer's current position, so position 0 feeds x, y,
      // z and position 3 then feeds u, v; swapping these steps would mix up the attributes.
      this.vertexBuffer.position(0);

      GLES20.glVertexAttribPointer(this.positionHandle, 3, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);

      GlUtils.checkGlError("glVertexAttribPointer maPosition");

      this.vertexBuffer.position(3);

      GLES20.glEnableVertexAttribArray(this.positionHandle);

      GlUtils.checkGlError("glEnableVertexAttribArray maPositionHandle");

      GLES20.glVertexAttribPointer(this.textureCoordHandle, 2, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);

      GlUtils.checkGlError("glVertexAttribPointer maTextureHandle");

      GLES20.glEnableVertexAttribArray(this.textureCoordHandle);

      GlUtils.checkGlError("glEnableVertexAttribArray maTextureHandle");

      applyTextureUniform();

      GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);

      GlUtils.checkGlError("glDrawArrays");
    }

    return returnCode;
  }

  /**
   * Binds the texture to unit 0, the unit applyTextureUniform gives the sampler. If a bitmap is
   * queued, it is written at texel offset 0,0, which is the region the quad samples from 0 to
   * uMax, vMax. The bitmap must fit inside the padded texture created by setSize.
   */
  public void uploadPendingBitmap()
  {
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);

    if (this.pendingBitmap != null) {
      long start = System.currentTimeMillis();

      GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, this.pendingBitmap, this.pixelFormat, this.pixelType);

      GlUtils.checkGlError("GLUtils.texSubImage2D");

      long elapsed = System.currentTimeMillis() - start;

      DebugLog.debug("QuadBaseSFX", "texSubImage2D taking ms: " + elapsed);

      this.pendingBitmap = null;
    }
  }

  /**
   * Subclass overrides call this first and then set their own uniforms.
   */
  public void applyTextureUniform()
  {
    GLES20.glUniform1i(this.samplerHandle, 0);

    GlUtils.checkGlError("glUniform1i current texture");
  }

  @Override
  public final void setViewport(int width, int height)
  {
    setViewportSize(width, height);

    GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);

    Matrix.setIdentityM(this.projectionMatrix, 0);

    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);

    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
  }

  /**
   * Before setSize has made a texture, or after release, the bitmap is not kept, so setSize must
   * come first. A size mismatch is only logged.
   */
  @Override
  public final void loadBitmap(Bitmap bm)
  {
    if (bm != null) {
      if ((DebugLog.isDebugEnabled()) && ((this.width != bm.getWidth()) || (this.height != bm.getHeight()))) {
        DebugLog.debug("QuadBaseSFX", String.format("Bitmap Width or Height not matching with initial size. Bitmap (%d,%d) --> new bitmap (%d, %d)", this.width, this.height, bm.getWidth(), bm.getHeight()));
      }

      if (this.initialized) {
        this.pendingBitmap = bm;
        return;
      }

    } else {
      DebugLog.debug("QuadBaseSFX", "Invalid bitmap when loading texture");
    }
  }

  /**
   * Deletes the texture, shaders and program; the handles are left stale until setSize or setMode
   * rebuild them, which then delete nothing more.
   */
  @Override
  public void release()
  {
    IntBuffer texSet = IntBuffer.allocate(1);
    texSet.put(0, this.textureId);
    GLES20.glDeleteTextures(1, texSet);
    GlUtils.checkGlError("glDeleteTexture");

    if (this.shaderInfo != null) {
      GLES20.glDeleteShader(this.shaderInfo.vertexShader);
      GlUtils.checkGlError("glDeleteVertexShader");
      GLES20.glDeleteShader(this.shaderInfo.pixelShader);
      GlUtils.checkGlError("glDeletePixelShader");
      GLES20.glDeleteProgram(this.shaderInfo.program);
      GlUtils.checkGlError("lgDeleteProgram");
    }
    this.initialized = false;
    this.shaderInfo = null;

    super.release();
  }

  /**
   * Returns null if reading fails; initShader then returns early and leaves the current program in
   * place.
   */
  private String readShaderResource(int id)
  {
    String resString = null;
    try
    {
      InputStream resStream = this.context.getResources().openRawResource(id);
      resString = GlUtils.readStream(resStream);
    } catch (IOException e) {
      if (DebugLog.isErrorEnabled()) {
        DebugLog.error("QuadBaseSFX", "Unable to open raw shader resource");

        IntegrityGuard.handleException(e);
      }
    }

    return resString;
  }

  protected int getShaderResId()
  {
    return DefaultIds.baseShader;
  }

  protected void initShader()
  {
    String vs = "";
    String fs = "";
    String shaderString = readShaderResource(getShaderResId());

    if (shaderString == null) {
      DebugLog.error("QuadBaseSFX", "Unable to load shader from raw file in initshader");
      return;
    }

    // Mode 0 draws upright with colours unchanged, and mode 1 flips y and swaps red and blue. Any
    // other mode logs and still reaches createProgram, with both strings empty.
    switch (this.mode) {
    case 0:
      vs = this.vertexSource;
      fs = this.fragmentSource;

      break;
    case 1:
      vs = this.flippedVertexSource;
      fs = this.swizzleFragmentSource;

      break;
    default:
      DebugLog.error("QuadBaseSFX", "Invalid internal mode for shader fx");
    }

    String shaderCode = shaderString + fs;

    // The program of an earlier setMode is deleted before it is replaced.
    if (this.shaderInfo != null) {
      GLES20.glDeleteShader(this.shaderInfo.vertexShader);
      GLES20.glDeleteShader(this.shaderInfo.pixelShader);
      GLES20.glDeleteProgram(this.shaderInfo.program);
    }
    // If createProgram returns null, shaderInfo stays null and draw reports 2.
    this.shaderInfo = GlUtils.createProgram(vs, shaderCode);

    if (this.shaderInfo == null) {
      DebugLog.error("QuadBaseSFX", "ShaderInfo is not valid after creating program shader - " + getShaderResId());

      return;
    }

    int program = this.shaderInfo.program;

    // Missing attributes or a missing MVP uniform are only logged, and the -1 handle is kept.
    // sTexture is not checked at all.
    if (program != 0)
    {
      this.positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
      GlUtils.checkGlError("glGetAttribLocation aPosition");
      if (this.positionHandle == -1) {
        DebugLog.error("QuadBaseSFX", "Could not get attrib location for aPosition");
      }

      this.textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
      GlUtils.checkGlError("glGetAttribLocation aTextureCoord");
      if (this.textureCoordHandle == -1) {
        DebugLog.error("QuadBaseSFX", "Could not get attrib location for aTextureCoord");
      }

      this.mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
      GlUtils.checkGlError("glGetUniformLocation uMVPMatrix");
      if (this.mvpMatrixHandle == -1) {
        DebugLog.error("QuadBaseSFX", "Could not get attrib location for uMVPMatrix");
      }

      this.samplerHandle = GLES20.glGetUniformLocation(program, "sTexture");
      GlUtils.checkGlError("glGetUniformLocation sTexture");
    }
  }

  protected void createTexture()
  {
    // Alignment 1 allows rows whose byte length is not a multiple of 4, such as odd widths at 2
    // bytes per 565 pixel.
    GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

    int[] currentTex = new int[1];
    // The texture of an earlier setSize is deleted before it is replaced.
    if (this.initialized) {
      GLES20.glDeleteTextures(1, new int[] { this.textureId }, 0);
    }
    GLES20.glGenTextures(1, currentTex, 0);
    this.textureId = currentTex[0];

    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);

    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);

    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);

    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

    if ((DebugLog.isDebugEnabled()) && ((this.width == -1) || (this.height == -1)))
    {
      DebugLog.debug("QuadBaseSFX", "Called onSurfaceCreated before setting the texture bitmap");
    }

    // These sizes come from the same getTextureSize that produced uMax and vMax, so the
    // coordinates match the allocation.
    int textureWidth = GlUtils.getTextureSize(this.width);
    int textureHeight = GlUtils.getTextureSize(this.height);
    try
    {
      // An empty bitmap of the padded size gives the texture its storage; the image itself arrives
      // later through texSubImage2D.
      Bitmap textureBitmap = Bitmap.createBitmap(textureWidth, textureHeight, this.bitmapConfig);

      GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, textureBitmap, 0);
      GlUtils.checkGlError("Bitmap textimage2D");
    }
    catch (OutOfMemoryError e) {
      // The OOM is only logged, and initialized is still set below.
      DebugLog.warn("QuadBaseSFX", "OOM error when creating initial texture for opengl");
    }

    this.initialized = true;
  }
}
