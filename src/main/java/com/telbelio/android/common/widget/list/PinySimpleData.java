/*
 * A SimpleData that also keeps a one-character sort key built from its text. SimpleData's text
 * constructor calls the overridden setText, so the key is set during super(text); sortLetters has
 * no initializer, which keeps that value.
 */
package com.telbelio.android.common.widget.list;

import com.telbelio.android.common.utils.PinyinUtils;

public class PinySimpleData extends SimpleData {

    private String sortLetters;

    public PinySimpleData() {
        super();
    }

    public PinySimpleData(String text) {
        super(text);

    }

    /**
     * Null text gives "#"; otherwise the upper-cased first letter of the spelling is kept only if
     * it is A to Z, so a spelling starting with a digit also gives "#".
     */
    public void setText(String text) {
        super.setText(text);
        /**
         * 只考虑abc，也首字母 如果上面的abc失败了，就认为是 #
         */
        // 汉字转换成拼音
        if(text == null){
            sortLetters = "#";
        }else{
            String pinyin = PinyinUtils.getInstance().getSelling(text);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                sortLetters = sortString.toUpperCase();
            } else {
                sortLetters = "#";
            }
        }
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}
