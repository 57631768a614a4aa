package com.fenlevia.fmartandroid.utils;

import java.util.regex.Pattern;

/**
 * Input rules of the login and registration forms (R.string.phone_tip and R.string.pwd_tip state
 * them to the user).
 */
public class RegularUtils {

    /**
     * A mainland mobile number: 11 digits, starting with 1 and then 3 to 9.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A password: 6 to 16 letters or digits.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isPassWord(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
