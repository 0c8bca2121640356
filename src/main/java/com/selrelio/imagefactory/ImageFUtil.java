package com.selrelio.imagefactory;

/**
 * 图片处理工具
 */
public class ImageFUtil {

}
