package com.ixlanix.core.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers that check an EditText's text and, on failure, show a red error message on the
 * field and move focus to it.
 */
public class EditTextUtils {


    /**
     * check EditText is valid,您需要确保errorMsgResId不为null
     * @param et
     * EditText
     * @param regularResId
     * 正则表达式资源id
     * @param errorMsgResId
     * ERRORMSG资源id
     * @return
     */
    public static boolean checkEditText(EditText et,int regularResId,int errorMsgResId){
        // Both ids are resolved through the field's own context, so the pattern itself comes from
        // a string resource.
        return checkEditText(et,
                    et.getContext().getString(regularResId),
                    et.getContext().getString(errorMsgResId));
    }

    /**
     * check EditText is valid
     * @param et
     * 编辑框控件
     * @param regular
     * 正则表达式
     * @param errorMsg
     * 错误提示
     * @return
     * 当返回为TURE验证通过，否则不通过
     */
    public static boolean checkEditText(EditText et,String regular,String errorMsg){
        boolean result = false;
        final String value = et.getText().toString();

        // matches() requires the whole text to match, not a part of it. An empty field passes only
        // if the pattern accepts the empty string.
        Pattern pattern = Pattern.compile(regular);
        Matcher matcher = pattern.matcher(value);

        if(!matcher.matches()){
            int ecolor=Color.RED;// whatever color you want
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMsg);
            ssbuilder.setSpan(fgcspan, 0, errorMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The error is only ever set here. A later passing call leaves any earlier error on
            // the field as it was.
            et.setError(ssbuilder);
            et.requestFocus();
        }else {
            result = true;
        }
        return result;
    }


    /**
     *
     * 您需要确保errorMsgResId不为null
     * @param et
     * EditText
     * @param valueResId
     * 资源id
     * @param errorMsgResId
     * ERRORMSG资源id
     * @return
     */
    public static boolean checkEditTextEquals(EditText et,int valueResId,int errorMsgResId){
        return checkEditTextEquals(et,
                et.getContext().getString(valueResId),
                et.getContext().getString(errorMsgResId));
    }

    /**
     * check EditText is valid
     * @param et
     * 编辑框控件
     * @param value
     * 被也检验的值
     * @param errorMsg
     * 错误提示
     * @return
     * 当返回为TURE验证通过，否则不通过
     */
    public static boolean checkEditTextEquals(EditText et,String value,String errorMsg){
        boolean result = false;
        final String targetValue = et.getText().toString();
        // The comparison is exact and case-sensitive, and leading or trailing spaces count.
        if(!targetValue.equals(value)){
            int ecolor= Color.RED;// whatever color you want
            ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
            SpannableStringBuilder ssbuilder = new SpannableStringBuilder(errorMsg);
            ssbuilder.setSpan(fgcspan, 0, errorMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            et.setError(ssbuilder);
            et.requestFocus();
        }else {
            result = true;
        }
        return result;
    }


}
