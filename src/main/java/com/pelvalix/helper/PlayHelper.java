/*
 * Starts and ends playback of a program described by a JSON string. start switches to the UI
 * thread, marks a program as playing, classifies the program from the "type" of its single entry
 * in programComponentList, and then opens ChannelActivity, RemoteWebActivity, the lottery app, a
 * PPT viewer or a DouYin component. After every branch MultiPlayActivity is finished. Each helper
 * parses the same string again on its own. end clears the playing flag, closes ChannelActivity and
 * exits the remote process.
 */
package com.pelvalix.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.base.util.Md5Utils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.pelvalix.activity.ChannelActivity;
import com.pelvalix.activity.MultiPlayActivity;
import com.pelvalix.common.PlayStatus;
import com.pelvalix.manager.PptManager;
import com.pelvalix.remote.RemoteProcessManger;
import com.pelvalix.remote.RemoteWebActivity;
import com.pelvalix.util.ScreensaverUtils;
import com.pelvalix.widget.channel.component.DouYinComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayHelper {


    /**
     * Internal codes returned by getProgramType; PROGRAM_NORMAL is also the result for any program
     * that cannot be classified.
     */
    private static final int PROGRAM_NORMAL = 0;
    private static final int PROGRAM_REMOTE = 1;
    private static final int PROGRAM_THIRD_PARTY_APP = 2;
    private static final int PROGRAM_OFFICE = 3;
    private static final int PROGRAM_MARKETING = 4;
    private static final int PROGRAM_DOU_YIN = 5;

    private Logger logger = LoggerFactory.getLogger(PlayHelper.class);
    private Context mContext;
    private int programType = 0;

    public PlayHelper(Context context) {
        this.mContext = context;
    }

    public void start(String data) {
        logger.info("play program!!!");
        // Activities are started and finished here, so the whole dispatch runs on the UI thread
        // whatever thread called start.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayStatus.setProgramPlaying(true);

                // Because getProgramType turns "app" into PROGRAM_REMOTE, the PROGRAM_NORMAL case
                // is only reached when there is not exactly one component or its type is not one
                // of the known ones.
                int programType = getProgramType(data);
                switch (programType) {
                    case PROGRAM_NORMAL:
                        // Each branch except PROGRAM_REMOTE exits the remote process first,
                        // because that branch replaces the remote page instead.
                        RemoteProcessManger.exit();
                        ChannelActivity.start(mContext, data);
                        break;
                    case PROGRAM_REMOTE:
                        JsonObject remoteWebData = getRemoteWebData(data);
                        ScreensaverUtils.Screensaver screensaver = getScreensaver(data);
                        // getRemoteWebData is null unless the single component has type "app", in
                        // which case the program falls back to ChannelActivity.
                        if (remoteWebData != null) {
                            createRemoteH5Web(remoteWebData, screensaver);
                            // ChannelActivity is closed once the remote page is launched, so it
                            // does not stay underneath it.
                            ActivityUtils.finishActivity(ChannelActivity.class);
                        } else {
                            ChannelActivity.start(mContext, data);
                        }
                        break;
                    case PROGRAM_THIRD_PARTY_APP:
                        RemoteProcessManger.exit();
                        openThirdPartyApp(data);
                        ActivityUtils.finishActivity(ChannelActivity.class);
                        break;
                    case PROGRAM_OFFICE:
                        RemoteProcessManger.exit();
                        openOffice(data);
                        ActivityUtils.finishActivity(ChannelActivity.class);
                        break;
                    case PROGRAM_MARKETING:
                        RemoteProcessManger.exit();
                        // Any exception thrown while looking up or launching the lottery package
                        // ends in the not-installed toast, and ChannelActivity is then left open.
                        try {
                            String lotteryAppPkg = "com.pelvalix.lottery";
                            PackageManager pm = mContext.getPackageManager();
                            Intent launchIntent = pm.getLaunchIntentForPackage(lotteryAppPkg);

                            // 启动抽奖应用
                            mContext.startActivity(launchIntent);
                            ActivityUtils.finishActivity(ChannelActivity.class);
                        } catch (Exception e) {
                            ToastUtils.showLong("抽奖应用未安装!");
                            logger.error("抽奖 ", e);
                        }
                        break;
                    case PROGRAM_DOU_YIN:
                        RemoteProcessManger.exit();
                        createDouYin(data);
                        ActivityUtils.finishActivity(ChannelActivity.class);
                        break;
                    default:
                }
                // Runs after every case, including the empty default for unknown codes.
                ActivityUtils.finishActivity(MultiPlayActivity.class);
            }
        });
    }


    /**
     * 创建抖音组件并播放
     */
    private void createDouYin(String data) {
        // Does nothing unless there is exactly one component; its param.res array becomes the
        // DouYin model list.
        JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();
        JsonArray jsonArray = jsonObject.get("programComponentList") == null ? null : jsonObject.get("programComponentList").getAsJsonArray();
        if (jsonArray != null && 1 == jsonArray.size()) {
            JsonObject douYinObj = jsonArray.get(0).getAsJsonObject();
            douYinObj = douYinObj.get("param").getAsJsonObject();
            JsonArray resources = douYinObj.get("res").getAsJsonArray();
            Gson gson = new Gson();
            // The TypeToken subclass keeps the List element type, which a plain List.class would
            // lose to erasure.
            List<DouYinComponent.DouYinModel> douYinList = gson.fromJson(resources, new TypeToken<List<DouYinComponent.DouYinModel>>() {
            }.getType());
            DouYinComponent douYinComponent = new DouYinComponent();
            douYinComponent.setData(douYinList);
            douYinComponent.play();
        }
    }

    private void openOffice(String data) {
        JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();
        JsonArray jsonArray = jsonObject.get("programComponentList") == null ? null : jsonObject.get("programComponentList").getAsJsonArray();
        if (jsonArray != null && 1 == jsonArray.size()) {
            JsonObject officeObj = jsonArray.get(0).getAsJsonObject();
            officeObj = officeObj.get("param").getAsJsonObject();
            officeObj = officeObj.get("opts").getAsJsonObject();
            String resourceLocalPath = officeObj.get("resourceLocalPath").getAsString();
            int speed = officeObj.get("speed").getAsInt();
            String url = officeObj.get("url").getAsString();
            String extension = FileUtils.getFileExtension(url);
            PptManager pptManager = PptManager.getInstance(mContext);
            String copyPath = PathUtils.getExternalDocumentsPath() + "/" + FileUtils.getFileName(resourceLocalPath) + "." + extension;
            logger.info(copyPath);
            // An existing copy at that path is opened as it is, without copying again.
            if (FileUtils.isFileExists(copyPath)) {
                pptManager.openPpt(copyPath, false, speed);
            } else {
                boolean copied = FileUtils.copy(resourceLocalPath, copyPath);
                if (copied) {
                    pptManager.openPpt(copyPath, false, speed);
                } else {
                    // On a failed copy nothing is opened, and the user only sees this toast.
                    ToastUtils.showShort("复制文件失败");
                }
            }

        }
    }

    private String getFileExtension(String filename) {
        int dotIndex = filename.lastIndexOf('.');
        int slashIndex = filename.lastIndexOf(File.separator);

        // The dot must come after the last separator: "/a/b.pptx" gives "pptx", while
        // "/dir.v2/file" and "/a/file" give "".
        if (dotIndex != -1 && slashIndex < dotIndex) {
            return filename.substring(dotIndex + 1);
        } else {
            return ""; // 没有扩展名
        }
    }

    private void openThirdPartyApp(String data) {
        JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();
        JsonArray jsonArray = jsonObject.get("programComponentList") == null ? null : jsonObject.get("programComponentList").getAsJsonArray();
        if (jsonArray != null && 1 == jsonArray.size()) {
            JsonObject appObject = jsonArray.get(0).getAsJsonObject();
            appObject.get("type").getAsString();
        }
    }

    /**
     * Maps in two steps: the switch turns the type string into a code, then the if-chain turns
     * PROGRAM_NORMAL into PROGRAM_REMOTE and -1 into PROGRAM_NORMAL, leaving the other codes
     * unchanged. For example, "app" becomes 0 and then 1, and "video" becomes -1 and then 0.
     */
    private int getProgramType(String data) {
        JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();
        JsonArray jsonArray = jsonObject.get("programComponentList") == null ? null : jsonObject.get("programComponentList").getAsJsonArray();
        if (jsonArray != null && 1 == jsonArray.size()) {
            JsonObject appObject = jsonArray.get(0).getAsJsonObject();
            String appType = appObject.get("type").getAsString();
            int programType;
            switch (appType) {
                case "app":
                    programType = PROGRAM_NORMAL;
                    break;
                case "office":
                    programType = PROGRAM_OFFICE;
                    break;
                case "thirdPartyApp":
                    programType = PROGRAM_THIRD_PARTY_APP;
                    break;
                case "marketing":
                    programType = PROGRAM_MARKETING;
                    break;
                case "douyin":
                    programType = PROGRAM_DOU_YIN;
                    break;
                default:
                    programType = -1;
                    break;
            }
            if (programType == PROGRAM_NORMAL) {
                programType = PROGRAM_REMOTE;
            } else if (programType == PROGRAM_OFFICE) {
                programType = PROGRAM_OFFICE;
            } else if (programType == PROGRAM_THIRD_PARTY_APP) {
                programType = PROGRAM_THIRD_PARTY_APP;
            } else if (programType == PROGRAM_MARKETING) {
                programType = PROGRAM_MARKETING;
            } else if (programType == PROGRAM_DOU_YIN) {
                programType = PROGRAM_DOU_YIN;
            } else {
                programType = PROGRAM_NORMAL;
            }
            return programType;
        }
        // A missing list, an empty list or more than one component plays as a normal channel
        // program.
        return PROGRAM_NORMAL;
    }

    /**
     * 获取屏保配置
     *
     * @param data 节目数据
     * @return 屏保配置
     */
    private ScreensaverUtils.Screensaver getScreensaver(String data) {
        JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();
        String programType = jsonObject.get("programType") == null ? null : jsonObject.get("programType").getAsString();
        // Only the top-level programType "application" carries a screensaver; for anything else
        // null is returned and passed on as the extra.
        if ("application".equals(programType)) {
            JsonObject extendsData = jsonObject.get("extendsData").getAsJsonObject();
            long duration = extendsData.get("duration").getAsLong();
            String type = extendsData.get("type").getAsString();
            JsonArray dataArray = extendsData.get("data").getAsJsonArray();
            ArrayList<String> mediaFiles = new ArrayList<>();
            // Collects each entry's resourceLocalPath in array order as the screensaver media
            // list.
            for (int i = 0; i < dataArray.size(); i++) {
                String resourceLocalPath = dataArray.get(i).getAsJsonObject().get("resourceLocalPath").getAsString();
                mediaFiles.add(resourceLocalPath);
            }
            return new ScreensaverUtils.Screensaver(duration, type, mediaFiles);
        }
        return null;
    }

    /**
     * Returns the single component object itself only when its type is "app"; createRemoteH5Web
     * then reads its param.opts.
     */
    private JsonObject getRemoteWebData(String data) {
        JsonObject jsonObject = JsonParser.parseString(data).getAsJsonObject();
        JsonArray jsonArray = jsonObject.get("programComponentList") == null ? null : jsonObject.get("programComponentList").getAsJsonArray();
        if (jsonArray != null && 1 == jsonArray.size()) {
            JsonObject appObject = jsonArray.get(0).getAsJsonObject();
            String appType = appObject.get("type").getAsString();
            if ("app".equals(appType)) {
                return appObject;
            }
        }
        return null;
    }

    /**
     * 创建h5 web 远程服务
     */
    private void createRemoteH5Web(JsonObject jsonObject, ScreensaverUtils.Screensaver screensaver) {
        JsonObject param = jsonObject.get("param").getAsJsonObject();
        JsonObject opts = param.get("opts").getAsJsonObject();

        String url = opts.get("url").getAsString();
        String type = opts.get("type").getAsString();
        // url and type are required; id, mode and resolution are optional and fall back to null,
        // ERROR_HANDLE_NONE and 0.
        String appId = opts.has("id") ? opts.get("id").getAsString() : null;
        String errorMode = opts.has("mode") ? opts.get("mode").getAsString() : RemoteWebActivity.ERROR_HANDLE_NONE;
        int resolution = opts.has("resolution") ? opts.get("resolution").getAsInt() : 0;
        // Resolution 0 means browser resolution and 1 means desktop mode; any other value, e.g. 2,
        // sets both flags false.
        boolean browserResolution = resolution == 0;
        boolean desktopMode = resolution == 1;
        if ("online".equals(type)) {
            if (appId == null) {
                // Without an id, the MD5 of the url becomes the app id, so the same url always
                // gets the same id.
                appId = Md5Utils.getMd5(url);
            }
        } else if ("offline".equals(type)) {
            String localPath = opts.get("localPath").isJsonNull() ? null : opts.get("localPath").getAsString();
            url = "file:///" + localPath + "/index.html";
        }

        JsonArray whiteList = opts.has("whiteList") ? opts.get("whiteList").getAsJsonArray() : null;
        boolean isAutoScroll = opts.has("isAutoScroll") && opts.get("isAutoScroll").getAsBoolean();
        Intent intent = new Intent(mContext, RemoteWebActivity.class);// 跳转到远程页面
        intent.putExtra(RemoteWebActivity.EXTRA_AUTO_SCROLL, isAutoScroll);// 自动滚动
        // The scroll interval and distance extras are only added when auto scroll is on, each
        // defaulting to 0.
        if (isAutoScroll) {
            int scrollInterval = opts.has("scrollInterval") ? opts.get("scrollInterval").getAsInt() : 0;
            int moveDistance = opts.has("moveDistance") ? opts.get("moveDistance").getAsInt() : 0;
            intent.putExtra(RemoteWebActivity.EXTRA_SCROLL_INTERVAL, scrollInterval);// 滚动间隔
            intent.putExtra(RemoteWebActivity.EXTRA_MOVE_DISTANCE, moveDistance);// 滚动距离
        }

        // A missing or empty programId stops here, after part of the intent is built, so no
        // activity is started.
        if (!opts.has("programId") || TextUtils.isEmpty(opts.get("programId").getAsString())) {
            logger.error("h5 缺少 programId 参数");
            ToastUtils.showLong("节目参数错误");
            return;
        }

        JsonArray checkAddress = opts.has("checkAddress") ? opts.get("checkAddress").getAsJsonArray() : null;
        // The check interval defaults to 300 when absent. Gson returns null for a null element, so
        // an absent checkAddress or whiteList becomes a null extra.
        int checkInterval = opts.has("checkInterval") ? opts.get("checkInterval").getAsInt() : 300;
        intent.putExtra(RemoteWebActivity.EXTRA_CHECK_ADDRESS, new Gson().fromJson(checkAddress, ArrayList.class));
        intent.putExtra(RemoteWebActivity.EXTRA_CHECK_INTERVAL, checkInterval);

        String programId = opts.get("programId").getAsString();
        intent.putExtra(RemoteWebActivity.EXTRA_APP_ID, appId);

        intent.putExtra(RemoteWebActivity.EXTRA_PROGRAM_ID, programId);
        intent.putExtra(RemoteWebActivity.EXTRA_URL, url);
        intent.putExtra(RemoteWebActivity.EXTRA_ERROR_MODE, errorMode);
        intent.putExtra(RemoteWebActivity.EXTRA_BROWSER_RESOLUTION, browserResolution);
        intent.putExtra(RemoteWebActivity.EXTRA_WHITE_LIST, new Gson().fromJson(whiteList, ArrayList.class));
        intent.putExtra(RemoteWebActivity.EXTRA_SCREENSAVER, screensaver);
        intent.putExtra(RemoteWebActivity.EXTRA_DESKTOP_MODE, desktopMode);

        logger.error("跳转 h5 web进程 Activity");
        mContext.startActivity(intent);
    }

    /**
     * Clears the playing flag before the activities close.
     */
    public void end() {
        logger.info("end program!!!");
        PlayStatus.setProgramPlaying(false);
        ActivityUtils.finishActivity(ChannelActivity.class);
        RemoteProcessManger.exit();
    }
}
