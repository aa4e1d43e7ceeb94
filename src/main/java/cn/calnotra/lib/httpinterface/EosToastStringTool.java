/*
 * Turns a numeric error code into a user-facing message from the app's string resources. A single
 * switch picks one resource per listed code. Codes 1 to 5 share one message that also carries the
 * code itself. Any code not listed gives an empty string, so callers should check for that before
 * showing the text. The class keeps no state, and its one static method can be called from
 * anywhere that has a Context.
 */
package cn.calnotra.lib.httpinterface;

import android.content.Context;

import cn.calnotra.activity.R;

/** 
 * @Description:获得Eos错误码映射 所有Eos错误由该类进行提示
 * */
public class EosToastStringTool {

	/**
	 * Each listed code reads exactly one resource through context.getResources(). An unlisted code
	 * never touches context, so a null context only fails for listed codes.
	 */
	public static String getToastString(Context context, int errorCode) {

		// This starting value is also the result for unlisted codes such as 0, 100, 105 or 301.
		// There is no default branch.
		String toastString = "";

		// Each case sets toastString and breaks. No case falls through into another branch, apart
		// from the shared group of 1 to 5.
		switch (errorCode) {

		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			// These five codes share one base message, with ",错误原因" and the raw number appended.
			// For example, errorCode 3 gives the eos_12345 text followed by ",错误原因3". The other
			// cases return the resource text unchanged.
			toastString = context.getResources().getString(R.string.eos_12345)+",错误原因"+errorCode;
			break;

		// 认证通用错误码
		case 101:
			toastString = context.getResources().getString(R.string.eos_101);
			break;
			
		case 102:
			toastString = context.getResources().getString(R.string.eos_102);
			break;
			
		case 103:
			toastString = context.getResources().getString(R.string.eos_103);
			break;
			
		case 104:
			toastString = context.getResources().getString(R.string.eos_104);
			break;

		// Code 105 has no case, so it returns the empty string. Adding it means adding both a case
		// here and a matching string resource.
		case 106:
			toastString = context.getResources().getString(R.string.eos_106);
			break;

		case 107:
			toastString = context.getResources().getString(R.string.eos_107);
			break;

		case 108:
			toastString = context.getResources().getString(R.string.eos_108);
			break;
			
		case 109:
			toastString = context.getResources().getString(R.string.eos_109);
			break;
			
		case 110:
			toastString = context.getResources().getString(R.string.eos_110);
			break;
			
		case 111:
			toastString = context.getResources().getString(R.string.eos_111);
			break;

		case 112:
			toastString = context.getResources().getString(R.string.eos_112);
			break;

		case 113:
			toastString = context.getResources().getString(R.string.eos_113);
			break;

		case 114:
			toastString = context.getResources().getString(R.string.eos_114);
			break;

		case 115:
			toastString = context.getResources().getString(R.string.eos_115);
			break;

		case 116:
			toastString = context.getResources().getString(R.string.eos_116);
			break;

		case 117:
			toastString = context.getResources().getString(R.string.eos_117);
			break;

		case 118:
			toastString = context.getResources().getString(R.string.eos_118);
			break;
			
		case 119:
			toastString = context.getResources().getString(R.string.eos_119);
			break;
			
		case 120:
			toastString = context.getResources().getString(R.string.eos_120);
			break;

		case 121:
			toastString = context.getResources().getString(R.string.eos_121);
			break;

		case 122:
			toastString = context.getResources().getString(R.string.eos_122);
			break;

		case 123:
			toastString = context.getResources().getString(R.string.eos_123);
			break;

		// 二维码相关
		case 201:
			// The 201–209 block and the 210–213 block below are listed separately but behave the
			// same way: one resource lookup per code.
			toastString = context.getResources().getString(R.string.eos_201);
			break;

		case 202:
			toastString = context.getResources().getString(R.string.eos_202);
			break;

		case 203:
			toastString = context.getResources().getString(R.string.eos_203);
			break;

		case 204:
			toastString = context.getResources().getString(R.string.eos_204);
			break;

		case 205:
			toastString = context.getResources().getString(R.string.eos_205);
			break;

		case 206:
			toastString = context.getResources().getString(R.string.eos_206);
			break;

		case 207:
			toastString = context.getResources().getString(R.string.eos_207);
			break;
			
		case 208:
			toastString = context.getResources().getString(R.string.eos_208);
			break;

		case 209:
			toastString = context.getResources().getString(R.string.eos_209);
			break;

		// 个人信息
		case 210:
			toastString = context.getResources().getString(R.string.eos_210);
			break;

		case 211:
			toastString = context.getResources().getString(R.string.eos_211);
			break;

		case 212:
			toastString = context.getResources().getString(R.string.eos_212);
			break;
			
		case 213:
			toastString = context.getResources().getString(R.string.eos_213);
			break;
			
		// Code 299 sits apart from the 210–213 block yet gets its own resource. Codes 214 to 298
		// are unmapped.
		case 299:
			toastString = context.getResources().getString(R.string.eos_299);
			break;

		// 加入群
		case 302:
			// The 3xx range is sparse. Codes such as 301, 308–310, 325–330, 332, 333 and 342–344
			// are not listed and return the empty string.
			toastString = context.getResources().getString(R.string.eos_302);
			break;

		case 303:
			toastString = context.getResources().getString(R.string.eos_303);
			break;

		case 304:
			toastString = context.getResources().getString(R.string.eos_304);
			break;

		case 305:
			toastString = context.getResources().getString(R.string.eos_305);
			break;

		case 306:
			toastString = context.getResources().getString(R.string.eos_306);
			break;

		case 307:
			toastString = context.getResources().getString(R.string.eos_307);
			break;

		// 群管理
		case 311:
			toastString = context.getResources().getString(R.string.eos_311);
			break;

		case 312:
			toastString = context.getResources().getString(R.string.eos_312);
			break;

		case 313:
			toastString = context.getResources().getString(R.string.eos_313);
			break;

		case 314:
			toastString = context.getResources().getString(R.string.eos_314);
			break;

		case 315:
			toastString = context.getResources().getString(R.string.eos_315);
			break;

		case 316:
			toastString = context.getResources().getString(R.string.eos_316);
			break;

		case 317:
			toastString = context.getResources().getString(R.string.eos_317);
			break;

		// 增加人员及群
		case 318:
			toastString = context.getResources().getString(R.string.eos_318);
			break;

		case 319:
			toastString = context.getResources().getString(R.string.eos_319);
			break;

		// 人员调整
		case 320:
			toastString = context.getResources().getString(R.string.eos_320);
			break;

		case 321:
			toastString = context.getResources().getString(R.string.eos_321);
			break;

		// 机构调整
		case 322:
			toastString = context.getResources().getString(R.string.eos_322);
			break;

		// 删除人和群
		case 323:
			toastString = context.getResources().getString(R.string.eos_323);
			break;

		// 标记已读
		case 324:
			toastString = context.getResources().getString(R.string.eos_324);
			break;

		// 自动升级
		case 331:
			// Each single-code group from here on maps one code to its own resource, like the
			// blocks above.
			toastString = context.getResources().getString(R.string.eos_331);
			break;

		// 个人信息变更
		case 334:
			toastString = context.getResources().getString(R.string.eos_334);
			break;

		// 跨网呼叫
		case 341:
			toastString = context.getResources().getString(R.string.eos_341);
			break;

		case 345:
			toastString = context.getResources().getString(R.string.eos_345);
			break;

		case 346:
			toastString = context.getResources().getString(R.string.eos_346);
			break;

		case 347:
			toastString = context.getResources().getString(R.string.eos_347);
			break;

		// 反馈
		case 350:
			toastString = context.getResources().getString(R.string.eos_350);
			break;

		case 351:
			toastString = context.getResources().getString(R.string.eos_351);
			break;

		// IMS通用错误码
		case 999:
			// 999 is the only listed code above 351. Every value between 352 and 998 is unmapped.
			toastString = context.getResources().getString(R.string.eos_999);
			break; 

		}

		// Only string resources are read here. Showing the message is left to the caller.
		return toastString;
	}
}
