/*
 * Removes from a string every character matched by regEx, a negated character class, so only the
 * characters listed inside the class remain. stringFilter logs the input and the result;
 * stringFilter2 does the same filtering without logging.
 */
package com.tortador.f25.util;

import android.util.Log;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class EditPatternUtil {

    private static Pattern pattern;
    private static Matcher matcher;
    private static final String regEx = "[^a-zA-Z0-9~!@#$%^&*()+=-_|{}':;',\\[\\].<>/?~\ufffd\ufffd@#\ufffd\ufffd%\ufffd\ufffd\ufffd\ufffd&*\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd+|{}\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd/_/-]";

    public static String stringFilter(String str) throws PatternSyntaxException {
        Log.d("EditPatternUtil", "str:" + str);
        // The pattern is compiled again on each call and stored, with its matcher, in static
        // fields that both methods overwrite.
        pattern = Pattern.compile(regEx);
        matcher = pattern.matcher(str);
        String result = matcher.replaceAll("");
        Log.d("EditPatternUtil", "str:" + result);

        return result;
    }

    public static String stringFilter2(String str) { // str: 要解析的字符串
        pattern = Pattern.compile(regEx);
        matcher = pattern.matcher(str);
        return matcher.replaceAll("");
    }
}
