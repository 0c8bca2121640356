/* Stand-in for the yskang ColorPicker library's listener (package com.yskang.colorpicker, no registry serves it). */
package com.yskang.colorpicker;

public interface OnColorSelectedListener {
	void onSelected(int selectedColor);
}
