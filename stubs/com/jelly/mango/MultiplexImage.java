// Stand-in for Mango (com.jelly.mango, modified copy): MultiplexImage, one image of the browser (thumbnail path, original path, type, owning list/element uuids); takes the names the code calls.
package com.jelly.mango;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiplexImage implements Parcelable {

    private String oPath;
    private String tPath;
    private String elementUuid;
    private String rootUuid;
    private boolean loading;
    private int type;

    /** oPath: the original image; tPath: the thumbnail or local copy shown first; type 2 = GIF. */
    public MultiplexImage(String oPath, String tPath, int type) {
        this.oPath = oPath;
        this.tPath = tPath;
        this.type = type;
    }

    protected MultiplexImage(Parcel in) {
        oPath = in.readString();
        tPath = in.readString();
        elementUuid = in.readString();
        rootUuid = in.readString();
        loading = in.readByte() != 0;
        type = in.readInt();
    }

    /** The original image path or url. */
    public String getOPath() {
        return oPath;
    }

    public void setOPath(String oPath) {
        this.oPath = oPath;
    }

    /** The thumbnail (or local) image path or url. */
    public String getTPath() {
        return tPath;
    }

    public void setTPath(String tPath) {
        this.tPath = tPath;
    }

    /** The uuid of the list element that holds the image. */
    public String getElementUuid() {
        return elementUuid;
    }

    public void setElementUuid(String elementUuid) {
        this.elementUuid = elementUuid;
    }

    /** The uuid of the list (root) that holds the image. */
    public String getRootUuid() {
        return rootUuid;
    }

    public void setRootUuid(String rootUuid) {
        this.rootUuid = rootUuid;
    }

    /** Whether the original image is shown (loaded) directly. */
    public boolean isLoading() {
        return loading;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oPath);
        dest.writeString(tPath);
        dest.writeString(elementUuid);
        dest.writeString(rootUuid);
        dest.writeByte((byte) (loading ? 1 : 0));
        dest.writeInt(type);
    }

    public static final Creator<MultiplexImage> CREATOR = new Creator<MultiplexImage>() {
        @Override
        public MultiplexImage createFromParcel(Parcel in) {
            return new MultiplexImage(in);
        }

        @Override
        public MultiplexImage[] newArray(int size) {
            return new MultiplexImage[size];
        }
    };
}
