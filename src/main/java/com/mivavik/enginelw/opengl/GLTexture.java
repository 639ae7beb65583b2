/*
 * Resolves the file behind a texture path, decodes it, and uploads it into a GL texture object: a
 * 2D target, or all six cube-map faces with the same image. An update takes three steps. gen
 * deletes the old name, then creates and binds a new one. load searches the file name, picks the
 * format and uploads into whatever is bound. fineTune sets filtering. They must run in that order
 * on the thread holding the GL context. isNeedUpdate ties them together: setPath sets it, gen and
 * load act only while it is set, and load clears it.
 */
package com.mivavik.enginelw.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.ETC1Util;
import android.opengl.GLES20;

import com.mivavik.enginelw.BaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GLTexture implements IGLTextureCallback {
    /**
     * Shared by every instance: myTexImage2D registers its pixel buffers here, and freeBuffers
     * drains it.
     */
    static ReferenceQueue refQue = new ReferenceQueue();
    public int            handle = 0;          //gl texture handle
    protected TexSource   source = TexSource.NOT_FOUND;  //the current texture source (asset or memory card)
    protected TexFormat   format = TexFormat.NO_FORMAT;  //the current texture format (png, jpg, etc..)
    protected boolean     isNeedUpdate = true; //flag that need to refresh (reload) texture
    protected boolean     isActualizeRes;      //Indicates the need for a texture file that matches the current resolution
    protected boolean     isActualizeFormat;

    private boolean       isNeedFullName = true;//perform a search for a file name that matches the current resolution.
    private String        fullFilePath;        //valid file name (with taking into account the resolution and format)
    private String        filePath = "";       //texture file name
    private boolean       isClamp;             //flag to clamp texture coordinates to the edge
    private int           width;               //the current resource width
    private int           height;              //the current resource height
    private ETC1Util.ETC1Texture resETC;       //the current resource in ETC format
    private byte[]              resBuff;       //the current resource buffer bytes
    private final int     texType;             //GL texture type (GLES20.GL_TEXTURE_2D or a cube map target)
    private final boolean isCubemap;           //flag indicating that the texture is a cube map

    public GLTexture(String path, TexSource src, boolean isClamp, boolean isActualizeRes, int type, boolean isCubemap) {
        this.isClamp       = isClamp;
        this.isActualizeRes= isActualizeRes;
        this.texType       = type;
        this.isCubemap     = isCubemap;
        this.isActualizeFormat = true;
        setPath(path, src);
    }

    public GLTexture(String path, TexSource src, boolean isClamp, boolean isActualizeRes) {
        this(path, src, isClamp, isActualizeRes, GLES20.GL_TEXTURE_2D, false);//Defaults as GL_TEXTURE_2D and not cubemap
    }

    /**
     * Acts only when the path differs from the current one, so src is taken only together with a
     * new path. A change drops cached data and forces a name search and re-upload on the next gen
     * and load.
     */
    public void setPath(String path, TexSource src) {
        if (!this.filePath.equals(path)) {
            this.filePath  = path;
            this.source    = src;
            delete(); //clear previously used
            isNeedUpdate = true;
        }
    }

    @Override
    public void load(){
        if(isNeedUpdate) {
            if (isNeedFullName) {//if need to reset name.
                String fPath = filePath;
                fullFilePath = "";
                format = TexFormat.NO_FORMAT;
                // The offset passed to the name lookup is 0 when isActualizeRes is set and -10
                // otherwise. The fallback below retries at this value plus one.
                int add = isActualizeRes ?  0 : -10 ;
                String res;
                // Formats are tried in the order ETC, PNG, JPG, PR, and the first non-null name
                // wins.
                res = GLInfo.getActualTexName(BaseApp.getContext(), fPath, add, source, TexFormat.ETC);
                if(res != null) {
                    fullFilePath = res;
                    format = TexFormat.ETC;
                } else {
                    res = GLInfo.getActualTexName(BaseApp.getContext(), fPath, add, source, TexFormat.PNG);
                    if(res != null) {
                        fullFilePath = res;
                        format = TexFormat.PNG;
                    } else {
                        res = GLInfo.getActualTexName(BaseApp.getContext(), fPath, add, source, TexFormat.JPG);
                        if(res != null) {
                            fullFilePath = res;
                            format = TexFormat.JPG;
                        }  else {
                            res = GLInfo.getActualTexName(BaseApp.getContext(), fPath, add, source, TexFormat.PR);
                            if(res != null) {
                                fullFilePath = res;
                                format = TexFormat.PR;
                            }  else {
                                // Only when GLInfo.curResIndex is above zero is the same format
                                // order retried at add + 1. If nothing matches, fullFilePath stays
                                // empty and format stays NO_FORMAT.
                                if (GLInfo.curResIndex > 0) {
                                    res = GLInfo.getActualTexName(BaseApp.getContext(), fPath, add + 1, source, TexFormat.ETC);
                                    if (res != null) {
                                        fullFilePath = res;
                                        format = TexFormat.ETC;
                                    } else if (GLInfo.curResIndex > 0) {
                                        res = GLInfo.getActualTexName(BaseApp.getContext(), fPath, add + 1, source, TexFormat.PNG);
                                        if (res != null) {
                                            fullFilePath = res;
                                            format = TexFormat.PNG;
                                        } else if (GLInfo.curResIndex > 0) {
                                            res = GLInfo.getActualTexName(BaseApp.getContext(), fPath, add + 1, source, TexFormat.JPG);
                                            if (res != null) {
                                                fullFilePath = res;
                                                format = TexFormat.JPG;
                                            } else if (GLInfo.curResIndex > 0) {
                                                res = GLInfo.getActualTexName(BaseApp.getContext(), fPath, add + 1, source, TexFormat.PR);
                                                if (res != null) {
                                                    fullFilePath = res;
                                                    format = TexFormat.PR;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Clearing resETC makes loadETC read the newly chosen file instead of reusing old
                // data.
                resETC = null;
                isNeedFullName = false;
            }

            // NO_FORMAT matches no case, so nothing is uploaded, yet isNeedUpdate is still cleared
            // below.
            switch (format) {
                case ETC: loadETC(BaseApp.getContext());
                    break;
                case PNG: loadJpgPng(BaseApp.getContext());
                    break;
                case JPG: loadJpgPng(BaseApp.getContext());
                    break;
                case PR:
                    loadJpgPng(BaseApp.getContext());
                    break;
            }
            isNeedUpdate = false;
        }
    }

    @Override
    public void fineTune(){
        // A GL_LINEAR min filter keeps the texture complete without mipmaps. In ES 2.0,
        // non-power-of-two images also need isClamp, since the default REPEAT wrap leaves them
        // incomplete. These calls act on whichever texture is bound to the target that gen() bound,
        // GL_TEXTURE_CUBE_MAP for a cube map and GL_TEXTURE_2D otherwise.
        if(handle != 0) {
            int target = isCubemap ? GLES20.GL_TEXTURE_CUBE_MAP : GLES20.GL_TEXTURE_2D;
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            //Если текстура "не тянется", то...
            if (isClamp) {
                GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            }
            GL20Renderer.checkGLError("");
        }
    }

    @Override
    public void destroy() {
        handle = 0;
        delete();
    }

    /**
     * Both loaders call this after uploading, so the next update searches the name again and
     * rereads the file.
     */
    private void delete(){
        resBuff = null;
        resETC = null;
        freeBuffers(refQue);
        isNeedFullName = true;
    }

    /**
     * Polls until the queue is empty (poll returns null), clearing each enqueued buffer and its
     * reference.
     */
    static void freeBuffers(ReferenceQueue queue){
        for (;;) {
            Reference ref = queue.poll();
            if (!(ref instanceof SoftReference))
                return;
            Buffer buffer = (Buffer)ref.get();
            int byteCount = buffer.capacity();
            buffer.clear();
            System.out.println("a buffer of " + byteCount + " bytes has been cleared from heap");
            ref.clear();
        }
    }

    private void loadETC(Context context){
        //read the PKM data once, then upload it; ETC1Util falls back to RGB 565 when ETC1 is unsupported
        try {
            // resETC is always null here after load, because delete clears it after every upload.
            if(resETC == null) {
                InputStream is = null;
            switch (source) {
                case ASSET:
                        is = context.getAssets().open(fullFilePath);
                    break;

                case MEMORY_CARD:
                        File path = new File(fullFilePath);
                        is = new FileInputStream(path);
                    break;
            }
            try {
                resETC = ETC1Util.createTexture(is);
            } finally {
                is.close();
            }
            }
            // For a cube map, the single ETC image is uploaded unchanged to all six faces.
            if(!isCubemap) {
                ETC1Util.loadTexture(texType, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, resETC);
            } else {
                ETC1Util.loadTexture(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, resETC);
                ETC1Util.loadTexture(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, resETC);

                ETC1Util.loadTexture(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, resETC);
                ETC1Util.loadTexture(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, resETC);

                ETC1Util.loadTexture(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, resETC);
                ETC1Util.loadTexture(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, resETC);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after both success and a caught IOException, dropping the decoded data.
        delete();//after storing in the memory (loading texture)
    }

    @Override
    public void gen(){
        // Only acts while an update is pending. It replaces any existing name and binds the new
        // one, so load uploads into it; load clears the flag, so gen must come first.
        if(isNeedUpdate) {
            //@@ DELETE
            if (handle != 0) {
                GLES20.glDeleteTextures(1, new int[]{handle}, 0);
            }
            //@@generate ...
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(isCubemap ? GLES20.GL_TEXTURE_CUBE_MAP : GLES20.GL_TEXTURE_2D, textures[0]);
            handle = textures[0];
        }
    }

    private void loadJpgPng(Context context){
        try {
            Bitmap   bmp = null;
            BitmapFactory.Options ops = new BitmapFactory.Options();
            // inScaled false keeps the decoded size equal to the file's pixel size, with no
            // density scaling.
            ops.inScaled  = false;
            ops.inPreferredConfig = Bitmap.Config.ARGB_8888;//если битмап не будет "такого" формата, то превратится в "него".
            switch (source) {
                // Returns at once, so delete below is not reached and nothing is uploaded.
                case NOT_FOUND: return;

                case ASSET:
                        InputStream is = context.getAssets().open(fullFilePath);
                        bmp = BitmapFactory.decodeStream(is, new Rect(0, 0, 0, 0), ops);
                        is.close();
                    break;

                case MEMORY_CARD:
                        ops.inScaled = false;
                        bmp = BitmapFactory.decodeFile(fullFilePath, ops);
                    break;
            }
            // An image that can't be decoded is a read error like any other.
            if (bmp == null) throw new IOException("can not decode " + fullFilePath);
            width  = bmp.getWidth();
            height = bmp.getHeight();

            // Pixels are copied out before recycle frees the bitmap's pixel memory.
            ByteBuffer resPixelBuffer = myTexImage2D(bmp);
            bmp.recycle();
            if(!isCubemap) {
                // Upload size is width × height × 4 bytes, e.g. 256 × 256 gives 262144 bytes.
                GLES20.glTexImage2D(texType, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, resPixelBuffer);
            } else {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, resPixelBuffer);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, resPixelBuffer);

                GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, resPixelBuffer);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, resPixelBuffer);

                GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, resPixelBuffer);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, resPixelBuffer);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        delete();//after storing in the memory video (loading texture)
    }

    /**
     * getPixels yields ARGB ints; GL_RGBA with unsigned bytes needs R, G, B, A order. For example
     * 0x80FF4020 becomes bytes FF 40 20 80.
     */
    private ByteBuffer myTexImage2D(Bitmap bitmap){
        int[] pixels = extractPixels(bitmap);
        byte[] pixelComponents = new byte[pixels.length * 4];
        int index = 0;
        for (int pixel : pixels) {
            pixelComponents[index++] = (byte) ((pixel >> 16) & 0xff);
            pixelComponents[index++] = (byte) ((pixel >>  8) & 0xff);
            pixelComponents[index++] = (byte) ((pixel) & 0xff);
            // The byte cast keeps only the low 8 bits, so the sign-extended shift still gives the
            // alpha byte.
            pixelComponents[index++] = (byte) (pixel >> 24);
        }

        ByteBuffer resPixelBuffer = ByteBuffer.wrap(pixelComponents);
        resPixelBuffer.rewind();
        // Ties the buffer to refQue so freeBuffers can clear it once it has been collected and
        // enqueued.
        new SoftReference(resPixelBuffer, refQue);
        return resPixelBuffer;
    }

    /**
     * Reads the whole bitmap from 0,0 with stride w, giving w × h ints in row order.
     */
    public static int[] extractPixels(Bitmap src){
        int x = 0, y = 0;
        int w = src.getWidth();
        int h = src.getHeight();

        int[] res = new int[w * h];

        src.getPixels(res, 0, w, x, y, w, h);

        return res;
    }

    public String getPath() {
        return filePath;
    }
}
