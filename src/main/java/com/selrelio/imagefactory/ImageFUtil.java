package com.selrelio.imagefactory;

/**
 * 图片处理工具。ImageFilterActivity 只声明了这个类型的字段，没有调用任何成员。
 */
public class ImageFUtil {

}
