package com.ixlanix.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.io.File;

/**
 * Starts system pickers and capture apps with startActivityForResult. The result arrives in the
 * activity's onActivityResult under the given requestCode.
 */
public class PickUtils {
  /**
   * 推选照片类型
   *
   * @param activity
   *                     界面
   * @param title
   *                     提示框标题
   * @param items
   *                     选项组书目
   * @param clickListener
   *                     选择监听器
   */
  public static void doPickPhotoAction(final Activity activity,
                                       final String title, final String[] items,
                                       DialogInterface.OnClickListener clickListener) {
    // The wrapper gives the dialog and its list rows the light theme, whatever the activity's own
    // theme is.
    final Context dialogContext = new ContextThemeWrapper(activity,
            android.R.style.Theme_Light);
    String cancel = "返回";
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
            dialogContext, android.R.layout.simple_list_item_1,
            items);
    AlertDialog.Builder builder = new AlertDialog.Builder(
            dialogContext);
    builder.setTitle(title);
    // Passing -1 means no row starts checked. Picking a row does not close the dialog, so
    // clickListener gets the row index and has to dismiss the dialog itself.
    builder.setSingleChoiceItems(adapter, -1, clickListener);
    builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }

  /**
   * 获取裁剪后的图片
   *
   * @param activity
   * @param uri
   * @param asx
   *            大小
   * @param asy
   */
  public static void getCrop(Activity activity, Uri uri, int asx, int asy,
                             int requestCode) {
    // This method catches nothing, so the caller must handle ActivityNotFoundException when no app
    // answers this action.
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, "image/*");
    intent.putExtra("crop", "true");
    // Aspect ratio and output size take the same pair. For example, asx=300 and asy=200 gives a
    // 3:2 crop scaled to 300x200 pixels.
    intent.putExtra("aspectX", asx);
    intent.putExtra("aspectY", asy);
    intent.putExtra("outputX", asx); // 输出图片大小
    intent.putExtra("outputY", asy);
    // Asks the crop app to put the cropped bitmap in the result Intent's extras.
    intent.putExtra("return-data", true);
    intent.putExtra("outputFormat", "JPEG");
    intent.putExtra("noFaceDetection", true); // no face detection
    intent.putExtra("scale", true); // 支持缩放
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * 调用系统摄像头
   *
   * @param activity
   *            活动页面
   * @param file
   *            拍照输出路径
   */
  public static void doPhotoTake(Activity activity, File file,
                                 String noCameraToast, int requestCode) {
    try {
      // Only a missing camera app is caught. Any other launch failure reaches the caller.
      Intent intent = getPhotoTakeIntent(activity, file);
      activity.startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, noCameraToast, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 调用系统相机获取照片的Intent
   *
   * @param file
   *            待保存路径
   * @return 启动Intent
   */
  private static Intent getPhotoTakeIntent(Context context, File file) {
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    // With no file, the camera returns only a small bitmap in the result data. With a file, the
    // full image is written to it, and the result data may hold no bitmap. From Android 7 on a
    // file uri may not leave the app, so the file is handed over as a content uri, which the
    // platform grants the camera for this intent.
    if (file != null) {
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
              ? FileUriProvider.getUri(context, file) : Uri.fromFile(file));
    }
    return intent;
  }

  /**
   * 启动系统相机去录视频
   *
   * @param activity
   *            活动页面
   */
  public static void doVideoTake(Activity activity, String noCameraToast,
                                 int requestCode) {
    try {
      Intent intent = getVideoTakeIntent();
      activity.startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, noCameraToast, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 启动系统录音机去录音
   *
   * @param activity
   *            活动页面
   */
  public static void doAudioTake(Activity activity, String noCameraToast,
                                 int requestCode) {
    try {
      Intent intent = getAudioTakeIntent();
      activity.startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      // The toast is shown when no app handles the record-sound action.
      Toast.makeText(activity, noCameraToast, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 打开SD卡照片选择界面
   *
   * @param activity
   *            界面
   */
  public static void doPhotoPick(Activity activity, String noPhotoToast,
                                 int requestCode) {
    try {
      Intent intent = getPhotoPickIntent();
      activity.startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, noPhotoToast, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 调用系统相册获取图片
   *
   * @return 启动Intent
   */
  private static Intent getPhotoPickIntent() {
    // ACTION_PICK with only a MIME type set. The chosen image comes back as a Uri in the result
    // Intent.
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");
    return intent;
  }

  /**
   * 打开SD卡视频选择界面
   *
   * @param activity
   *            界面
   */
  public static void doVideoPick(Activity activity, String noPhotoToast,
                                 int requestCode) {
    try {
      Intent intent = getVideoPickIntent();
      activity.startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, noPhotoToast, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 调用系统视频选择界面获取视频
   *
   * @return
   */
  private static Intent getVideoPickIntent() {
    // GET_CONTENT lets any content source answer, including file managers, unlike the ACTION_PICK
    // used for photos.
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("video/*");
    return intent;
  }

  /**
   * 获取录制视频Intent
   *
   * @return
   */
  private static Intent getVideoTakeIntent() {
    Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
    return intent;
  }

  /**
   * 打开SD卡音频选择界面
   *
   * @param activity
   *            界面
   */
  public static void doAudioPick(Activity activity, String noPhotoToast,
                                 int requestCode) {
    try {
      Intent intent = getAudioPickIntent();
      activity.startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, noPhotoToast, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 调用音频选择界面获取音频
   *
   * @return
   */
  private static Intent getAudioPickIntent() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("audio/*");
    return intent;
  }

  /**
   * 调用系统录音机，录制音频
   *
   * @return
   */
  private static Intent getAudioTakeIntent() {
    Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    return intent;
  }

  /**
   * 打开文档选择界面
   *
   * @param activity
   *            界面
   */
  public static void doTxtPick(Activity activity, String noPhotoToast,
                               int requestCode) {
    try {
      Intent intent = getTextPickIntent();
      activity.startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, noPhotoToast, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * 调用选择SD卡文档界面，获取文档
   *
   * @return
   */
  private static Intent getTextPickIntent() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("text/plain");
    return intent;
  }
}
