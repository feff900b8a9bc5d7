/*
 * Static helpers with no state: one zero-pads numbers, and one turns a numeric id plus seller and
 * category into a grouped customer code.
 */
package com.cytemex.neworder.utils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class NewOrderUtils {

	public static String formatTo8Digit(long num) {
		return formatToDigit(num, 8);
	}

	/**
	 * The width is only a minimum: 42 with width 8 gives 00000042, and a longer number keeps all
	 * of its digits.
	 */
	public static String formatToDigit(long num, int nbDigit) {
		return String.format("%0" + nbDigit + "d", num);
	}

	/**
	 * generate customer code
	 * @param id
	 * @param codeSeller
	 * @param customerCategory
	 * @return
	 */
	public static String generateCustomerCode(long id, String codeSeller, String customerCategory) {
		long newIdCustomer = id * 3;
		
		String resTmp = formatTo8Digit(newIdCustomer);

		// No word boundary lies between two digits, so splitting on \B yields one entry per digit,
		// 8 for a padded value below 100000000.
		List<String> list = Arrays.stream(resTmp.split(("\\B"))).collect(Collectors.toList());
		// Worked example: id 12345 times 3 is 37035, padded to 00037035. Taking positions
		// 0,6,2,7,1,3,5,4 gives 03050307, which the steps below group into 03-050-307. With any
		// other seller and category b2c, the result is ALP103-050-307.
		String customerCode = list.get(0)+list.get(6)+list.get(2)+list.get(7)+list.get(1)+list.get(3)+list.get(5)+list.get(4);
		
		if (resTmp.length() > 8) {
			customerCode = customerCode + resTmp.substring(8);
		}
		resTmp = customerCode;
		if (resTmp.length() >= 2) {
			customerCode = resTmp.substring(0, 2);
			resTmp = resTmp.substring(2);
		}
		for (int i = 0; i < resTmp.length(); i = i + 3) {
			customerCode = customerCode + "-" + resTmp.substring(i, Math.min(i + 3, resTmp.length()));
		}

		if ("ENDESA".equals(codeSeller)) {
			resTmp = "END";
		} else {
			resTmp = "ALP";
		}
		if ("B2C".equalsIgnoreCase(customerCategory)) {
			resTmp = resTmp + "1";
		} else {
			resTmp = resTmp + "2";
		}

		customerCode = resTmp + customerCode;

		return customerCode;

	}
}
