/*
 * Holds one file upload's state: local and remote location, size, hashes, bytes already sent,
 * current chunk length, a state code, progress ratio and the task that carries it.
 */
package com.tencent.mtt.browser.file.weiyun;

/**
 * 用来储存文件相关信息的实体类
 */
public class UploadItem {

    public String fileName;// 文件名
    public String filePath;// 文件本地路径
    public int id;
    public long fileSize;
    public byte[] md5;
    public byte[] sha1;
    public long defaultChunkSize = 128 * 1024;
    public int chunkSize;
    public long uploadedSize;

    public String remoteDir;
    public String remotePath;
    public int uploadState = 0;
    public long modifyTime;
    public String uploadUrl;
    public UploadTask task;
    public float progressRatio = 0.0f;// 上传进度比

    public void setChunkSize(int chunkSize) {
        // Accepts only zero or a chunk larger than the current one, clamped to the bytes left:
        // fileSize 300, uploadedSize 200, current 0, request 128 gives 100.
        if (chunkSize == 0 || this.chunkSize < chunkSize) {
            this.chunkSize = (this.uploadedSize + chunkSize) > this.fileSize ? (int) (this.fileSize - this.uploadedSize) : chunkSize;
        }
    }

    public String checksum;

    @Override
    public String toString() {
        String str = "fileName:" + fileName + "\t\t" + "id:" + id + "\t\t" + "fileSize:"
                + fileSize + "\t\t" + "uploadSize:" + uploadedSize + "\t\t" + "uploadState:"
                + uploadState;
        return str;
    }
}
