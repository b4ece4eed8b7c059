/*
 * Paints onto an Android Canvas: patternDraw tiles or stretches one bitmap over a width-by-height
 * area in one of four layouts, chosen by two flags, and the static methods draw bevelled or
 * grooved rectangle borders and rounded buttons with optional centred text. Border colours come
 * from a base colour by shifting each RGB channel by a fixed amount and clamping with fixRGBValue,
 * and makeEdgeColor chooses the sign of that shift. The static methods change the style, colour
 * and stroke width of the Paint passed in and leave it changed. drawMizoRect and drawMizoRoundRect
 * reset it first.
 */
package jp.gr.java_conf.appdev.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class ToolDraw
{
	/**
	 * Scratch objects reused by patternDraw, and each call overwrites them. The Rect holds the
	 * whole bitmap as the source, and after a call the RectF holds the last destination tile
	 * drawn. The Paint is passed to every drawBitmap as it is.
	 */
	public Rect    mRectTmp1 = new Rect();
	public RectF   mRectFTmp1= new RectF();
	public Paint   mPaintTmp1= new Paint();
	
	
	/**
	 * パターン描画
	 * ・縦横いっぱい (stackVertical==true, stackHorizontal==true)
	 *     Bitmap を Canvas サイズに引き伸ばして１枚描画
	 * ・垂直方向 (stackVertical==true)
	 *     幅を Canvas に合わせて拡大縮小し、縦に並べる
	 * ・水平方向 (stackHorizontal==true)
	 *     元の幅のまま、高さを Canvas に合わせて横に並べる
	 * ・格子パターン (stackVertical==false, stackHorizontal==false)
	 *     元のサイズのまま縦横に並べる
	**/
	public boolean patternDraw(
			final Canvas canvas,
			final int nWidth,
			final int nHeight,
			final Bitmap bitmap)
	{
		// Uses the grid layout: both flags are false, so the bitmap keeps its own size.
		return patternDraw(canvas, nWidth, nHeight, bitmap, false, false);
	}
	public boolean patternDraw_horize(     // 水平方向に並べる
			final Canvas canvas,
			final int nWidth,
			final int nHeight,
			final Bitmap bitmap)
	{
		return patternDraw(canvas, nWidth, nHeight, bitmap, false, true);
	}
	public boolean patternDraw_vert(       // 垂直方向に並べる
			final Canvas canvas,
			final int nWidth,
			final int nHeight,
			final Bitmap bitmap)
	{
		return patternDraw(canvas, nWidth, nHeight, bitmap, true, false);
	}
	/**
	 * Returns true when at least one drawBitmap call finished without throwing. It returns false
	 * at once, drawing nothing, for a null canvas or bitmap or a non-positive area. Drawing
	 * exceptions are logged through ToolDbg.logout and not rethrown.
	 */
	public boolean patternDraw(
			final Canvas canvas,
			final int nWidth,
			final int nHeight,
			final Bitmap bitmap,
			final boolean _stackVertical,      // 縦方向にパターンを書くの？
			final boolean _stackHorizontal)    // 横方向にパターンを書くの？
	{
		boolean bDrawOk = false;
		do {
			if( canvas == null || bitmap == null || nWidth <= 0 || nHeight <= 0 ) {
				break;
			}
			
			int nDrawOk = 0;
			final int nTargetW  = bitmap.getWidth();
			final int nTargetH  = bitmap.getHeight();
			final Rect    rect  = mRectTmp1;
			final RectF   rectF = mRectFTmp1;
			final Paint   paint = mPaintTmp1;
			
			// The source rectangle is always the whole bitmap, so each tile is the full image
			// scaled to its destination RectF.
			rect.set( 0, 0, nTargetW, nTargetH );
			if( _stackVertical && _stackHorizontal )
			{//==== 縦横いっぱい =========
				rectF.set( 0, 0, nWidth, nHeight );
				try {
					canvas.drawBitmap( bitmap, rect, rectF, paint );
					++nDrawOk;
				} catch( Exception e ) {
					ToolDbg.logout("Exception! patternDraw drawBitmap 0 : " +e );
				}
				
			}
			else if( _stackVertical )
			{//==== 垂直方向パターン ======
				// Tile height that keeps the bitmap's aspect ratio once its width is scaled to
				// nWidth. A 200x100 bitmap on a 300-wide area gives ay = 100 * 1.5 = 150.
				final float ay = nTargetH * ((float)nWidth / (float)nTargetW);
				final int max = nHeight;
				for( int y=0; y < max; ) {
					rectF.set( 0, y, nWidth, y + ay );
					try {
						canvas.drawBitmap( bitmap, rect, rectF, paint );
						++nDrawOk;
					} catch( Exception e ) {
						ToolDbg.logout("Exception! patternDraw drawBitmap 1 : " +e );
						nDrawOk = -1;
					}
					// The position is truncated to int after each step. With ay = 150.6, y runs 0,
					// 150, 301 (truncated from 300.6), so tiles overlap by under a pixel instead
					// of leaving gaps. A tile under one pixel still moves y by one. The last tile
					// may run past nHeight and is clipped by the canvas.
					y = Math.max(y + 1, (int)(y + ay));
				}
			}
			else if( _stackHorizontal )
			{//==== 水平方向パターン ======
				// Each tile keeps the bitmap's width and is stretched to the full height. With a
				// bitmap 100 wide on a 250-wide area, tiles start at x = 0, 100 and 200, and the
				// last one runs to 300, past nWidth.
				final int max = nWidth;
				for( int x=0; x < max && nDrawOk >= 0; ) {
					// Arguments are evaluated left to right, so left gets the old x, and right, x
					// + nTargetW, is also stored back into x, which advances the loop.
					rectF.set( x, 0, x += nTargetW, nHeight );
					try {
						canvas.drawBitmap( bitmap, rect, rectF, paint );
						++nDrawOk;
					} catch( Exception e ) {
						ToolDbg.logout("Exception! patternDraw drawBitmap 2 : " +e );
						nDrawOk = -1;
						break;
					}
				}
			}
			else
			{//==== 格子パターン =========
				final int maxY = nHeight;
				// Rows advance by the bitmap's own height, and each row restarts x at zero. A
				// 100x60 bitmap on a 250x130 area is drawn 3 x 3 = 9 times, with rows at y = 0, 60
				// and 120, covering 300x180.
				for( int y=0; y < maxY && nDrawOk >= 0; y += nTargetH ) {
					final int maxX = nWidth;
					for( int x=0; x < maxX && nDrawOk >= 0; ) {
						rectF.set( x, y, x += nTargetW, y + nTargetH );
						try {
							canvas.drawBitmap( bitmap, rect, rectF, paint );
							++nDrawOk;
						} catch( Exception e ) {
							ToolDbg.logout("Exception! patternDraw drawBitmap 3 : " +e );
							nDrawOk = -1;
							break;
						}
						
					} // loop x
				} // loop y
			}
			
			// Success needs a positive count. A grid or horizontal draw that throws sets the count
			// to -1 and reports false, even if earlier tiles were drawn.
			if( nDrawOk > 0 ) {
				bDrawOk = true;
			}
		} while( false );
		return bDrawOk;
	}
	
	
	/**
	 * 周囲縁取り描画
	 * @param nSide         辺指定 (0:明→暗, 3:暗→暗, その他:暗→明)
	 * @param nOriginColor  オリジナル色
	 * @param nWiseStep     何ステップ?
	**/
	public static void drawEdgeRect(
			final Canvas   canvas,
			final Paint     paint,
			final RectF     rect,
			final int       nSide,
			final int       nOriginColor,
			final int       nWiseStep )
	{
		// Pass 0 paints the left and top edges and pass 1 the right and bottom edges, and cl is
		// added to every RGB channel. With nSide 0, left/top are 50 lighter and right/bottom 50
		// darker. With 3, they are 100 darker and 50 darker. Any other value gives 50 darker, then
		// 50 lighter.
		for( int x=0; x < 2; ++x ) {
			int cl = 0;
			switch( x ) {
			case 0:
				if( nSide == 0 ) {
					cl += 50;
				} else if( nSide == 3 ) {
					cl -= 100;
				} else {
					cl -= 50;
				}
				break;
			case 1:
				if( nSide == 0 || nSide == 3 ) {
					cl -= 50;
				} else {
					cl += 50;
				}
				break;
			}
				
			// Each channel is clamped to 0..255, so a base channel of 230 with +50 gives 255, not
			// 280.
			final int nColor = Color.rgb(
					 fixRGBValue( Color.red  (nOriginColor)+cl )
					,fixRGBValue( Color.green(nOriginColor)+cl )
					,fixRGBValue( Color.blue (nOriginColor)+cl )
					);
			paint.setStyle( Paint.Style.FILL );
			paint.setStrokeWidth(1.0f);
			paint.setColor(nColor);
			
			// Each step i draws one line pair inset by i pixels from the rect, so nWiseStep steps
			// build a border nWiseStep lines thick. Zero or a negative count draws nothing.
			for( int i=0; i < nWiseStep; ++i ) {
				float rectX, rectY;
				if( x == 0 ) {
					// 左辺, 上辺
					rectX = rect.left + i;
					rectY = rect.bottom - i;
					canvas.drawLine(rectX, rectY, rectX, rect.top + i, paint);
					canvas.drawLine(rectX, rect.top  + i, rect.right - i, rect.top + i, paint);
				} else {
					// 右辺, 下辺
					rectX = rect.right - i;
					rectY = rect.top + i;
					canvas.drawLine(rectX, rectY, rectX, rect.bottom - i, paint);
					canvas.drawLine(rectX, rect.bottom - i, rect.left + i, rect.bottom - i, paint);
				}
			} // loop for i
		}
	}
	
	
	/**
	 * 溝デザイン矩形
	 * ・各辺を暗い色と明るい色の２本線で描画
	 * @param nOrgColor  元色指定
	 * @param lineWidth  線太さ
	**/
	public static void drawMizoRect(
			final Canvas   canvas,
			final Paint     paint,
			final RectF     rect,
			final int       nOrgColor,
			final float     lineWidth )
	{
		// Clears any earlier Paint settings, so the style and other options start from their
		// defaults before the stroke width is set.
		paint.reset();
		
		// The dark and light shades are the base colour 30 lower and 30 higher per channel,
		// clamped. For example, RGB(100,240,10) gives dark (70,210,0) and light (130,255,40).
		final int colorDark = Color.rgb(
				fixRGBValue(Color.red(nOrgColor) - 30)
				,fixRGBValue(Color.green(nOrgColor) - 30)
				,fixRGBValue(Color.blue(nOrgColor) - 30) );
		final int colorLight = Color.rgb(
				fixRGBValue(Color.red(nOrgColor) + 30)
				,fixRGBValue(Color.green(nOrgColor) + 30)
				,fixRGBValue(Color.blue(nOrgColor) + 30) );
		
		// Left and top put the dark line outside and the light line lineWidth inside. Right and
		// bottom put dark inside and light outside, so every edge is a dark/light pair forming a
		// groove.
		paint.setStrokeWidth(lineWidth);

		// 左辺
		paint.setColor( colorDark );
		canvas.drawLine(     rect.left       ,rect.top
				             ,rect.left       ,rect.bottom
							 ,paint
							 );
		paint.setColor( colorLight );
		canvas.drawLine(     rect.left + lineWidth ,rect.top
				             ,rect.left + lineWidth ,rect.bottom
							 ,paint
							 );
		
		// 上辺
		paint.setColor( colorDark );
		canvas.drawLine(           rect.left             ,rect.top
				                   ,rect.right            ,rect.top
								   ,paint
								   );
		paint.setColor( colorLight );
		canvas.drawLine(           rect.left             ,rect.top + lineWidth
				                   ,rect.right            ,rect.top + lineWidth
								   ,paint
								   );
		
		// 右辺
		paint.setColor( colorDark );
		canvas.drawLine(           rect.right - lineWidth,rect.top
				                   ,rect.right - lineWidth,rect.bottom
								   ,paint
								   );
		paint.setColor( colorLight );
		canvas.drawLine(           rect.right            ,rect.top
				                   ,rect.right            ,rect.bottom
								   ,paint
								   );
		
		// 下辺
		paint.setColor( colorDark );
		canvas.drawLine(           rect.left       ,rect.bottom - lineWidth
				                   ,rect.right      ,rect.bottom - lineWidth
								   ,paint
								   );
		paint.setColor( colorLight );
		canvas.drawLine(           rect.left     ,rect.bottom
				                   ,rect.right    ,rect.bottom
								   ,paint
								   );
	}
	
	/**
	 * Draws a rounded rectangle with corner radius wiseX. It is either filled with dstBtnColor or,
	 * when useDetButtonClr is false, drawn as two outlines of half lineWidth in two shades of
	 * nOrigColor.
	 */
	public static void drawMizoRoundRect(
			final Canvas   canvas,
			final Paint     paint,
			final RectF     rect,
			final int       nOrigColor,
			final int       dstBtnColor,      // ボタン色
			final float     lineWidth,        // 線太さ
			final float     wiseX,
			final boolean   useDetButtonClr )
	{
		paint.reset();
		// With useDetButtonClr false, side 1 comes out 30 darker and side 2 comes out 30 lighter
		// than nOrigColor. With true, both are computed, but only the fill below is drawn.
		final int colorRightDown = makeEdgeColor(
				2,
				nOrigColor,
				useDetButtonClr );
		final int colorLeftUp = makeEdgeColor(
				1,
				nOrigColor,
				useDetButtonClr );

		// The halved width matters only for the outlines, since the filled shape ignores stroke
		// width.
		paint.setStrokeWidth(lineWidth/2);
		if(useDetButtonClr) {
			paint.setStyle( Paint.Style.FILL );
			paint.setColor(dstBtnColor);
			canvas.drawRoundRect(rect, wiseX, wiseX, paint );
		} else {
			// 縁を２色でずらして描画 (rect は移動したまま)
			paint.setStyle( Paint.Style.STROKE );
			paint.setColor( colorLeftUp );
			canvas.drawRoundRect(rect, wiseX, wiseX, paint );
			// Shifting by lineWidth on both axes draws the second outline lower-right of the
			// first. The caller's RectF stays shifted, so calling again with the same object moves
			// the drawing by lineWidth each time.
			rect.left   += lineWidth;
			rect.right  += lineWidth;
			rect.top    += lineWidth;
			rect.bottom += lineWidth;
			paint.setColor( colorRightDown );
			canvas.drawRoundRect(rect, wiseX, wiseX, paint );
		}
	}
	
	/**
	 * 角丸ボタン描画
	 *   ・useDetButtonClr == true : ボタン色で塗りつぶし
	 *   ・useDetButtonClr == false: 枠線のみ描画
	 * @param lineWidth   線太さ (負なら高さの 1/10)
	**/
	public static void drawRoundRectButton(
			final Canvas   canvas,
			final Paint     paint,
			final RectF     rect,
			final int       nMosaicColor,      // モザイク色
			final int       nButtonColor,      // ボタン色
			final float     lineWidth,        // 線太さ
			final float     wiseX,
			final boolean   useDetButtonClr )
	{
		// A null rect returns before the Paint is touched.
		if(rect == null) {
			return;
		}
		
		float linew;
		// For example, a negative lineWidth on a 40-pixel-high rect gives a 4-pixel outline. Only
		// the stroke branch below uses it.
		if(lineWidth < 0) {
			linew = rect.height() * 0.1f;
		} else {
			linew = lineWidth;
		}
		
		if(useDetButtonClr) {
			paint.setStyle( Paint.Style.FILL );
			paint.setColor(nButtonColor);
			canvas.drawRoundRect(rect, wiseX, wiseX, paint );
		} else {
			paint.setStyle( Paint.Style.STROKE );
			paint.setColor( nMosaicColor );
			paint.setStrokeWidth(linew);
			canvas.drawRoundRect(rect, wiseX, wiseX, paint );
		}
	}
	
	
	
	/**
	 * drawRoundRectButton タイプ (テキスト付き)
	 * @param nMosaicColor          枠線・テキスト色
	 * @param nButtonColor          ボタン色
	 * @param nSelectedButtonColor  選択時ボタン色
	 * @param lineWidth             線太さ (負なら高さの 1/10)
	 * @param bSelect               押されてる?
	 * @param szText                ボタンテキスト
	**/
	public static void drawRoundRectButton(
			final Canvas   canvas,
			final Paint     paint,
			final RectF     rect,
			final int       nMosaicColor,             // モザイク色
			final int       nButtonColor,             // ボタン色
			final int       nSelectedButtonColor,     // 選択時ボタン色
			final float     lineWidth,                // 線太さ
			final float     wiseX,
			final boolean   bSelect,                  // 押されてる?
			final String    szText )                  // ボタンテキスト
	{
		if(rect == null) {
			return;
		}
		
		float linew;
		if(lineWidth < 0) {
			linew = rect.height() * 0.1f;
		} else {
			linew = lineWidth;
		}
		
		// The body is always filled, with the selected colour when bSelect is true. The outline in
		// nMosaicColor is added only when the button is not selected.
		paint.setStyle( Paint.Style.FILL );
		paint.setColor( bSelect ? nSelectedButtonColor : nButtonColor );
		canvas.drawRoundRect(rect, wiseX, wiseX, paint );
		
		if( ! bSelect ) {
			paint.setStyle( Paint.Style.STROKE );
			paint.setColor( nMosaicColor );
			paint.setStrokeWidth(linew);
			canvas.drawRoundRect(rect, wiseX, wiseX, paint );
		}
		
		if( szText != null && szText.length() > 0 ) {
			// Text size is half the rect height, and centre alignment makes the x passed to
			// drawText the text's midpoint.
			float nDspFontSize = rect.height() * 0.5f;
			paint.setColor(nMosaicColor);
			paint.setTextSize(nDspFontSize);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);

			// ascent is negative and descent positive, so subtracting their average centres the
			// glyphs vertically. At an ascent of -37 and a descent of 10, the baseline sits 13.5
			// below the rect's centre.
			float baseline = (rect.top + rect.bottom)/2
					- (paint.ascent() + paint.descent())/2;
			canvas.drawText( szText, (rect.right + rect.left)/2, baseline, paint);
		}
	}
	
	
	// nSide ...  1 とそれ以外で明暗を反転
	public static int makeEdgeColor(
			final int nSide,
			final int nColor,
			final boolean dummyBtn )
	{
		// Side 1 is lightened by 30 when dummyBtn is true and darkened by 30 otherwise. Every
		// other side gets the opposite shift, so sides 1 and 2 always give opposite shades.
		if( nSide == 1 ) {
			final int add = dummyBtn ? 30 : -30;
			return Color.rgb(
					 fixRGBValue( Color.red(nColor  )+add )
					,fixRGBValue( Color.green(nColor)+add )
					,fixRGBValue( Color.blue (nColor)+add )
					);
		} else {
			final int add = dummyBtn ? -30 : 30;
			return Color.rgb(
					 fixRGBValue( Color.red(nColor  )+add )
					,fixRGBValue( Color.green(nColor)+add )
					,fixRGBValue( Color.blue (nColor)+add )
					);
		}
	}
	
	/**
	 * Clamps a channel into 0..255: 300 gives 255, -20 gives 0, and values inside the range pass
	 * unchanged.
	 */
	public static int fixRGBValue( int dst ) {
		if( dst > 0xff ) {
			return 0xff;
		} else if( dst < 0x00 ) {
			return 0x00;
		}
		return dst;
	}
}
