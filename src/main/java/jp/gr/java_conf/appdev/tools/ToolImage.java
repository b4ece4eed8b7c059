/*
 * Works out where a bitmap is drawn inside a box while keeping its aspect ratio, and loads and
 * saves bitmaps. The letterbox path shows the whole image and leaves empty bands, while the
 * no-letterbox path fills the box and trims the source edges. Either result can then be moved and
 * centered into a caller's area. Loading first reads only the image bounds, then picks a
 * BitmapFactory inSampleSize so the decoded image comes near a size limit. Saving compresses to a
 * byte array and writes it through ToolFileInOut. The helpers fill Rect and RectF objects the
 * caller passes in, and the instance loadBmp overwrites the three member objects on each call.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

/********************************************
 * ToolImage 
 *******************************************/
public class ToolImage {

    /********************************************
     * BMPファイルの情報管理用クラス (クラス)
     *******************************************/
    static public class BmpFileInfo {
        /**
         * Filled by getBmpInfo from a bounds-only decode; stay 0 and null until one succeeds.
         */
        public int    mWidth;
        public int    mHeight;
        /**
         * Copy of the decoder's MIME type, or null when the decoder gives none.
         */
        public String mMimeType;

        public BmpFileInfo() {
            mWidth = 0;
            mHeight= 0;
            mMimeType = null;
        }
    }

    // Member 
    private BmpFileInfo mBmpFileInfo = new BmpFileInfo();
    /**
     * Scratch rectangles for the instance loadBmp; each call overwrites them, so their contents
     * are only meaningful right after a call.
     */
    private Rect        mRectSrc = new Rect();
    private RectF       mRectDst = new RectF();


    public ToolImage() {
    }


    /*
     * 画像を指定枠内で有効な領域を取得する (レタボで)
     * @param bmp 画像, area 枠, rSrc 画像側の範囲, rDst 枠内の描画範囲
     * @return true/トリミングまたはリサイズ
     *         false/False: エラー
     */
    static public boolean getBmpDrawDstRect( Bitmap bmp, Rect area, Rect rSrc, RectF rDst ) {
        // Letterbox variant: the whole image is kept and empty bands fill the rest of the area.
        return getBmpDrawDstRect_selletter( bmp, area, rSrc, rDst, true );
    }

    static public boolean getBmpDrawDstRect_noletter( Bitmap bmp, Rect area, Rect rSrc, RectF rDst ) {
        // Crop variant: the image fills the whole area and its overflowing edges are cut from
        // rSrc.
        return getBmpDrawDstRect_selletter( bmp, area, rSrc, rDst, false );
    }

    /**
     * Fills rSrc and rDst for a box the size of area with its corner at (0,0), then rebuilds rDst
     * from its width and height so it sits centered in area's real position. For a 200x100 bitmap
     * and area (10,20,110,120), getDrawRect gives rDst (0,25,100,75). Width 100 and height 50 then
     * give left 10, right 110, top 20+25=45 and bottom 95.
     */
    static public boolean getBmpDrawDstRect_selletter( Bitmap bmp, Rect area, Rect rSrc, RectF rDst, boolean letter ) {
        // The do/while(false) block acts as a breakable block: any break falls through to return
        // false. A null rSrc or rDst, or a non-positive size, makes the rect helper fail, so it
        // also ends here.
        do {
            // 引数チェック
            if( bmp == null ) {
                break;
            } else if( area == null ) {
                break;
            }
    
            int bmpWidth  = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            // An empty or inverted area gives a width or height of zero or less, which the rect
            // helpers reject.
            int drawWidth = area.right - area.left;
            int drawHeight= area.bottom- area.top;

            if( letter ) {
                if( getDrawRect( bmpWidth, bmpHeight, rSrc, rDst, drawWidth, drawHeight ) == false ) {
                    break;
                }
            } else {
                if( getDrawRect_noletterbox( bmpWidth, bmpHeight, rSrc, rDst, drawWidth, drawHeight ) == false ) {
                    break;
                }
            }


            // *rDstは既に設定済み
            // 以下, center-ing処理
            {
                // The offset getDrawRect already put into rDst is discarded, not added to. Only
                // the width and height are kept, so the centering is not applied twice.
                float center;
                float width = (rDst.right  - rDst.left);
                float height= (rDst.bottom - rDst.top );
                center = (drawWidth  - width ) / 2.f;
                rDst.left  = area.left + center;
                rDst.right = rDst.left + width;

                center = (drawHeight - height) / 2.f;
                rDst.top   = area.top + center;
                rDst.bottom= rDst.top + height;
            }

            return true;
    
        } while(false);

        return false;
    }

    
    static public boolean getBmpDrawDstRect( Bitmap bmp, RectF area, Rect rSrc, RectF rDst ) {
        return getBmpDrawDstRect_selletter( bmp, area, rSrc, rDst, true );
    }

    static public boolean getBmpDrawDstRect_noletter( Bitmap bmp, RectF area, Rect rSrc, RectF rDst ) {
        return getBmpDrawDstRect_selletter( bmp, area, rSrc, rDst, false );
    }

    /**
     * Same as the Rect overload, but the area's float size is cut to int first. For example, a
     * 100.7-wide area is fitted and centered as if it were 100 wide.
     */
    static public boolean getBmpDrawDstRect_selletter( Bitmap bmp, RectF area, Rect rSrc, RectF rDst, boolean letter ) {
        do {
            if( bmp == null ) {
                break;
            } else if( area == null ) {
                break;
            }
    
            int bmpWidth  = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            int drawWidth = (int)(area.right - area.left);
            int drawHeight= (int)(area.bottom- area.top);
    
            if( letter ) {
                if( getDrawRect( bmpWidth, bmpHeight, rSrc, rDst, drawWidth, drawHeight ) == false ) {
                    break;
                }
            } else {
                if( getDrawRect_noletterbox( bmpWidth, bmpHeight, rSrc, rDst, drawWidth, drawHeight ) == false ) {
                    break;
                }
            }

            // *rDstは既に設定済み
            // 以下, center-ing処理
            {
                float center;
                float width = (rDst.right  - rDst.left);
                float height= (rDst.bottom - rDst.top );
                center = (drawWidth  - width ) / 2.f;
                // The area's float position is kept, so only the size, not the offset, loses its
                // fraction.
                rDst.left  = area.left + center;
                rDst.right = rDst.left + width;

                center = (drawHeight - height) / 2.f;
                rDst.top   = area.top + center;
                rDst.bottom= rDst.top + height;
            }
           
            return true;
    
        } while(false);

        return false;
    }


    /**
     * loadBmp - load bitmap with resize (class)
     */
    public Bitmap loadBmp( String pathStr, int maxWidth, int maxHeight, boolean isNearBut ) {
        // Reads the bounds into mBmpFileInfo, turns the max box to match the image's orientation
        // and fits the image with getDrawRect. It then decodes with an integer sample size taken
        // from the width ratio. For a 3000x2000 image and an 800x800 box, the fitted width is 800
        // and 3000/800=3.75 gives 3. With isNearBut set it becomes 4. Returns null on any failure.
        Bitmap bitmap = null;
        Bitmap refBmp = null;

        ToolDbg.logout( "loadBmp( "+pathStr+" , "+maxWidth+" , "+maxHeight+" )" );

        do {
            if( pathStr == null ) {
                break;
            }
            // Only zero is checked here; a negative size reaches getDrawRect, which rejects it.
            if( (maxWidth==0) || (maxHeight==0) ) {
                break;
            }

            BmpFileInfo bmpInfo = mBmpFileInfo;
            if( getBmpInfo( pathStr, bmpInfo ) == false ) {
                break;
            }

            // A portrait image gets the box with the smaller width, and a landscape or square
            // image gets the larger width. For a 1000x2000 image, a max of 800x600 becomes
            // 600x800.
            if( bmpInfo.mWidth < bmpInfo.mHeight ) {
                if( maxWidth >= maxHeight ) {
                    int tmp = maxHeight;
                    maxHeight = maxWidth;
                    maxWidth = tmp;
                }
            } else {
                if( maxWidth < maxHeight ) {
                    int tmp = maxHeight;
                    maxHeight = maxWidth;
                    maxWidth = tmp;
                }
            }

            Rect rSrc = mRectSrc;
            RectF rDst= mRectDst;
            if( getDrawRect( bmpInfo.mWidth, bmpInfo.mHeight
                                , rSrc, rDst
                                , maxWidth, maxHeight ) == false ) {
                break;
            }

            // The float edges are cut to int, so a fitted size below one pixel ends the load.
            int dstWidth = (int)(rDst.right - rDst.left);
            int dstHeight= (int)(rDst.bottom - rDst.top);
            if(  (dstWidth <= 0) || (dstHeight <= 0) ) {
                break;
            }

            /* resize */
            int inSampleSize;
            // Only the width ratio is used; since the fitted rectangle keeps the image's aspect
            // ratio, the height ratio differs only by rounding.
            inSampleSize = (int)( bmpInfo.mWidth / (float)dstWidth );
            if( isNearBut ) {
                if( inSampleSize < (float)bmpInfo.mWidth / (float)dstWidth ) {
                    inSampleSize++;
                }
            }

            // A ratio of 1 or less means the image already fits, so it is decoded at full size and
            // never scaled up.
            if( inSampleSize <= 1 ) {
                refBmp = loadBmp( pathStr );
            } else {   // 1以上
                refBmp = loadBmp( pathStr, inSampleSize );
            }
            // Both decode helpers return null when decoding fails or throws.
            if( refBmp == null ) {
                break;
            }

            bitmap = refBmp;

        } while(false);

        return bitmap;
    }

    /** 
     * loadBmp - load bitmap with resize (static)
     */
    static public Bitmap loadBmp( Resources resources
                                , int resId
                                , int maxWidth
                                , int maxHeight
                                , boolean minIsLarger ) {

        // With both limits positive, reads the resource's bounds and decodes it as is if it
        // already fits. Otherwise it raises inSampleSize until width and height divided by it both
        // fit. With a non-positive limit it decodes at full size. Returns null when the resource
        // can't be decoded.
        ToolDbg.logout( "loadBmp " + resId);

        BitmapFactory.Options options;
        Bitmap refBmp = null;

        do {
            if( resources == null ) {
                break;
            }

            if( (maxWidth>0) && (maxHeight>0) ) {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                int imageWidth;
                int imageHeight;

                /* check image size */
                try {
                    BitmapFactory.decodeResource(resources, resId, options);
                    
                    imageWidth = options.outWidth;
                    imageHeight= options.outHeight;
                    // A failed bounds decode leaves the sizes non-positive; refBmp is still null,
                    // so null is returned.
                    if( (imageWidth<=0) || (imageHeight<=0) ) {
                        break;
                    }

                } catch (Exception e) {
                    ToolDbg.logout( "-1- Exception! " + e );
                    refBmp = null;
                    break;
                }
                ToolDbg.logout( "-" );

                if( (imageWidth  <= maxWidth)
                 && (imageHeight <= maxHeight)) {

                    // no resize 
                    try {
                        refBmp = BitmapFactory.decodeResource(resources, resId);
                    } catch (Exception e) {
                    }
                    break;
                }

                // resize - size down
                // 縮小後のサイズが枠内に収まるまで inSampleSize を増やす
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // The sizes are recomputed with integer division after each increment. For
                // 1000x800 with a 300x300 limit, the steps are 2 (500x400), 3 (333x266) and 4
                // (250x200), so it stops at 4.
                for( int nowWidth = imageWidth, nowHeight = imageHeight
                        ; (nowWidth > maxWidth) || (nowHeight > maxHeight)
                        ; nowWidth  = imageWidth  / options.inSampleSize
                        , nowHeight = imageHeight / options.inSampleSize ) {
                    options.inSampleSize++;
                }
                // Without minIsLarger, the sample size goes back one step so the image is at least
                // as large as the limit. In the example above, 4 becomes 3 (333x266).
                if( minIsLarger == false ) {
                   if( options.inSampleSize > 1 ) {
                       options.inSampleSize--;
                   }
                }


                // resize - decode
                try {
                    refBmp = BitmapFactory.decodeResource( resources, resId, options );

                } catch( Exception e ) {
                    refBmp = null;
                    break;
                }
                
            }
            else {
                // no resize , no error check
                try {
                    refBmp = BitmapFactory.decodeResource(resources, resId );
                    
                } catch( Exception e ) {
                    ToolDbg.logout( "Exception! " + e );
                }
            }

        } while(false);

        return refBmp;
    }


    /**
     * loadBmp - load bitmap (static)
     */
    static public Bitmap loadBmp( String pathStr ) {
        // Any exception from decoding is swallowed and gives null.
        Bitmap r = null;
        if( pathStr != null ) {
            try {
                r = BitmapFactory.decodeFile( pathStr );
            } catch (Exception e) {}
        }
        return r;
    }

    /**
     * loadBmp - load bitmap with resize (static)
     */ 
    static public Bitmap loadBmp( String pathStr, int inSampleSize ) {
        // inSampleSize is passed to the decoder unchecked; the instance loadBmp only calls this
        // with values above 1.
        Bitmap r = null;
        if( pathStr != null ) {
            BitmapFactory.Options options;
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize       = inSampleSize;
            try {
                r = BitmapFactory.decodeFile( pathStr, options );
            } catch (Exception e) {}
        }
        return r;
    }


    /**
     * getBmpInfo - get bitmap infomation (static)
     */ 
    static public boolean getBmpInfo( String pathStr, BmpFileInfo bmpInfo ) {
        // Returns false for null arguments, for a thrown exception or for a non-positive decoded
        // size.
        boolean result = false;
        if( (pathStr != null) && (bmpInfo != null) ) {
            BitmapFactory.Options options;
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile( pathStr, options );
            } catch (Exception e) {
                return false;
            }   
            // bmpInfo is only written when both sizes are positive (a failed decode gives -1);
            // otherwise it keeps its earlier values.
            if( (options.outWidth <= 0) || (options.outHeight <= 0) ) {
                //error
            } else {
                bmpInfo.mWidth  = options.outWidth;
                bmpInfo.mHeight = options.outHeight;
                bmpInfo.mMimeType = null;
                if( options.outMimeType != null ) {
                    bmpInfo.mMimeType = new String( options.outMimeType );
                }

                result = true;
            }
        }
        return result;
    }


    /**
     * getBmpDrawRect - 画像サイズから描画範囲を取得 (static)
     */ 
    static public boolean getBmpDrawRect( Bitmap bmp, Rect rSrc, RectF rDst
                                        , int drawWidth, int drawHeight ) {
    
        // Uses the bitmap's own size with getDrawRect, so the result is letterboxed and placed at
        // (0,0) in a drawWidth x drawHeight box, with no centering offset.
        if( (bmp != null) && (rSrc != null) && (rDst != null)
           && (drawWidth > 0) && (drawHeight > 0) ) {
            int bmpWidth  = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            if( (bmpWidth  > 0)
             && (bmpHeight > 0) ) {
                return getDrawRect( bmpWidth, bmpHeight, rSrc, rDst, drawWidth, drawHeight );
            }
        }
    
        return false;
    }

    /*
     * getDrawRect (static)
     * 画像をレタボにして縦横比を維持して表示する場合の枠を取得する。
     * 0 場合はfalseを、
     * rSrcは画像全体, rDstは枠内の描画範囲
     */
    static public boolean getDrawRect( int bmpWidth  , int bmpHeight
                                     , Rect rSrc     , RectF rDst
                                     , int drawWidth, int drawHeight ) {
        // rSrc always becomes the whole image. rDst gets the largest same-ratio rectangle inside
        // the box, centered on the axis with spare room.
        if(  (rSrc == null) || (rDst == null)
          || (drawWidth <= 0) || (drawHeight <= 0)
          || (bmpWidth  <= 0) || (bmpHeight  <= 0)) {
        
            return false;
        }

        // rSrcを設定
        rSrc.left = 0;
        rSrc.top  = 0;
        rSrc.right= bmpWidth;
        rSrc.bottom = bmpHeight;


        // rDstを設定
        float overSizeW, overSizeH;
        // Height the image would have at the full box width. For 100x200 in 100x100 this is 200,
        // which is over 100, so the side-band branch runs.
        overSizeW = (float)drawWidth;
        overSizeW = overSizeW / bmpWidth;
        overSizeW = overSizeW * bmpHeight;
        // An exact fit takes this branch with zero-height bands.
        if( overSizeW <= drawHeight ) {
        
            // 縦にあまる (上下レタボ)

            rDst.left  = 0;
            rDst.right = drawWidth;
            rDst.top   = (drawHeight - overSizeW) / 2;
            rDst.bottom= rDst.top + overSizeW;

        } else {
        
            // 横にあまる (左右レタボ)

            overSizeW = (float)drawHeight;
            // Width at full box height; in the example, 100/200*100=50 gives left 25 and right 75.
            overSizeW = overSizeW / bmpHeight;
            overSizeW = overSizeW * bmpWidth;

            rDst.left = (drawWidth - overSizeW)/2;
            rDst.right= rDst.left + overSizeW;
            rDst.top  = 0;
            rDst.bottom=drawHeight;
        }
            
        return true;
    }


    /**
     * getDrawRect_noletterbox -  単純な縮小または拡大のみ (static)
     */
    static public boolean getDrawRect_noletterbox( int bmpWidth, int bmpHeight, Rect rSrc, RectF rDst, int drawWidth, int drawHeight )
    {
        // rDst always covers the whole box. rSrc becomes the centered part of the image that, when
        // scaled, fills it exactly. For 200x100 into 100x100, the scale is 1.0 and rSrc is left
        // 50, right 150.
        if(  (rSrc == null) || (rDst == null)
          || (drawWidth <= 0) || (drawHeight <= 0)
          || (bmpWidth  <= 0) || (bmpHeight  <= 0)) {
        
            return false;
        }

        // rSrcを設定
        rSrc.left = 0;
        rSrc.top  = 0;
        rSrc.right= bmpWidth;
        rSrc.bottom = bmpHeight;

        // rDstを設定
        float fWidth, fHeight;   
        fWidth = (float)drawWidth / (float)bmpWidth; //縮小倍率

        fHeight= bmpHeight*fWidth;
        // Scaled to the box width, the image is taller than the box, so rows are cut equally from
        // the top and bottom. For 100x200 into 100x100, rSrc is top 50 and bottom 150.
        if( fHeight >= drawHeight ) {
            // 縦にあまる (上下削除)
    
            // rSrc再計算
            rSrc.top = (int)((bmpHeight - drawHeight/fWidth)/2);
            // The bottom mirrors the truncated top, so the crop stays symmetric.
            rSrc.bottom = bmpHeight-rSrc.top;
            
            // rDst設定
            rDst.left   = 0;
            rDst.right  = drawWidth;
            rDst.top    = 0;
            rDst.bottom = drawHeight;
        } else {
            // 横にあまる (左右削除)
                
            // 縦倍率
            fHeight = (float)drawHeight / (float)bmpHeight; //縮小倍率

            // rSrc再計算
            rSrc.left = (int)((bmpWidth - drawWidth/fHeight)/2);
            rSrc.right = bmpWidth-rSrc.left;
    
            // rDst設定
            rDst.left   = 0;
            rDst.right  = drawWidth;
            rDst.top    = 0;
            rDst.bottom = drawHeight;
        }
                
        return true;
    }
    

    /**
     * 座標がrectの範囲内にあるか判定 (static) 
     */
    static public boolean isInRectF( RectF rect, float px, float py ) {
        // All four edges count as inside, so a point exactly on right or bottom returns true.
        if( rect != null ) {
            if( (rect.left  <= px) && (rect.right  >= px)
              &&(rect.top   <= py) && (rect.bottom >= py) ) {
                return true;
            }
        }
        return false;
    }
     
    /**
     * Same inclusive test on integer coordinates.
     */
    static public boolean isInRect( Rect rect, int px, int py ) {
        if( rect != null ) {
            if( (rect.left  <= px) && (rect.right  >= px)
              &&(rect.top   <= py) && (rect.bottom >= py) ) {
                return true;
            }
        }
        return false;
    }


    /**
     * saveImage...(bmp=保存画像,path=フルパス保存先) (static)
     */
    static public boolean saveImage_Jpg( Context context
                                       , String path
                                       , Bitmap bmp, int quality ) {
        // The quality value is clamped to 0..100 in bmp2data.
        return saveImage( context
                        , path, bmp, Bitmap.CompressFormat.JPEG, quality );
    }

    static public boolean saveImage_Png( Context context
                                       , String path
                                       , Bitmap bmp ) {
        return saveImage( context
                        , path, bmp, Bitmap.CompressFormat.PNG, 100 );
    }

    /**
     * Compresses first, so nothing is opened when compression fails. Returns true only when
     * opening and writeByte both succeed.
     */
    static public boolean saveImage( Context context
                                   , String path, Bitmap bmp
                                   , Bitmap.CompressFormat type, int quality ) {
        boolean result = false;

        ToolDbg.logout( "saveImage ( " + path + " )" );

        byte[] data = bmp2data( bmp, type, quality );
        if( data == null ) {
            ToolDbg.logout( "bmp2data - error" );

        } else {
            ToolFileInOut io = new ToolFileInOut();
            io.setAbsPath( true );

            if( io.openData( path, false, context ) == false ) {
                ToolDbg.logout( "openData - error" );

            } else {
                result = io.writeByte( data );
                ToolDbg.logout( "writeByte - " + result );

                // Closed only after a successful open, whatever writeByte returned.
                io.closeData();
            }
        }

        return result;
    }


    /**
     * bmp2data - convert Bitmap to byte[] (static)
     * @param 変換したいBitmap, 変換形式(CompressFormat.JPEG など), 品質(0-100)
     * @return 変換できたbyte[], エラーの場合はnull
     */
    static public byte[] bmp2data( Bitmap bmp, Bitmap.CompressFormat type, int quality ) {
        // A null bitmap throws inside the try and yields null; quality is clamped to 0..100 before
        // compressing.
        byte[] result = null;
        
        if( quality < 0 ) {
            quality = 0;    // 現状0-100、ほか想定されていない                                 
        }
            
        try {
            if( quality > 100 ) {
                quality = 100;
            }
                
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bmp.compress( type, quality, out );
            result = out.toByteArray();
            
        } catch ( Exception e ) {
            result = null;
        }
        
        return result;
    }

}
