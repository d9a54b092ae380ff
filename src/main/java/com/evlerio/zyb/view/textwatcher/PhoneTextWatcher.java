/*
 * Formats a typed phone number as groups of three, four and four digits, for example 13812345678
 * into 138 1234 5678. beforeTextChanged counts the old spaces and clears the shared buffer.
 * onTextChanged copies the new text and sets mIsChanged. afterTextChanged strips the spaces,
 * reinserts them, writes the text back and restores the cursor. Cursor placement also stops at
 * index 13, the end of a fully spaced eleven-digit number.
 */
package com.evlerio.zyb.view.textwatcher;

import android.text.Editable;

import com.evlerio.zyb.view.CustomEditText;

public class PhoneTextWatcher extends BaseTextWatcher {

    private StringBuilder mBuffer = new StringBuilder();
    // 变化前字符串的长度
    private int mBeforeTextChangedLength = 0;
    // 变化后字符串的长度
    private int mOnTextChangedLength = 0;
    // 光标默认的位置
    private int mSelectionEnd = 0;
    // 字符串变化前空格的数目
    private int mBeforeTextChangedSpaceNumber = 0;

    // 表示内容有无改变
    private boolean mIsChanged = false;

    public PhoneTextWatcher(CustomEditText customEditText) {
        super(customEditText);
    }

    public PhoneTextWatcher() {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 获取字符串改变后的长度
        this.mOnTextChangedLength = s.length();
        // 获取字符串改变后的拷贝
        this.mBuffer.append(s.toString());

        // 如果长度有变化，代表资料有被修改
        if (this.mOnTextChangedLength != this.mBeforeTextChangedLength) {
            // Formatting begins once the text exceeds two characters. The !mIsChanged test stops a
            // second formatting pass if setText below re-enters these callbacks.
            if (this.mOnTextChangedLength > 2 && !mIsChanged) {
                mIsChanged = true;
            } else {
                mIsChanged = false;
            }
        } else {
            mIsChanged = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // 获取改变前字符串的长度
        this.mBeforeTextChangedLength = s.length();
        if (this.mBuffer.length() > 0) {
            this.mBuffer.delete(0, this.mBuffer.length());
        }

        this.mBeforeTextChangedSpaceNumber = 0;
        // 计算出原字符串中空格的数量
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                this.mBeforeTextChangedSpaceNumber++;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (null != mCustomEditText) {
            mCustomEditText.setEditTextDrawable();
        }

        if (!mIsChanged || null == mCustomEditText) {
            return;
        }

        // 获取光标位置
        this.mSelectionEnd = mCustomEditText.getSelectionEnd();

        // 去除字符串中的空格
        for (int i = 0; i < this.mBuffer.length(); i++) {
            if (this.mBuffer.charAt(i) == ' ') {
                this.mBuffer.deleteCharAt(i--);
            }
        }

        // 按3-4-4的格式插入空格
        int spaceNumber = 0;
        int j = 3;
        for (int i = 0; i < this.mBuffer.length(); i++) {
            // Spaces land at indexes 3, 8, 13 and so on. After each insert, the step of five
            // covers the four following digits plus the space itself.
            if (i == j) {
                this.mBuffer.insert(i, ' ');
                spaceNumber++;
                j += 5;
            }
        }
        // 判断增加空格后，字符串的长度是否有变化
        if (spaceNumber > this.mBeforeTextChangedSpaceNumber) {
            this.mSelectionEnd += spaceNumber - this.mBeforeTextChangedSpaceNumber;
        }

        int bufferLength = this.mBuffer.length();
        // Clamping keeps setSelection within the rebuilt text, for example after a deletion leaves
        // the old cursor past the new end.
        if (this.mSelectionEnd > bufferLength) {
            this.mSelectionEnd = bufferLength;
        } else if (this.mSelectionEnd < 0) {
            this.mSelectionEnd = 0;
        }

        mCustomEditText.setText(this.mBuffer.toString());
        // 设置光标位置
        Editable editable = mCustomEditText.getText();
        // Any text of 13 or more characters puts the cursor at 13, and the check below repeats
        // that. Shorter text keeps the clamped cursor.
        if (editable.length() < 13 && mSelectionEnd < 13) {
            mCustomEditText.setSelection(this.mSelectionEnd);
        } else {
            mCustomEditText.setSelection(13, 13);
        }

        if (editable.length() >= 13) {
            mCustomEditText.setSelection(13, 13);
        }
        mIsChanged = false;

    }

}
