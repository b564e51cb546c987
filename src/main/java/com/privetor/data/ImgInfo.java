/*
 * Tracks one image slot in an upload grid: a local path, the remote url once uploaded, the upload
 * state, progress and failure count. The type field marks an add button (ADD), a picked photo
 * (MORE) or a titled slot still needed (NEED). Instances travel between components as a Parcel and
 * are compared by path. Each constructor sets the type, and the state moves through the READY,
 * UPLOADING, SUCCESS and FAIL codes by way of setState.
 */
package com.privetor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ImgInfo implements Parcelable ,Cloneable{
    /**
     * A value of -1 means no background resource is set. The same holds for position and maskRes.
     */
    int backgroundRes = -1;
    int position = -1;
    /**
     * A new entry starts with no state (-1) unless its constructor sets one.
     */
    int state = None;
    int maskRes = -1;
    int progress = 0;
    public static int None = -1;

    //状态：准备
    public static int READY = 0;
    //状态：上传中
    public static int UPLOADING = 1;
    //状态：上传成功
    public static int SUCCESS = 2;
    //状态：上传失败
    public static int FAIL = 3;
    /**
     * These are the three type tags. equals compares them when path is null.
     */
    public static String ADD = "add";
    public static String MORE = "more";
    public static String NEED = "need";
    int failureTimes = 0;
    String path;//图片路径
    String url;//远程图片实际路径
    String title;
    String text;
    String type;

    /**
     * Builds the add-button entry, with no path and state None.
     */
    public ImgInfo() {
        type = ADD;
    }

    /**
     * Builds a NEED slot that shows a title over a background and a mask. Its path and url are
     * null and its state is None.
     */
    public ImgInfo(String title, int backgroundRes, int maskRes) {
        this.title = title;
        this.backgroundRes = backgroundRes;
        this.maskRes = maskRes;
        this.type = NEED;
    }

    /**
     * Wraps a local picture waiting to upload, with type MORE and state READY.
     */
    public ImgInfo(String path) {
        this.path = path;
        type = MORE;
        state = READY;
    }

    /**
     * Wraps an image that already has a remote url, with the caller's state and type. Its path
     * stays null.
     */
    public ImgInfo(String url, int state, String type) {
        this.url = url;
        this.state = state;
        this.type = type;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If the two orders differ,
     * values land in the wrong fields.
     */
    protected ImgInfo(Parcel in) {
        path = in.readString();
        url = in.readString();
        title = in.readString();
        text = in.readString();
        backgroundRes = in.readInt();
        position = in.readInt();
        state = in.readInt();
        maskRes = in.readInt();
        progress = in.readInt();
        type = in.readString();
        failureTimes = in.readInt();
    }


    static public final Creator<ImgInfo> CREATOR = new Creator<ImgInfo>() {


        @Override
        public ImgInfo createFromParcel(Parcel in) {
            return new ImgInfo(in);
        }

        @Override
        public ImgInfo[] newArray(int size) {
            return new ImgInfo[size];
        }


    };

    /**
     * Drops the remote url and resets the state to READY so the image can be uploaded again. The
     * path, progress and failure count are kept.
     */
    public void clear() {
        url = null;
        state = READY;
    }

    public int getFailureTimes() {
        return failureTimes;
    }

    public void setFailureTimes(int failureTimes) {
        this.failureTimes = failureTimes;
    }

    public int getMaskRes() {
        return maskRes;
    }

    public void setMaskRes(int maskRes) {
        this.maskRes = maskRes;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * When path is non-null, only the paths are compared: two ImgInfo("a.jpg") are equal even if
     * their urls differ. When both paths are null, the types decide: two no-argument entries (both
     * ADD) are equal, while an ADD and a NEED are not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImgInfo imgInfo = (ImgInfo) o;

        if (path != null) {
            return path.equals(imgInfo.path);
        } else {
            if (imgInfo.path != null || !type.equals(imgInfo.type)) return false;
        }

        return true;
    }

    /**
     * Path-less entries all hash to 0, which stays consistent with equals treating them by type.
     */
    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This is a field-by-field copy. Because the class implements Cloneable, super.clone succeeds.
     */
    @Override
    public ImgInfo clone() throws CloneNotSupportedException {
        return (ImgInfo) super.clone();
    }

    /**
     * The order here must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeInt(backgroundRes);
        dest.writeInt(position);
        dest.writeInt(state);
        dest.writeInt(maskRes);
        dest.writeInt(progress);
        dest.writeString(type);
        dest.writeInt(failureTimes);
    }
}
