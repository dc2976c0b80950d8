package com.jalrovex.core;

import java.util.regex.Pattern;

/** 常用正则
 */
public final class ValidationPatterns {

    /** 非负整数 */
    public static final Pattern integerPattern = Pattern.compile("[0-9]+");

    /** 整数, 可带负号(接口返回码如-1500) */
    public static final Pattern numericPattern = Pattern.compile("-?[0-9]+");
}
