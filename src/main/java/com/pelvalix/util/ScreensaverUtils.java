package com.pelvalix.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.base.view.web.X5WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏保（TODO: issue 2 fills it in）
 */
public class ScreensaverUtils {

    public ScreensaverUtils(Screensaver screensaver, X5WebView webView) {
    }

    public void init() {
    }

    public void release() {
    }

    /**
     * 屏保设置：无操作 duration 秒后显示 resource 中的文件，type 为 "image" 或 "video"
     */
    public static class Screensaver implements Parcelable {
        private final long duration;
        private final String type;
        private final ArrayList<String> resource;

        public Screensaver(long duration, String type, ArrayList<String> resource) {
            this.duration = duration;
            this.type = type;
            this.resource = resource;
        }

        protected Screensaver(Parcel in) {
            duration = in.readLong();
            type = in.readString();
            resource = in.createStringArrayList();
        }

        public long getDuration() {
            return duration;
        }

        public String getType() {
            return type;
        }

        public List<String> getResource() {
            return resource;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(duration);
            dest.writeString(type);
            dest.writeStringList(resource);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Screensaver> CREATOR = new Creator<Screensaver>() {
            @Override
            public Screensaver createFromParcel(Parcel in) {
                return new Screensaver(in);
            }

            @Override
            public Screensaver[] newArray(int size) {
                return new Screensaver[size];
            }
        };
    }
}
