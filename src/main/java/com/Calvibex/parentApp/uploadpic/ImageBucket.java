/*
 * One album: name, image count (initially 0) and its images.
 */
package com.Calvibex.parentApp.uploadpic;

import java.util.List;

/**
 * 封装相册数据
 */
public class ImageBucket {
  public int count = 0;//相册属性
  public String bucketName;
  public List<ImageItem> imageList;
}
