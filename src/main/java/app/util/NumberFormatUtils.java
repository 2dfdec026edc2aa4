/*
 * Formats a double as a whole number when it has no fractional part, otherwise with exactly two
 * decimals: 3.0 gives "3" and 3.456 gives "3.46".
 */
package app.util;

import java.text.DecimalFormat;

public class NumberFormatUtils {

	/**
	* double类型的数据处理为整数，或保留两位小数
	*/
	 public static String formatDouble(double pDouble) {
		DecimalFormat df = new DecimalFormat();
		String style = "";
		// Values outside the int range never equal their cast, so they take the two-decimal
		// pattern.
		int intp = (int) pDouble;// 取得整数部分

		if (intp == pDouble) {
			style = "#####################"; // 不保留小数点
		} else {
			style = "####################0.00"; // 保留小数点
		}

		df.applyPattern(style);// 应用格式
		return df.format(pDouble);
	}
}
