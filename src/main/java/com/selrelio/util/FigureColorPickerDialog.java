package com.selrelio.util;

/**
 * 颜色选择对话框。ImageFilterActivity 只声明了这个类型的字段，没有调用任何成员；
 * 实际使用的是 com.yskang.colorpicker.ColorPicker 的对话框。
 */
public class FigureColorPickerDialog {

}
