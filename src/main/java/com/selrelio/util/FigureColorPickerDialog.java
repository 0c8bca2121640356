package com.selrelio.util;

/**
 * 颜色选择对话框。画笔颜色由 com.yskang.colorpicker.ColorPicker 的对话框选择。
 */
public class FigureColorPickerDialog {

}
