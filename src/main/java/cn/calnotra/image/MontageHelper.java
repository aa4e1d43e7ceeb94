/*
 * Builds one group avatar from up to four member bitmaps. getMontageBitmaps filters the input,
 * getCells lays out square cells for the number that remain, and drawCenterCrop draws each bitmap
 * into its cell in list order. The first usable bitmap takes the first cell, so with three members
 * it gets the centred top slot. The input bitmaps are only read; the result is a new ARGB_8888
 * bitmap that belongs to the caller.
 */
package cn.calnotra.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组头像：把成员头像拼成一张图。
 * 1个铺满；2个左右并排；3个上一下二；4个田字格。多于4个只取前4个，为 null 或已回收的跳过。
 */
public class MontageHelper {

	/**
	 * 最多拼几个头像
	 */
	public static final int MAX_COUNT = 4;

	/**
	 * @param bitmaps 成员头像
	 * @param width 结果宽
	 * @param height 结果高
	 * @return 拼好的图；没有可用头像或尺寸不对时返回 null
	 */
	public static Bitmap getMontageBitmaps(Bitmap[] bitmaps, int width, int height) {
		if (bitmaps == null || width <= 0 || height <= 0) {
			return null;
		}
		List<Bitmap> list = new ArrayList<Bitmap>(MAX_COUNT);
		for (Bitmap bitmap : bitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				list.add(bitmap);
				// Scanning stops as soon as four usable bitmaps are found, so later entries are
				// never checked; with [null, a, b, c, d, e] the result uses a to d.
				if (list.size() == MAX_COUNT) {
					break;
				}
			}
		}
		if (list.isEmpty()) {
			return null;
		}

		Bitmap result;
		try {
			// A failed allocation is caught and turned into the same null result as bad input, so
			// callers have one failure case to handle.
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		// getCells returns exactly one cell per bitmap in the list, so index i always has a
		// matching cell.
		List<RectF> cells = getCells(list.size(), width, height);
		for (int i = 0; i < list.size(); i++) {
			drawCenterCrop(canvas, list.get(i), cells.get(i), paint);
		}
		return result;
	}

	/**
	 * 每个头像的位置。格子是正方形，边长为半宽（1个时为整图），头像之间留 gap 的空隙。
	 * 例如 96x96、4个：格子边长 47，左上 (0,0)，右上 (49,0)，左下 (0,49)，右下 (49,49)。
	 */
	private static List<RectF> getCells(int count, int width, int height) {
		List<RectF> cells = new ArrayList<RectF>(count);
		if (count == 1) {
			cells.add(new RectF(0, 0, width, height));
			return cells;
		}
		// The gap grows with size, one pixel per 48 pixels of the shorter side and never below
		// one; side fills the shorter side with two cells and one gap, and left/top centre that
		// block on the longer side. For 120x96 with four bitmaps: gap 2, side 47, left 12, top 0.
		float gap = Math.max(1f, Math.min(width, height) / 48f);
		float side = (Math.min(width, height) - gap) / 2f;
		float left = (width - side * 2 - gap) / 2f;//整体水平居中
		float top = (height - side * 2 - gap) / 2f;//整体垂直居中
		float right = left + side + gap;
		float bottom = top + side + gap;
		switch (count) {
		case 2:
			// 左右并排，垂直居中
			float middle = (height - side) / 2f;
			cells.add(new RectF(left, middle, left + side, middle + side));
			cells.add(new RectF(right, middle, right + side, middle + side));
			break;
		case 3:
			// 第一个在上一行居中，另外两个在下一行
			float center = (width - side) / 2f;
			cells.add(new RectF(center, top, center + side, top + side));
			cells.add(new RectF(left, bottom, left + side, bottom + side));
			cells.add(new RectF(right, bottom, right + side, bottom + side));
			break;
		default:
			cells.add(new RectF(left, top, left + side, top + side));
			cells.add(new RectF(right, top, right + side, top + side));
			cells.add(new RectF(left, bottom, left + side, bottom + side));
			cells.add(new RectF(right, bottom, right + side, bottom + side));
			break;
		}
		return cells;
	}

	/**
	 * 按格子比例从头像中间裁一块画进格子，头像不变形
	 */
	private static void drawCenterCrop(Canvas canvas, Bitmap bitmap, RectF dst, Paint paint) {
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		if (bw <= 0 || bh <= 0 || dst.width() <= 0 || dst.height() <= 0) {
			return;
		}
		float dstRatio = dst.width() / dst.height();
		int srcW = bw;
		int srcH = bh;
		// A bitmap wider than the cell keeps its full height and loses width; otherwise it keeps
		// its full width and loses height. For a 200x100 bitmap drawn into a square cell, srcW
		// becomes 100 and srcLeft 50, so the middle 100x100 is drawn.
		if ((float) bw / bh > dstRatio) {
			srcW = Math.max(1, Math.round(bh * dstRatio));
		} else {
			srcH = Math.max(1, Math.round(bw / dstRatio));
		}
		int srcLeft = (bw - srcW) / 2;
		int srcTop = (bh - srcH) / 2;
		Rect src = new Rect(srcLeft, srcTop, srcLeft + srcW, srcTop + srcH);
		canvas.drawBitmap(bitmap, src, dst, paint);
	}
}
