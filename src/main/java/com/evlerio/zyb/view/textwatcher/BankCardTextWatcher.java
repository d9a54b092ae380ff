/*
 * Reformats a typed bank card number into groups of four digits separated by spaces.
 * beforeTextChanged counts the old spaces and clears the shared buffer. onTextChanged copies the
 * new text into that buffer and sets mIsChanged to decide whether to reformat. afterTextChanged
 * strips every space, reinserts one after each four characters, writes the text back and shifts
 * the cursor past any added spaces. The callbacks depend on running in that order for each edit,
 * since each uses fields the previous one set.
 */
package com.evlerio.zyb.view.textwatcher;

import android.text.Editable;

import com.evlerio.zyb.view.CustomEditText;

public class BankCardTextWatcher extends BaseTextWatcher {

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

    public BankCardTextWatcher() {
    }

    public BankCardTextWatcher(CustomEditText customEditText) {
        super(customEditText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // 获取改变前字符串的长度
        this.mBeforeTextChangedLength = s.length();
        // Emptying the buffer here stops onTextChanged's append from stacking a copy of the text
        // on top of earlier edits.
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
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 获取字符串改变后的长度
        this.mOnTextChangedLength = s.length();
        // 获取字符串改变后的拷贝
        this.mBuffer.append(s.toString());

        // 如果长度有变化，代表资料有被修改
        if (this.mOnTextChangedLength != this.mBeforeTextChangedLength) {
            // Formatting starts only once the text is longer than four characters. If setText in
            // afterTextChanged fires these callbacks again while mIsChanged is still true, this
            // branch resets the flag, so the nested pass returns early instead of reformatting.
            if (this.mOnTextChangedLength > 4 && !mIsChanged) {
                mIsChanged = true;
            } else {
                mIsChanged = false;
            }
        } else {
            mIsChanged = false;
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

        // 每4位数字后插入一个空格
        int spaceNumber = 0;
        int j = 4;
        for (int i = 0; i < this.mBuffer.length(); i++) {
            // Spaces go at indexes 4, 9, 14 and so on, and each step of five skips the space just
            // inserted. For example, 12345678 becomes 1234 5678 with no trailing space.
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
        if (this.mSelectionEnd > bufferLength) {
            this.mSelectionEnd = bufferLength;
        } else if (this.mSelectionEnd < 0) {
            this.mSelectionEnd = 0;
        }

        mCustomEditText.setText(this.mBuffer.toString());
        // 设置光标位置
        mCustomEditText.setSelection(this.mSelectionEnd);
        mIsChanged = false;
    }
}
