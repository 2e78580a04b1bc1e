/*
 * Builds paths under the external storage root, creates files or directories there, and writes
 * bitmaps to them. Each path method first requires the storage to be mounted. It then adds a
 * leading separator to a path that has none and appends the path to the storage directory.
 * saveBitmapToSdCard uses createSdCardFile to make the target directory, then writes the image
 * inside it.
 */
package com.ixlanix.core.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

public class SdCardUtils {

  /**
   * 判断SDCARD是否存在[当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
   *
   * @return true=存在，false=不存在
   */
  public static final boolean isExist() {
    // Returns false when no state is reported or when the state is anything other than mounted,
    // including read-only.
    String sdCard = Environment.getExternalStorageState();
    return sdCard != null && sdCard.equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * 获取sd卡文件绝对路径
   *
   * @param path
   *            sd卡跟目录上的路径或文件
   * @return
   */
  public static final String getSdCardFilePath(final String path) throws Exception {
    if (!isExist()) {
      throw new Exception("SD卡不存在，请插入SD卡");
    }
    String localUrl = path;
    // Either separator counts as already leading; otherwise one is added, so "app/a.txt" becomes
    // the storage root plus "/app/a.txt". A null path throws NullPointerException here.
    if (!path.startsWith("/") && !path.startsWith("\\")) {
      localUrl = "/" + path;
    }
    return Environment.getExternalStorageDirectory().getPath() + localUrl;
  }

  /**
   * 创建sd卡上的文件或目录（剩余空间>=0）
   *
   * @param path
   *            待创建的文件或目录
   * @param isRecreate
   *            是否需要重新创建
   * @return 创建后的文件
   */
  public static final File createSdCardFile(final String path,
                                            boolean isRecreate) throws Exception {
    // A space size of zero skips the free-space check in the overload below.
    return createSdCardFile(path, 0L, isRecreate);
  }

  /**
   * 创建sd卡上的文件或目录（剩余空间>=指定剩余空间）
   *
   * @param path
   *            待创建的文件或目录
   * @param spaceSize
   *            sd卡剩余空间（指定sd卡上的剩余空间）
   * @param isRecreate
   *            是否需要重新创建
   * @return 创建后的文件
   * @throws Exception
   */
  public static final File createSdCardFile(final String path,
                                            long spaceSize, boolean isRecreate) throws Exception {

    if (!isExist()) {
      throw new Exception("SD卡不存在，请插入SD卡");
    }
    if (spaceSize != 0 && !isSdCardAvailableSize(spaceSize)) {
      throw new Exception("SD卡剩余空间不足");
    }
    String localUrl = path;
    if (!path.startsWith("/") && !path.startsWith("\\")) {
      localUrl = "/" + path;
    }
    String sdFilePath = Environment.getExternalStorageDirectory().getPath()
            + localUrl;
    File file = new File(sdFilePath);
    // A trailing separator marks a directory: "app/" creates the whole directory chain, while
    // "app/a.txt" creates its parent directories and then an empty file.
    if (sdFilePath.endsWith("/") || sdFilePath.endsWith("\\")) {// 创建目录
      if (!file.exists()) {
        file.mkdirs();
      }
    } else {// 创建文件
      if (!file.getParentFile().exists()) {// 创建父级目录
        file.getParentFile().mkdirs();
      }
      // With isRecreate set, an existing file is deleted so the next step leaves a new empty file;
      // otherwise the file and its content are kept.
      if (isRecreate && file.exists()) {// 删除文件
        file.delete();
      }
      if (!file.exists()) {// 创建文件
        file.createNewFile();
      }
    }
    return file;
  }

  /**
   * 判断SD卡内剩余空间是否大于指定空间
   *
   * @param spaceSize
   * @return
   */
  public static final boolean isSdCardAvailableSize(long spaceSize) {
    return isAvailableSize(
            Environment.getExternalStorageDirectory().getPath(), spaceSize);
  }

  /**
   * 判断指定路径下的剩余空间大于指定空间否
   *
   * @param path
   * @param canSize
   * @return
   */
  public static final boolean isAvailableSize(String path, long canSize) {
    StatFs sf = new StatFs(path);
    long blockSize = sf.getBlockSize();
    long availCount = sf.getAvailableBlocks();
    // The product is computed in long arithmetic: 1000 free blocks of 4096 bytes give 4,096,000
    // bytes, which fails a request for 5,000,000.
    return (availCount * blockSize) >= canSize;
  }

  /**
   *
   * @param bitName
   *            图片名称
   * @param mBitmap
   *            图片
   * @param imgFormat
   *            格式
   * @param path
   *            存储路径：如/area/app/1.png,只写/area/app/
   * @return
   */
  public static final String saveBitmapToSdCard(String bitName, Bitmap mBitmap,
                                                Bitmap.CompressFormat imgFormat, String path) {
    // The result stays null when the name, bitmap or path is empty, or when any step below throws.
    String fileName = null;
    if (!TextUtils.isEmpty(bitName) && mBitmap != null
            && !TextUtils.isEmpty(path)) {
      File modelFile;
      try {
        // isRecreate is false, so an existing directory is reused; path is expected to end with a
        // separator so that a directory, not a file, is made.
        modelFile = createSdCardFile(path, false);
        // File.getPath() drops the trailing separator of the directory
        fileName = modelFile.getPath() + File.separator + bitName;
        File myFile = new File(fileName);
        if (!myFile.exists()) {
          myFile.createNewFile();
        }
        // The finally block closes the stream even when compress or flush throws, and the catch
        // then returns null.
        FileOutputStream fOut = new FileOutputStream(myFile);
        try {
          mBitmap.compress(imgFormat, 100, fOut);
          fOut.flush();
        } finally {
          fOut.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
        fileName = null;
      }
    }
    return fileName;
  }
}
