/*
 * Compound input field: it inflates a layout holding a ClearEditText and an underline view into
 * itself, then forwards calls for text, hint, color, input type and focus to the inner field. A
 * focus listener on the field swaps the underline to a blue background while the field is focused
 * and a gray one otherwise. Every constructor stores the context before calling initEdit, because
 * initEdit needs it to get the inflater.
 */
package com.evlerio.zyb.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlerio.zyb.R;

public class ComponentInputBox extends RelativeLayout {

    private RelativeLayout layoutEdit;
    private ClearEditText inputBoxEditText;
    private View inputBoxUnderLine;

    /**
     * Used only to reach the inflater in initEdit, so each constructor must set it first.
     */
    private Context context;

    public ComponentInputBox(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initEdit();
    }

    public ComponentInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initEdit();
    }

    public ComponentInputBox(Context context) {
        super(context);
        this.context = context;
        initEdit();
    }

    private void initEdit() {
        //设定一个addview的容器
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view passed as root, the layout is attached here and inflate returns the root
        // itself. So layoutEdit is this same RelativeLayout, and the layout's children become its
        // direct children.
        layoutEdit = (RelativeLayout) inflater.inflate(
                R.layout.component_input_box, this);
        //获得自定义Layout中的文本输入框
        inputBoxEditText = (ClearEditText) layoutEdit.findViewById(R.id.input_box_edit_text);
        inputBoxUnderLine = layoutEdit.findViewById(R.id.input_box_under_line);
        inputBoxEditText
                .setOnEtFocusChangeListener(new ClearEditText.OnEtFocusChangeListener() {

                    @Override
                    public void onEtFocusChange(View view, boolean hasFocus) {
                        // Runs on every focus change, so the underline always matches the field's
                        // current focus.
                        if (hasFocus) {
                            inputBoxUnderLine.setBackgroundResource(R.drawable.et_under_line_blue);
                        } else {
                            inputBoxUnderLine.setBackgroundResource(R.drawable.et_under_line_gray);
                        }
                    }
                });
    }

    /**
     * 设置文本输入框文本
     *
     * @param str
     */
    public void setText(String str) {
        inputBoxEditText.setText(str);
    }

    /**
     * 获得文本输入框文本
     */
    public String getText() {
        // Trims surrounding whitespace, so "  abc " reads as "abc" and an entry of only spaces
        // reads as empty.
        return inputBoxEditText.getText().toString().trim();
    }

    /**
     * 设置文本长度
     *
     * @param length
     */
    public void setMaxLength(int length) {
        // Replaces the whole filter array and drops any filters set earlier. With length 11, for
        // example, input stops at 11 characters.
        inputBoxEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    /**
     * 设置输入类型
     */
    public void setInputType(int type) {
        inputBoxEditText.setInputType(type);
    }

    /**
     * 设置输入框提示
     *
     * @param str
     */
    public void setHint(String str) {
        inputBoxEditText.setHint(str);
    }

    /**
     * 设置文本输入框是否可编辑
     */
    public void setEditText(boolean isFocusable, int type) {
        // Both branches apply the same input type; only the enabled state differs.
        if (isFocusable) {
            inputBoxEditText.setEnabled(true);
            inputBoxEditText.setInputType(type);
        } else {
            inputBoxEditText.setEnabled(false);
            inputBoxEditText.setInputType(type);
        }
    }

    /**
     * 设置是否显示密码
     */
    public void setViewPassword(boolean isView) {
        if (isView) {
            // A null transformation shows the text as typed; the other branch masks each
            // character.
            inputBoxEditText
                    .setTransformationMethod(null);
        } else {
            inputBoxEditText
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
        }
    }

    /**
     * 设置文本输入框文字颜色
     *
     * @param color
     */
    public void setTextColor(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // text it cannot parse.
        inputBoxEditText.setTextColor(Color.parseColor(color));
    }

    public void setTextColor(int color) {
        inputBoxEditText.setTextColor(color);
    }

    /**
     * 设置文本输入框提示颜色
     */
    public void setHintTextColor(String color) {
        inputBoxEditText.setHintTextColor(Color.parseColor(color));
    }

    public void setHintTextColor(int color) {
        inputBoxEditText.setHintTextColor(color);
    }

    /**
     * 获取焦点
     */
    public void getFocus() {
        // If focus is granted, the focus listener also switches the underline to blue.
        inputBoxEditText.requestFocus();
    }

    /**
     * 设置字体大小
     */
    public void setTextSize(int unit, int size) {
        inputBoxEditText.setTextSize(unit, size);
    }

    /**
     * 设置焦点
     *
     * @param flag
     */
    @Override
    public void setFocusable(boolean flag) {
        // Overrides the container's method but only forwards to the inner field, leaving the
        // container's own focusable flag unchanged.
        inputBoxEditText.setFocusable(flag);
    }

    /**
     * 设置滚动
     */
    public void setMarqueeRepeatLimit(int length) {
        inputBoxEditText.setMarqueeRepeatLimit(length);
    }

    /**
     * 设置文本输入框单行
     */
    public void setSingleLine() {
        inputBoxEditText.setSingleLine();
    }

    /**
     * 设置输入框光标位置
     */
    public void setSelection(int index) {
        inputBoxEditText.setSelection(index);
    }

    public void setEms(int ems) {
        inputBoxEditText.setEms(ems);
    }

    public void setImeOptions(int imeOptions) {
        inputBoxEditText.setImeOptions(imeOptions);
    }
}
