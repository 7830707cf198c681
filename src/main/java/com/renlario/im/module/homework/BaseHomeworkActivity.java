/*
 * Base activity for homework screens that adds image-gallery launching and an attachment flow:
 * check storage permission, confirm and download into one fixed directory, then offer to open the
 * file as video or audio. Each attachment's local path is built from that directory and the
 * attachment name, so the exists check, the save target and the opened file all resolve to the
 * same place. The directory is set in the constructor and created in onCreate. Every save path is
 * checked to lie inside it before a download or open is offered. Dialogs, toasts and loading
 * indicators come from inherited helpers.
 */
package com.renlario.im.module.homework;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import com.torvalio.common.PermissionUtils;
import com.renlario.im.Constants;
import com.renlario.im.module.homework.detail.HomeworkFileVo;
import com.renlario.im.photo.util.NetUtil;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.VideoPlayActivity;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

public class BaseHomeworkActivity extends BaseActivity {


    /**
     * 作业内容最大允许输入数量
     */
    protected static final int MAX_COUNT_INPUT = 1000;

    /**
     * 作业晒图最大允许个数
     */
    protected static final int MAX_COUNT_IMAGE = 9;

    /**
     * 作业附件最大允许个数
     */
    protected static final int MAX_COUNT_ATTACHMENT = 1;

    /**
     * 保存作业附件的目录
     */
    private File mAttachmentDownloadDir;

    /**
     * Only the path is fixed here; the file system is first touched in onCreate.
     */
    public BaseHomeworkActivity() {
        mAttachmentDownloadDir = new File(Constants.LocalFilePath.DIR_DOWNLOAD_HOMEWORK_ATTACHMENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the directory, with any missing parents, before any download can target it; the
        // boolean result of mkdirs is not checked.
        initAttachmentDownloadDir();
    }

    private void initAttachmentDownloadDir() {
        if (!mAttachmentDownloadDir.exists()) {
            mAttachmentDownloadDir.mkdirs();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. A separator is
     * appended to the base so a sibling such as /a/dl2/x is not taken as inside /a/dl. An
     * IOException while resolving counts as outside. Example: base /a/dl with name "../x" resolves
     * to /a/x, which lacks the prefix /a/dl/, so the result is false.
     */
    private boolean isInAttachmentDownloadDir(File file) {
        try {
            String base = mAttachmentDownloadDir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 打开图集浏览
     *
     * @param images 图集
     * @param index  选中的图片下标
     */
    protected void launchImageGallery(List<SimplePhotoVo> images, final int index) {

        // The converter gives the viewer each photo's URL as its path.
        ImageDisplayActivity.start(getActivity(), images, new ImageDisplayActivity.ImagePathConverter<SimplePhotoVo>() {
            @Override
            public String getPath(SimplePhotoVo element) {
                return element.getUrl();
            }
        }, index, true);
    }

    /**
     * 下载作业附件文件
     *
     * @param attachment 附件Vo
     */
    protected void startDownloadAttachment(final HomeworkFileVo attachment) {

        // The flow continues only once the write permission is granted, and it passes openIfExists
        // true, so an existing or freshly downloaded file is offered for opening.
        PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
            @Override
            public void success() {
                startDownloadAttachment(attachment, true);
            }

            @Override
            public void fail(String errorTip) {
                showToast(errorTip);
            }
        });
    }

    /**
     * 下载作业附件文件
     *
     * @param attachment   附件Vo
     * @param openIfExists 已存在或下载完成后，是否打开
     */
    protected void startDownloadAttachment(final HomeworkFileVo attachment, final boolean openIfExists) {

        // Empty on Wi-Fi; otherwise a note appended to the download prompt saying the device is
        // not on Wi-Fi.
        String alertTip = (NetUtil.isWifi(this) ? "" : "(当前为非wifi环境)");

        // The name comes from the Vo and can contain path segments, which is why the containment
        // check follows.
        final File saveFile = new File(mAttachmentDownloadDir, attachment.getName());

        // A name that resolves outside the directory is refused before any file is checked or
        // written.
        if (!isInAttachmentDownloadDir(saveFile)) {
            showToast("下载附件失败!");
            return;
        }

        // Any file already at this path counts as downloaded; its size and completeness are not
        // checked.
        if (saveFile.exists()) {
            // 已经下载过了,是否打开
            if (openIfExists) {
                startOpeningAttachment(attachment, false);
            } else {
                showToast("你已下载过这个附件:\n\n" + saveFile.getAbsolutePath());
            }

        } else {
            // 还未下载,是否下载
            showAlertDialog("你还未下载过这个附件，是否下载" + alertTip + "?\n\n" + attachment.getName() + "\n\n", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Downloads to the same path the exists check used, so a completed file is
                    // found on the next call.
                    AppFileDownloader.download(saveFile.getAbsolutePath(), attachment.getUrl(), new AppFileDownloader.Callback() {
                        @Override
                        public void onStart() {
                            showLoadingDialog("附件下载中...");
                        }

                        @Override
                        public void onProgress(int soFarBytes, int totalBytes) {
                            NumberFormat nf = NumberFormat.getInstance();
                            nf.setMaximumFractionDigits(0);
                            // Whole-number percent: 512 of 2048 bytes gives 25. Each progress
                            // event calls showLoadingDialog again with the new text.
                            String percent = nf.format(((float) soFarBytes / (float) totalBytes * 100));
                            showLoadingDialog("附件下载中(" + percent + "%)...");
                        }

                        // A pause does nothing, so the loading dialog shown in onStart stays up.
                        @Override
                        public void onPaused(int soFarBytes, int totalBytes) {
                        }

                        @Override
                        public void onSuccess() {
                            hideLoadingDialog();
                            showToast("附件下载成功!\n\n" + saveFile.getAbsolutePath());
                            // With openIfExists true, which the single-argument overload passes,
                            // success leads straight on to the open prompt.
                            if (openIfExists) {
                                startOpeningAttachment(attachment, true);
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            showToast("下载附件失败!");
                            hideLoadingDialog();
                        }
                    });
                }
            });
        }
    }

    /**
     * 开始打开附件
     *
     * @param item          附件数据
     * @param fromDownload  是否刚刚从网络下载下来的附件，如果不是，就是本地已存在的附件
     */
    private void startOpeningAttachment(final HomeworkFileVo item, boolean fromDownload) {

        // An empty attachment URL stops here whether or not the file was downloaded.
        if (TextUtils.isEmpty(item.getUrl())) {
            showToast("附件打开失败");
            return;
        }

        // fromDownload only chooses the prompt text; the confirmed action is the same either way.
        String dialogTip = fromDownload ? "附件下载成功,是否打开?" : "你已下载过这个附件,是否打开?";
        showAlertDialog(dialogTip + "\n\n" + item.getName() + "\n\n", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAttachment(item);
            }
        });
    }

    /**
     * Rebuilds the same local path the download used, then dispatches on the Vo's type flags.
     * Video is checked before audio, and any other type is not opened.
     */
    private void openAttachment(HomeworkFileVo item) {

        String localPath = new File(mAttachmentDownloadDir, item.getName()).getAbsolutePath();
        if (item.isVideo()) {
            internalOpenLocalVideo(item.getName(), localPath);
        } else if (item.isAudio()) {
            internalOpenLocalAudio(item.getName(), localPath);
        } else {
            showToast("暂不支持打开这种格式的附件");
        }

    }

    /**
     * 打开本地视频
     *
     * @param videoName 视频名称
     * @param videoPath 视频路径
     */
    private void internalOpenLocalVideo(String videoName, String videoPath) {
        VideoPlayActivity.start(this, videoPath, videoName, null);
    }

    /**
     * 打开本地音频
     *
     * @param audioName 音频名称
     * @param audioPath 音频路径
     */
    private void internalOpenLocalAudio(String audioName, String audioPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Relaxed VM policy so the file:// URI can be handed to the player app
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Uri uri = Uri.fromFile(new File(audioPath));
        intent.setDataAndType(uri, "audio/*");
        startActivity(intent);
    }


}
