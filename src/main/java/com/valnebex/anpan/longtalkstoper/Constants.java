/*
 * Gathers the appearance defaults for the call screen as static constants in a nested class.
 * Colors are "#AARRGGBB" strings as Color.parseColor reads them, sizes are plain ints, and font
 * and scale settings are the names and numbers that the mapping methods in CommonOriginalUtili
 * accept.
 */
package com.valnebex.anpan.longtalkstoper;

public final class Constants {
    /**
     * Private, so the class is used only through its static members.
     */
    private Constants() {
    }

    /**
     * Defaults used when a setting has no stored value. CommonOriginalUtili reads the button
     * defaults from here, except the hang-up button's pressed frame color, a literal "#AAf5f5f5".
     */
    public static class defaultValues {
        public static final int KeyDialKeyButtonHeight = 75;
        /**
         * The first two hex digits are alpha; A0 makes the dial keys partly see-through, while FF
         * colors are opaque.
         */
        public static final String KeyButtonBottomColor = "#A0ffffff";
        public static final String KeyButtonUpeerColor = "#A0ffffff";
        public static final String KeyButtonFrameCornerColor = "#AAf5f5f5";
        /**
         * GradientDrawable applies the stroke width and corner radius as pixels, and a radius of 0
         * gives square dial keys.
         */
        public static final int KeyButtonFrameSize = 2;
        public static final int KeyButtonFrameCornerRadius = 0;
        public static final String KeyButtonBottomPushColor = "#FFadd8e6";
        public static final String KeyButtonUpeerPuchColor = "#FFadd8e6";
        public static final String KeyHungUpButtonBottomColor = "#FFff0000";
        public static final String KeyHungUpButtonUpeerColor ="#FFf08080";
        public static final String KeyHungUpButtonBottomPushColor = "#FFffc0cb";
        public static final  String KeyHungUpButtonUpeerPushColor = "#FFffc0cb";
        public static final int KeyHungUpButtonFrameSize = 3;
        public static final int KeyHungUpButtonFrameCornerRadiuds = 20;
        public static final String KeyHungUpButtonFrameCornerColor = "#FFf5f5f5";
        public static final String KeyAnserButtonBottomColor = "#FF008b8b";
        public static final String KeyAnserButtonUpeerColor = "#FF66cdaa";
        public static final String KeyAnserButtonBottomPushColor = "#FF8fbc8f";
        public static final String KeyAnserButtonUpeerPushColor = "#FF8fbc8f";
        public static final int KeyAnserButtonFrameSize = 3;
        public static final int KeyAnserButtonFrameCornerRadiuds = 20;
        public static final String KeyAnserButtonFrameCornerColor = "#FFf5f5f5";
        /**
         * Must match the strings that makeTypeFase1 and makeTypeFase2 compare against; any other
         * name falls back to DEFAULT or NORMAL.
         */
        public static final String KeyDialKeyFontStyle1 = "DEFAULT";
        public static final  String KeyDialKeyFontStyle2 = "NORMAL";
        public static final   int KeyDialKeyFontSize = 24;
        public static final   String KeyDialKeyFontColor = "#FF000000";
        public static final   String KeyDisplayNameFontStyle1 = "DEFAULT";
        public static final  String KeyDisplayNameFontStyle2 = "NORMAL";
        public static final  int KeyDisplayNameFontSize = 32;
        public static final String KeyDisplayNameFontColor = "#FF000000";
        public static final String KeyStasusFontStyle1 = "DEFAULT";
        public static final String KeyStasusFontStyle2 = "NORMAL";
        public static final int KeyStatusFontSize = 24;
        public static final String KeyStatusFontColor = "#FF000000";

        public static final String KeySeekber_disconectAnswer_AnsText = "Answer";
        public static final String KeySeekber_disconectAnswer_DisText = "DisConnect";
        public static final String KeySeekber_disconectAnswerFontStyle1 = "DEFAULT";
        public static final String KeySeekber_disconectAnswerFontStyle2 = "NORMAL";
        public static final int KeySeekber_disconectAnswerFontSize = 30;
        public static final String KeySeekber_disconectAnswerFontColor = "#FF000000";

        public static final String BackGroundColor = "#90FFFFFF";                               //１番後ろのカラー
        public static final String BackGroundFilterColor = "#20FFFFFF";                         //フィルターカラー
        public static final String BackGroundImage= "";         //背景画像
        /**
         * Given to mappingScaleType, any value outside 0 to 6 would give CENTER instead.
         */
        public static final int BackGroundScaleType = 1;           //CENTER_CROP
    }
}
