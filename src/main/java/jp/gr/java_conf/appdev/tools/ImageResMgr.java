package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import java.util.ArrayList;
import java.util.List;

//
// Android BMP管理クラス
//  (NinePatchDrawable対応)
//
public class ImageResMgr
{
	/// 親
	private Context mContext = null;
	
	/// BMPデータリスト
	private List<ImageData> mImageDataList = new ArrayList<ImageData>();
	
	/// 描画用パラメータ
	private Rect mRectSrc = new Rect();
	
	
	/**
	 *  コンストラクター
	 *  @param ctx 親
	 */
	public ImageResMgr(final Context ctx)
	{
		mContext = ctx;
	}
	/**
	 *  親取得
	 *  @return 親
	 */
	private Context getContext()
	{
		return mContext;
	}
	
	/**
	 *  リソースIDを使用して、BMPデータ追加 (.9.png非対応)
	 *  @param resId_bmp リソースID
	 *  @param type type
	 *  @param param param
	 */
	public boolean add(final int resId_bmp, final int type, final int param)
	{
		// decodeResource yields null when the resource can't be decoded as a bitmap; add() then
		// returns false and stores nothing.
		Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), resId_bmp);
		return add(bmp, type, param);
	}
	
	/**
	 *  BMPデータ追加 (.9.png非対応)
	 *  @param bmp bmp
	 *  @param type type
	 *  @param param param
	 */
	public boolean add(final Bitmap bmp, final int type, final int param)
	{
		if(bmp == null)
		{
			return false;
		}
		
		ImageData id = new ImageData();
		id.mBmp = bmp;
		id.mType = type;
		id.mParam = param;
		
		// Entries are only appended, and a duplicate type/param pair is allowed. search() returns
		// the first match, so a later duplicate is never found. The list owns the bitmap from here
		// on, and release() recycles it.
		return mImageDataList.add(id);
	}
	
	/**
	 *  リソースIDを使用して、BMPデータ追加 (.9.png対応)
	 *  @param resId_npd リソースID
	 *  @param type type
	 *  @param param param
	 */
	public boolean add9(final int resId_npd, final int type, final int param)
	{
		NinePatchDrawable npd = null;
		try
		{
			// The cast throws when the resource is not a nine-patch. The catch turns that into a
			// false return, with nothing stored.
			npd = (NinePatchDrawable)getContext().getResources().getDrawable(resId_npd);
		}
		catch(Exception ex)
		{
			ToolDbg.logout("Exception! getDrawable " + ex);
			npd = null;
		}
		
		if(npd == null)
		{
			return false;
		}
		
		ImageData id = new ImageData();
		id.mNpd = npd;
		id.mType = type;
		id.mParam = param;
		
		return mImageDataList.add(id);
	}
	
	/**
	 *  BMPデータ追加 (.9.png対応)
	 *  @param bmp bmp
	 *  @param type type
	 *  @param param param
	 */
	public boolean add9(final Bitmap bmp, final int type, final int param)
	{
		if(bmp == null)
		{
			return false;
		}
		
		NinePatchDrawable npd = null;
		try
		{
			// Any exception while building the drawable makes add9 return false and leaves the
			// list unchanged.
			npd = new NinePatchDrawable(getContext().getResources(), bmp, bmp.getNinePatchChunk(), null, null);
		}
		catch(Exception ex)
		{
			npd = null;
		}
		
		if(npd == null)
		{
			return false;
		}
		
		ImageData id = new ImageData();
		// Both fields are kept, so getBmp() still returns the bitmap and release() recycles it.
		// draw() uses the drawable first.
		id.mBmp = bmp;
		id.mNpd = npd;
		id.mType = type;
		id.mParam = param;
		
		return mImageDataList.add(id);
	}
	
	/**
	 *  リリース
	 */
	public void release()
	{
		ToolDbg.logout("ImageResMgr.release");
		
		for(ImageData id: mImageDataList)
		{
			if(id == null)
			{
				continue;
			}
			
			id.release();
		}
		// After clearing, getNum() is 0 and every index returned earlier is out of range.
		mImageDataList.clear();
	}
	
	/**
	 *  BMPデータ数取得
	 *  @return BMPデータ数
	 */
	public int getNum()
	{
		return mImageDataList.size();
	}
	
	/**
	 *  イメージデータ取得
	 *  @param index index
	 *  @return ImageData
	 */
	public ImageData getData(final int index)
	{
		ImageData id = null;
		// An out-of-range index, including the -1 from search(), gives null instead of throwing.
		if( (index >= 0)&&
			(index < getNum()) )
		{
			id = mImageDataList.get(index);
		}
		
		return id;
	}
	
	/**
	 *  BMP取得
	 *  @param index index
	 *  @return bmp
	 */
	public Bitmap getBmp(final int index)
	{
		Bitmap bmp = null;
		
		ImageData id = null;
		id = getData(index);
		if(id != null)
		{
			bmp = id.mBmp;
		}
		
		return bmp;
	}
	
	/**
	 *  BMP検索
	 *  @param type type
	 *  @param param param
	 *  @return bmp
	 */
	public Bitmap searchBmp(final int type, final int param)
	{
		// When search() finds nothing, its -1 passes through getBmp() and comes back as null.
		return getBmp(search(type, param));
	}
	
	/**
	 *  ImageData検索
	 *  @param type type
	 *  @param param param
	 *  @return ImageData
	 */
	public ImageData searchData(final int type, final int param)
	{
		return getData(search(type, param));
	}
	
	/**
	 *  ImageData.indexを検索
	 *  @param type type
	 *  @param param param
	 *  @return ImageData.index
	 */
	public int search(final int type, final int param)
	{
		int result = -1;
		
		int n=getNum();
		// Scans in insertion order and stops at the first match. Returns -1 when nothing matches.
		for(int i=0; i<n; i++)
		{
			ImageData id = mImageDataList.get(i);
			if(id == null)
			{
				continue;
			}
			if( (id.mType == type)&&
				(id.mParam == param) )
			{
				result = i;
				break;
			}
		}
		
		return result;
	}
	
	//====================================================================================================
	// class ImageData
	//====================================================================================================
	public class ImageData
	{
		/// BMP
		public Bitmap mBmp = null;
		/// NinePatchDrawable
		public NinePatchDrawable mNpd = null;
		/// type
		public int mType = 0;
		/// param
		public int mParam = 0;
		
		/**
		 *  リリース
		 */
		public void release()
		{
			ToolDbg.logout("ImageData.release");
			
			if(mNpd != null)
			{
				try
				{
					// Clears the drawable's callback so it keeps no reference back to the view it
					// was drawn for.
					mNpd.setCallback(null);
				}
				catch(Exception ex){}
				mNpd = null;
			}
			
			if(mBmp != null)
			{
				try
				{
					// Recycling frees the pixel memory. Any holder of this bitmap, including
					// callers of getBmp(), must not draw it afterwards.
					mBmp.recycle();
				}
				catch(Exception ex){}
				mBmp = null;
			}
		}
		
		/**
		 *  描画
		 *  @param canvas canvas
		 *  @param rectF rectF
		 *  @param paint paint
		 */
		public void draw(final Canvas canvas, final RectF rectF, final Paint paint)
		{
			// When both are set, the nine-patch wins. Bounds are truncated to int, so a left of
			// 10.7 becomes 10.
			if(mNpd != null)
			{
				mNpd.setBounds((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
				mNpd.draw(canvas);
			}
			else
			if(mBmp != null)
			{
				// A null source rectangle draws the whole bitmap, scaled to fill rectF.
				canvas.drawBitmap(mBmp, null, rectF, paint);
			}
		}
	}
}
